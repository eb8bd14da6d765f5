/*
 * Handles the back action for every screen in one class. The owner passes its selector, and
 * handleOnBackPressed first closes an open checker or steps back in page history where the screen
 * has one, otherwise it finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.bratelix.tavifom.CaliperActivity;
import com.bratelix.tavifom.DigitalCaliperActivity;
import com.bratelix.tavifom.HtmlSimulatorActivity;

/** The one back handler of the screens: the selector tells which screen's body runs. */
public final class BackPressCallback {

    private final int selector;
    private final Activity owner;
    private boolean enabled = true;

    public BackPressCallback(int selector, Activity owner) {
        this.selector = selector;
        this.owner = owner;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void handleOnBackPressed() {
        switch (selector) {
            case 2:
                // With selector 2 and an owner of another type, back simply finishes it.
                if (owner instanceof CaliperActivity) {
                    // CaliperActivity: back first closes an open checker, as its Close button does.
                    CaliperActivity activity = (CaliperActivity) owner;
                    if (activity.checkerPanel.getVisibility() == View.VISIBLE) {
                        // Reuses the Close button's listener, selector 5, so back restores the
                        // guides exactly as Close does.
                        new CaliperClickListener(activity, 5).onClick(activity.checkerPanel);
                    } else {
                        activity.finish();
                    }
                    break;
                }
                owner.finish();
                break;
            case 4: {
                // Digital caliper: back first closes an open reading checker, then the screen.
                DigitalCaliperActivity caliper = (DigitalCaliperActivity) owner;
                if (caliper.checkerPanel.getVisibility() == View.VISIBLE) {
                    caliper.resetChecker();
                } else {
                    caliper.finish();
                }
                break;
            }
            case 13: {
                // The HTML simulator: back in the page's history while there is one, then close.
                WebView webView = ((HtmlSimulatorActivity) owner).webView;
                // Each press goes back one page, so several presses may come before the screen
                // closes.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    owner.finish();
                }
                break;
            }
            default:
                // Back closes the screen: 3 the compatibility gate (the app, as Close does), 5 the digital
                // comparator, 6 the digital micrometer, 8-12 the gauge-block screens, 14 the legacy
                // instruments, 15 the native simulators, 17 the units conversions, 18 the Venturi meter.
                owner.finish();
                break;
        }
    }
}
