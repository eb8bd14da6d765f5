/*
 * The things a touch can grab, from nothing through the parts and the viewport to three buttons.
 */
package unnamed;

// NativeInstrumentView.onTouchEvent switches on the ordinals 0-5 in this order.
public enum DragTarget {
    NONE,
    WORKPIECE,
    CALIPER_CURSOR,
    MICROMETER_THIMBLE,
    VIEWPORT,
    MAGNIFIER,
    UNIT_BUTTON,
    POWER_BUTTON,
    ZERO_BUTTON
}
