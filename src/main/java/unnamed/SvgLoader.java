/*
 * Static helper that reads a raw SVG resource with AndroidSVG, sets STRETCH on the document and
 * wraps it in a LayerPainter; parse failures reach the caller as SVGParseException.
 */
package unnamed;

import android.content.Context;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * Parses an SVG from res/raw into a LayerPainter. The layer fills the rectangle it is drawn into.
 */
public final class SvgLoader {
    private SvgLoader() {
    }

    public static Object load(Context context, int resId) throws SVGParseException {
        SVG document = SVG.getFromResource(context.getResources(), resId);
        // STRETCH scales x and y independently instead of keeping the drawing's proportions.
        document.setDocumentPreserveAspectRatio(PreserveAspectRatio.STRETCH);
        return new LayerPainter(document);
    }
}
