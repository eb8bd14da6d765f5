/*
 * One Runnable class with two roles chosen by selector. Selectors 0 and 1 call loadSvgDocument for
 * each raw resource and bundle the results into a CaliperLayers or MicrometerLayers. They then
 * post a follow-up task with selector 2 or 3 that carries that bundle. The follow-up writes it
 * into the view, clears the matching loading flag and schedules a redraw. The parsing therefore
 * happens wherever 0 or 1 runs, while the view's fields are written only from the posted task.
 */
package unnamed;

import com.bratelix.tavifom.NativeInstrumentView;
import com.bratelix.tavifom.R;

/**
 * 0 and 1 load the caliper or micrometer vector layers on a background thread and hand them to
 * the UI thread, where 2 and 3 install them. A layer that fails to load stays null and is drawn
 * from its bitmap.
 */
public final class SvgLoaderTask implements Runnable {
    public final int selector;
    public final NativeInstrumentView view;
    /**
     * Null for selectors 0 and 1; the layer bundle for 2 and 3, cast according to the selector.
     */
    public final Object document;

    public SvgLoaderTask(int selector, NativeInstrumentView view) {
        this(selector, view, null);
    }

    public SvgLoaderTask(int selector, NativeInstrumentView view, Object document) {
        this.selector = selector;
        this.view = view;
        this.document = document;
    }

    @Override
    public void run() {
        NativeInstrumentView view = this.view;
        switch (selector) {
            case 0: {
                CaliperLayers layers = new CaliperLayers(view.loadSvgDocument(R.raw.metric_caliper_ruler),
                        view.loadSvgDocument(R.raw.metric_caliper_rear),
                        view.loadSvgDocument(R.raw.metric_caliper_cursor_background),
                        view.loadSvgDocument(R.raw.metric_caliper_cursor_01),
                        view.loadSvgDocument(R.raw.metric_caliper_cursor_005),
                        view.loadSvgDocument(R.raw.metric_caliper_cursor_002));
                // view.post queues the installing task on the view's UI message queue.
                view.post(new SvgLoaderTask(2, view, layers));
                return;
            }
            case 1: {
                MicrometerLayers layers = new MicrometerLayers(view.loadSvgDocument(R.raw.metric_micrometer_sleeve),
                        view.loadSvgDocument(R.raw.metric_micrometer_thimble_scale));
                view.post(new SvgLoaderTask(3, view, layers));
                return;
            }
            case 2:
                view.caliperDocument = (CaliperLayers) document;
                // The flag is cleared only after the document field is set, and the redraw on the
                // next animation frame then draws the new layers.
                view.caliperLoading = false;
                view.postInvalidateOnAnimation();
                return;
            case 3:
                view.micrometerDocument = (MicrometerLayers) document;
                view.micrometerLoading = false;
                view.postInvalidateOnAnimation();
                return;
            // Any other selector does nothing.
            default:
                return;
        }
    }
}
