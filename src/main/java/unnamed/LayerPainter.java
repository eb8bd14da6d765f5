/*
 * Holds one parsed AndroidSVG document so callers can render it into any rectangle on any canvas,
 * reusing the parse across draws.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;

/**
 * One parsed vector layer. draw stretches the whole document into dst; the flag is not used.
 */
public final class LayerPainter {
    public final SVG document;

    public LayerPainter(SVG document) {
        this.document = document;
    }

    public void draw(Canvas canvas, RectF dst, boolean unused) {
        document.renderToCanvas(canvas, dst);
    }
}
