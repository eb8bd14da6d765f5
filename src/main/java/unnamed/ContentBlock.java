/*
 * A composable root that builds the gauge-block screen for one set, chosen by the selector given
 * at construction. Selectors 5 to 9 map to the five sets.
 */
package unnamed;

import android.app.Activity;

/** Root bodies of the gauge-block screens; the selector tells which screen's set is shown. */
public final class ContentBlock implements ComposableBlock {

    private final int selector;
    private final Activity owner;

    public ContentBlock(int selector, Activity owner) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public void invoke(ComposeRecorder composer, int changed) {
        switch (selector) {
            case 5:
                GaugeBlockScreen.content(GaugeBlockSet.METRIC_103, composer);
                break;
            case 6:
                GaugeBlockScreen.content(GaugeBlockSet.INCH_81, composer);
                break;
            case 7:
                GaugeBlockScreen.content(GaugeBlockSet.METRIC_87, composer);
                break;
            case 8:
                GaugeBlockScreen.content(GaugeBlockSet.INCH_88, composer);
                break;
            case 9:
                GaugeBlockScreen.content(GaugeBlockSet.METRIC_112, composer);
                break;
            // Any other selector, 0 to 4 included, builds no content at all.
            default:
                break;
        }
    }
}
