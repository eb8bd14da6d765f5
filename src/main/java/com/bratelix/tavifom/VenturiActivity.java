/*
 * On creation and again on each resume, the activity wraps its window and decor view in a window
 * controller chosen by SDK level, then calls hide with 519 and applies bar behavior. onCreate also
 * enables edge-to-edge first, registers a back-press callback bound to this activity, and sets
 * Compose content.
 */
package com.bratelix.tavifom;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import unnamed.ActivityContent;
import unnamed.Api30WindowController;
import unnamed.Api35WindowController;
import unnamed.BaseActivity;
import unnamed.ComposeContent;
import unnamed.ComposeHost;
import unnamed.DecorViewHolder;
import unnamed.EdgeToEdge;
import unnamed.BackPressCallback;
import unnamed.LegacyWindowController;
import unnamed.WindowController;

public final class VenturiActivity extends BaseActivity {

    public static final int NO_FLAGS = 0x0;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        WindowController controller;

        final Window w = getWindow();
        final View decor = getWindow().getDecorView();
        final DecorViewHolder dv = new DecorViewHolder(decor);

        final int sdk = Build.VERSION.SDK_INT;
        // Thresholds are tested from newest down, so SDK 35 takes the first branch, not the R one;
        // SDK 33 fails it, passes R (30) and gets Api30WindowController; below 30 falls to legacy.
        if (sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            controller = new Api35WindowController(w, dv);
        } else if (sdk >= Build.VERSION_CODES.R) {
            controller = new Api30WindowController(w, dv);
        } else {
            controller = new LegacyWindowController(w, dv);
        }

        // Same value and order as in onResume; change both together.
        controller.hide(519);
        controller.applyBarsBehavior();

        getBackDispatcher().addCallback(this, new BackPressCallback(18, this));
        ComposeHost.setContent(this, new ComposeContent(-1029161312, true, new ActivityContent(0, this)));
    }

    @Override public final void onResume() {
        super.onResume();
        WindowController controller;

        final Window w = getWindow();
        final View decor = getWindow().getDecorView();
        final DecorViewHolder dv = new DecorViewHolder(decor);

        // Controller is rebuilt per resume, never stored, wrapping the current decor view.
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            controller = new Api35WindowController(w, dv);
        } else if (sdk >= Build.VERSION_CODES.R) {
            controller = new Api30WindowController(w, dv);
        } else {
            controller = new LegacyWindowController(w, dv);
        }

        controller.hide(519);
        controller.applyBarsBehavior();
    }
}
