// Stand-in for AndroidX's ActionBar handle (getSupportActionBar): hides the platform action bar.
package unnamed;

import android.app.ActionBar;
import android.app.Activity;

public final class TitleBar {

    private final Activity activity;

    TitleBar(Activity activity) {
        this.activity = activity;
    }

    public void hide() {
        ActionBar bar = activity.getActionBar();
        if (bar != null) bar.hide();
    }
}
