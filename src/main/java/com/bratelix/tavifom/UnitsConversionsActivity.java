/*
 * Sets UnitsContent as full-screen Compose content. onCreate enables edge-to-edge, builds a window
 * controller for the running SDK level, hides the system bars and applies their behavior. It then
 * registers a back callback and sets the content. onResume builds a new controller and hides the
 * bars again each time the activity returns.
 */
package com.bratelix.tavifom;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import unnamed.Api30WindowController;
import unnamed.Api35WindowController;
import unnamed.BaseActivity;
import unnamed.ComposeContent;
import unnamed.ComposeHost;
import unnamed.DecorViewWrapper;
import unnamed.BackPressCallback;
import unnamed.LegacyWindowController;
import unnamed.EdgeToEdge;
import unnamed.UnitsContent;
import unnamed.WindowController;

public final class UnitsConversionsActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge is enabled before the window bars are hidden and the Compose content is set.
        EdgeToEdge.enable(this);

        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        DecorViewWrapper decor = new DecorViewWrapper(decorView);
        int sdkInt = Build.VERSION.SDK_INT;
        WindowController windowController;
        // SDK 35 and up uses Api35WindowController, 30 to 34 uses Api30WindowController, and
        // anything lower uses the legacy one; for example, SDK 29 gets LegacyWindowController.
        if (sdkInt >= 35) {
            windowController = new Api35WindowController(window, decor);
        } else if (sdkInt >= 30) {
            windowController = new Api30WindowController(window, decor);
        } else {
            windowController = new LegacyWindowController(window, decor);
        }
        windowController.hide(519);
        windowController.applyBarsBehavior();

        // The back callback is registered before the content is set.
        getBackDispatcher().addCallback(this, new BackPressCallback(17, this));

        UnitsContent content = new UnitsContent(this, 1);
        ComposeHost.setContent(this, new ComposeContent(2000290202, true, content));
    }

    @Override
    public final void onResume() {
        super.onResume();

        // A new controller is built on each resume because nothing keeps the one made in onCreate;
        // the same SDK split picks its class.
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        DecorViewWrapper decor = new DecorViewWrapper(decorView);
        int sdkInt = Build.VERSION.SDK_INT;
        WindowController windowController;
        if (sdkInt >= 35) {
            windowController = new Api35WindowController(window, decor);
        } else if (sdkInt >= 30) {
            windowController = new Api30WindowController(window, decor);
        } else {
            windowController = new LegacyWindowController(window, decor);
        }
        windowController.hide(519);
        windowController.applyBarsBehavior();
    }
}
