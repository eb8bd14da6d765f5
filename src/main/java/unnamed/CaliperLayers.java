/*
 * Holds six painters for the caliper's layers, fixed once the object is built; any of them may be
 * null.
 */
package unnamed;

// The caliper's vector layers; a null layer is drawn from its bitmap.
public final class CaliperLayers {
    public final LayerPainter ruler;
    public final LayerPainter rear;
    public final LayerPainter cursorBackground;
    public final LayerPainter cursor01;
    public final LayerPainter cursor005;
    public final LayerPainter cursor002;

    /**
     * Arguments follow field order: ruler, rear, cursor background, then the three cursor painters
     * named by their suffixes.
     */
    public CaliperLayers(LayerPainter ruler, LayerPainter rear, LayerPainter cursorBackground, LayerPainter cursor01,
            LayerPainter cursor005, LayerPainter cursor002) {
        this.ruler = ruler;
        this.rear = rear;
        this.cursorBackground = cursorBackground;
        this.cursor01 = cursor01;
        this.cursor005 = cursor005;
        this.cursor002 = cursor002;
    }
}
