/*
 * Static flow formula in which both areas come from diameters as πd²/4; the inlet area enters only
 * through its ratio to the throat area.
 */
package unnamed;

/** Venturi-meter flow: Q = Cd * A2 * sqrt(2 dp / (rho (1 - (A2/A1)^2))). */
public final class VenturiMeter {

    private VenturiMeter() {
    }

    /**
     * The flow rate in m³/s from the inlet and throat diameters (m), the pressure difference (Pa),
     * the density (kg/m³) and the discharge coefficient.
     */
    public static double flowRate(double inletDiameter, double throatDiameter, double pressureDrop,
            double density, double dischargeCoefficient) {
        double inletArea = Math.PI * inletDiameter * inletDiameter / 4.0;
        double throatArea = Math.PI * throatDiameter * throatDiameter / 4.0;
        double ratio = throatArea / inletArea;
        // For inlet 0.1 m, throat 0.05 m, 1000 Pa, 1000 kg/m³ and Cd 0.98, the ratio is 0.25, the
        // root is √(2000/937.5) ≈ 1.4606, and Q ≈ 0.98 · 0.0019635 · 1.4606 ≈ 0.00281 m³/s. Equal
        // diameters make the denominator 0.
        return dischargeCoefficient * throatArea
                * Math.sqrt(2.0 * pressureDrop / (density * (1.0 - ratio * ratio)));
    }
}
