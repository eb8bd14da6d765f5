/*
 * Holds the two painters, for the sleeve and the thimble scale, as references fixed in the
 * constructor.
 */
package unnamed;

// The micrometer's vector layers; a null layer is drawn from its bitmap.
public final class MicrometerLayers {
    public final LayerPainter sleeve;
    public final LayerPainter thimbleScale;

    public MicrometerLayers(LayerPainter sleeve, LayerPainter thimbleScale) {
        this.sleeve = sleeve;
        this.thimbleScale = thimbleScale;
    }
}
