// Stand-in for AndroidX's ComponentActivity/AppCompatActivity: the back dispatcher and the action bar handle.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

    private final BackDispatcher backDispatcher = new BackDispatcher();

    private final TitleBar titleBar = new TitleBar(this);

    /**
     * Only calls Activity.onCreate; AndroidX's ComponentActivity also restores its saved-state
     * registry here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public BackDispatcher getBackDispatcher() {
        return backDispatcher;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        if (!backDispatcher.dispatch()) {
            super.onBackPressed();
        }
    }
}
