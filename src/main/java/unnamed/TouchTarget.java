/*
 * Single enum of grab targets. NONE sits at ordinal 0, followed by the comparator's EXTERNAL_
 * group and the stand's STAND_ group.
 */
package unnamed;

/**
 * What a touch grabbed. LegacyInstrumentView switches on the ordinals of the first eighteen
 * constants, so their order is fixed; DigitalComparatorView's own constants follow them.
 */
public enum TouchTarget {
    NONE,
    EXTERNAL_PIECE,
    EXTERNAL_GAUGE,
    EXTERNAL_RELATIVE_PIECE,
    EXTERNAL_ARM,
    EXTERNAL_DIAL,
    EXTERNAL_TOLERANCE_MIN,
    EXTERNAL_TOLERANCE_MAX,
    STAND_GAUGE,
    STAND_PIECE,
    STAND_TOP_KNOB,
    STAND_PROBE,
    STAND_FACE,
    STAND_TOLERANCE_MIN,
    STAND_TOLERANCE_MAX,
    STAND_COLUMN_WHEEL,
    BEVEL_ROTATION,
    VIEWPORT,
    /**
     * POWER_BUTTON onward sit after the eighteen fixed constants, so new constants belong here or
     * later, where they shift none of the switched ordinals.
     */
    POWER_BUTTON,
    UNIT_BUTTON,
    ZERO_BUTTON,
    TOP_KNOB,
    PROBE,
    COLUMN_WHEEL,
    MAGNIFIER
}
