/*
 * Only two modes, so code that branches on them needs just these two cases.
 */
package unnamed;

// How the external dial comparator is read: the size outright, or the piece against the gauge bar.
public enum MeasurementMode {
    DIRECT,
    RELATIVE
}
