/*
 * Ten units in three quantities. Each unit carries its factor in the base unit of its quantity and
 * a label resource. A conversion goes through the base unit: multiplying by the source factor
 * gives base units, and dividing by the target factor gives the result.
 */
package unnamed;

import com.bratelix.tavifom.R;

/** The units of the units-conversion screen; each is worth {@code factor} of its quantity's base unit. */
public enum ConversionUnit {
    MILLIMETRE(0, 1.0, R.string.units_mm),
    MICROMETRE(0, 0.001, R.string.units_um),
    INCH(0, 25.4, R.string.units_inch),
    THOU(0, 0.0254, R.string.units_thou),
    DEGREE(1, 1.0, R.string.units_degree),
    ARCMINUTE(1, 1.0 / 60.0, R.string.units_arcminute),
    RADIAN(1, 180.0 / Math.PI, R.string.units_radian),
    BAR(2, 100.0, R.string.units_bar),
    KILOPASCAL(2, 1.0, R.string.units_kpa),
    PSI(2, 6.894757293168361, R.string.units_psi);

    /** 0 length (base mm), 1 angle (base degree), 2 pressure (base kPa). */
    public final int quantity;
    public final double factor;
    public final int label;

    ConversionUnit(int quantity, double factor, int label) {
        this.quantity = quantity;
        this.factor = factor;
        this.label = label;
    }

    /** The value in the other unit, or NaN when the two units measure different quantities. */
    public double convert(double value, ConversionUnit to) {
        if (quantity != to.quantity) return Double.NaN;
        // For example, 1 inch to thou is 1 × 25.4 / 0.0254 = 1000, and 1 radian to degrees is 180
        // / π, about 57.3.
        return value * factor / to.factor;
    }
}
