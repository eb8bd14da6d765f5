package unnamed;

// NativeInstrumentView.onTouchEvent switches on the ordinals 0-5 in this order.
public enum DragTarget {
    NONE,
    WORKPIECE,
    CALIPER_CURSOR,
    MICROMETER_THIMBLE,
    VIEWPORT,
    MAGNIFIER
}
