/*
 * Shows a Compose screen built from ContentBlock 7 in an edge-to-edge window, with
 * BackPressCallback 10 handling back presses. onCreate applies the window controller's hide and
 * bar-behaviour steps before setting content, and onResume reapplies them whenever the activity
 * comes back to the foreground.
 */
package com.bratelix.tavifom;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import unnamed.Api30WindowController;
import unnamed.Api35WindowController;
import unnamed.BackPressCallback;
import unnamed.BaseActivity;
import unnamed.ComposeContent;
import unnamed.ComposeHost;
import unnamed.ContentBlock;
import unnamed.DecorViewWrapper;
import unnamed.EdgeToEdge;
import unnamed.WindowController;
import unnamed.LegacyWindowController;

public final class GaugeBlock87Activity extends BaseActivity {
    public static final int STABILITY = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        Window window = getWindow();
        DecorViewWrapper decorView = new DecorViewWrapper(getWindow().getDecorView());
        WindowController insetsPolicy;
        // Branches on SDK level: 35 and up, 30 to 34, or older. For example, SDK 34 still takes
        // the Api30WindowController branch.
        if (Build.VERSION.SDK_INT >= 35) {
            insetsPolicy = new Api35WindowController(window, decorView);
        } else if (Build.VERSION.SDK_INT >= 30) {
            insetsPolicy = new Api30WindowController(window, decorView);
        } else {
            insetsPolicy = new LegacyWindowController(window, decorView);
        }
        insetsPolicy.hide(519);
        insetsPolicy.applyBarsBehavior();
        // Registration receives this activity twice, once as the first argument and once inside
        // the callback, before the content is set.
        getBackDispatcher().addCallback(this, new BackPressCallback(10, this));
        ContentBlock content = new ContentBlock(7, this);
        ComposeHost.setContent(this, new ComposeContent(1193924688, true, content));
    }

    @Override
    public final void onResume() {
        // Because onCreate runs only once per instance, the window setup is redone here each time
        // the activity resumes.
        super.onResume();
        Window window = getWindow();
        DecorViewWrapper decorView = new DecorViewWrapper(getWindow().getDecorView());
        WindowController insetsPolicy;
        if (Build.VERSION.SDK_INT >= 35) {
            insetsPolicy = new Api35WindowController(window, decorView);
        } else if (Build.VERSION.SDK_INT >= 30) {
            insetsPolicy = new Api30WindowController(window, decorView);
        } else {
            insetsPolicy = new LegacyWindowController(window, decorView);
        }
        insetsPolicy.hide(519);
        insetsPolicy.applyBarsBehavior();
    }
}
