/*
 * Adding a constant needs matching cases in the view's ordinal switches.
 */
package unnamed;

/**
 * The instruments of LegacyInstrumentView. The view switches on the ordinals, so the order is fixed.
 */
public enum LegacyInstrumentType {
    EXTERNAL_DIAL_COMPARATOR,
    DIAL_INDICATOR_STAND,
    BEVEL_PROTRACTOR
}
