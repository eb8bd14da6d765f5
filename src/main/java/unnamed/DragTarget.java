package unnamed;

/**
 * What a touch gesture drags. The first six keep their order: NativeInstrumentView switches on
 * the ordinals.
 */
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
