package com.bratelix.tavifom;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;


import unnamed.Api30WindowController;
import unnamed.Api35WindowController;
import unnamed.AssetWebClient;
import unnamed.BackPressCallback;
import unnamed.BaseActivity;
import unnamed.DecorViewWrapper;
import unnamed.EdgeToEdge;
import unnamed.ErrorResult;
import unnamed.WindowController;
import unnamed.LegacyWindowController;
import unnamed.ResultHelper;
import unnamed.StreamUtil;
import unnamed.TextMatcher;
import unnamed.UnitResult;
import unnamed.VisualTheme;

/**
 * Hosts a bundled HTML simulator page from the app's assets. The page is chosen
 * via the {@code html_simulator_asset_path} intent extra and must be an
 * {@code .html} file under {@code simulators/} whose path has no {@code ..}.
 * The page's asset directory URL is handed to the WebView client as its scope
 * root, and network loads are blocked.
 */
public final class HtmlSimulatorActivity extends BaseActivity {
    public static final int STABILITY = 0;
    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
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
        // A missing extra, a path outside simulators/, a name not ending in .html or any ".."
        // closes the activity without showing anything.
        String extra = getIntent().getStringExtra("html_simulator_asset_path");
        String assetPath = null;
        if (extra != null) {
            // Strip leading slashes, then accept only .html pages under simulators/ without "..".
            int start = 0;
            // Example: "//simulators/a/b.html" becomes "simulators/a/b.html" and is accepted;
            // "simulators/../x.html" is rejected.
            while (start < extra.length() && extra.charAt(start) == '/') {
                start++;
            }
            assetPath = extra.substring(start);
            if (!assetPath.startsWith("simulators/") || !assetPath.endsWith(".html") || assetPath.contains("..")) {
                assetPath = null;
            }
        }
        if (assetPath == null) {
            finish();
            return;
        }
        Object result;
        try {
            // Opening and closing the asset only checks that it exists; any exception from open
            // finishes the activity before a WebView is created.
            StreamUtil.closeFinally(getAssets().open(assetPath), null);
            result = UnitResult.VALUE;
        } catch (Throwable e) {
            result = new ErrorResult(e);
        }
        if (ResultHelper.exceptionOrNull(result) != null) {
            finish();
            return;
        }
        int slashIndex = TextMatcher.lastIndexOfChar(assetPath, '/', 0, 6);

        // Directory part of the asset path, used as the WebView client's scope root.
        String scopeRoot = "file:///android_asset/" + (slashIndex == -1 ? assetPath : assetPath.substring(0, slashIndex)) + "/";
        WebView webView = new WebView(this);
        String selectedTheme = getSharedPreferences("app_visual_theme", Context.MODE_PRIVATE).getString("selected_theme", null);
        VisualTheme theme = null;
        for (VisualTheme candidate : VisualTheme.ALL) {
            if (candidate.id.equals(selectedTheme)) {
                theme = candidate;
                break;
            }
        }
        webView.setBackgroundColor((theme == null ? VisualTheme.STEEL : theme).palette.background);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(false);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(false);
        // Remote resources fail to load, so the page has to draw on the bundled assets.
        settings.setBlockNetworkLoads(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportMultipleWindows(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // The client receives the directory URL computed above as its scope root.
        webView.setWebViewClient(new AssetWebClient(scopeRoot, this));
        this.webView = webView;
        // Page inspection is on for debuggable builds and off otherwise.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        setContentView(this.webView);
        getBackDispatcher().addCallback(this, new BackPressCallback(13, this));

        // Pass the current locale to the page as the lang query parameter.
        String languageTag = getResources().getConfiguration().getLocales().get(0).toLanguageTag();
        // The locale's language tag is URL-encoded; letters, digits and '-' pass through
        // unchanged, so "pt-BR" arrives as "?lang=pt-BR".
        webView.loadUrl("file:///android_asset/" + assetPath + "?lang=" + Uri.encode(languageTag));
    }

    @Override
    public final void onDestroy() {
        // Null when onCreate ended early for a rejected or missing asset, since the field is
        // assigned only after those checks; teardown is then skipped.
        if (this.webView != null) {
            WebView webView = this.webView;
            webView.stopLoading();

            // Unload the current page before tearing the WebView down.
            webView.loadUrl("about:blank");

            // Remove the WebView from its parent container
            ViewParent parent = webView.getParent();
            // A parent that is not a ViewGroup is treated as none, and no removal is attempted.
            if (!(parent instanceof ViewGroup)) {
                parent = null;
            }
            ViewGroup viewGroup = (ViewGroup) parent;
            if (viewGroup != null) {
                viewGroup.removeView(webView);
            }

            // Release the WebView's native resources
            // destroy() stays last: the WebView is already detached and must not be used after
            // this call.
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        // Bar setup is repeated so it is reapplied each time the activity returns to the
        // foreground.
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

    /**
     * Per-channel linear mix with weight as the weight of color and 1 - weight as the weight of
     * baseColor: 0 gives baseColor, 1 gives color. Channels are truncated, e.g. red 255 in color
     * and 0 in baseColor with weight 0.3 give 76 (76.5). Alpha is dropped and the result is opaque.
     */
    public static int blendColors(float weight, int color, int baseColor) {
        return Color.rgb((int) ((Color.red(baseColor) * (1.0f - weight)) + (Color.red(color) * weight)),
                (int) ((Color.green(baseColor) * (1.0f - weight)) + (Color.green(color) * weight)),
                (int) ((Color.blue(baseColor) * (1.0f - weight)) + (Color.blue(color) * weight)));
    }

    /**
     * The alpha byte is masked off and six hex digits are always printed: 0x80FF8800 gives
     * "#FF8800", 0x0000FF gives "#0000FF".
     */
    public static String toHexColor(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
