package com.bratelix.tavifom;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.Iterator;

import unnamed.Api30WindowController;
import unnamed.Api35WindowController;
import unnamed.AssetWebClient;
import unnamed.BackPressCallback;
import unnamed.BaseActivity;
import unnamed.ConfigProvider;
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
        String selectedTheme = getSharedPreferences("app_visual_theme", 0).getString("selected_theme", null);
        VisualTheme theme = null;
        Iterator iterator = VisualTheme.ALL.iterator();
        while (iterator.hasNext()) {
            VisualTheme candidate = (VisualTheme) iterator.next();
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
        // Bit 2 of ApplicationInfo.flags is FLAG_DEBUGGABLE, so page inspection is on for
        // debuggable builds and off otherwise.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & 2) != 0);
        setContentView(this.webView);
        getBackDispatcher().addCallback(this, new BackPressCallback(13, this));

        // Pass the current locale to the page as the lang query parameter.
        String languageTag = getResources().getConfiguration().getLocales().get(0).toLanguageTag();
        WebView webView2 = this.webView;
        if (webView2 == null) {
            ConfigProvider.fail("webView");
            throw null;
        }
        // The locale's language tag is URL-encoded; letters, digits and '-' pass through
        // unchanged, so "pt-BR" arrives as "?lang=pt-BR".
        webView2.loadUrl("file:///android_asset/" + assetPath + "?lang=" + Uri.encode(languageTag));
    }

    @Override
    public final void onDestroy() {
        // Null when onCreate ended early for a rejected or missing asset, since the field is
        // assigned only after those checks; teardown is then skipped.
        if (this.webView != null) {
            WebView webView = this.webView;
            if (webView == null) {
                ConfigProvider.fail("webView");
                throw null;
            }
            webView.stopLoading();

            // Unload the current page before tearing the WebView down.
            WebView webView2 = this.webView;
            if (webView2 == null) {
                ConfigProvider.fail("webView");
                throw null;
            }
            webView2.loadUrl("about:blank");

            // Remove the WebView from its parent container
            WebView webView3 = this.webView;
            if (webView3 == null) {
                ConfigProvider.fail("webView");
                throw null;
            }
            ViewParent parent = webView3.getParent();
            // A parent that is not a ViewGroup is treated as none, and no removal is attempted.
            if (!(parent instanceof ViewGroup)) {
                parent = null;
            }
            ViewGroup viewGroup = (ViewGroup) parent;
            if (viewGroup != null) {
                WebView webView4 = this.webView;
                if (webView4 == null) {
                    ConfigProvider.fail("webView");
                    throw null;
                }
                viewGroup.removeView(webView4);
            }

            // Release the WebView's native resources
            WebView webView5 = this.webView;
            if (webView5 == null) {
                ConfigProvider.fail("webView");
                throw null;
            }
            // destroy() stays last: the WebView is already detached and must not be used after
            // this call.
            webView5.destroy();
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
     * Per-channel linear mix with f as the weight of i and 1 - f as the weight of i2: f = 0 gives
     * i2, f = 1 gives i. Channels are truncated, e.g. red 255 in i and 0 in i2 with f = 0.3 give
     * 76 (76.5). Alpha is dropped and the result is opaque.
     */
    public static int blendColors(float f, int i, int i2) {
        return Color.rgb((int) ((Color.red(i2) * (1.0f - f)) + (Color.red(i) * f)),
                (int) ((Color.green(i2) * (1.0f - f)) + (Color.green(i) * f)),
                (int) ((Color.blue(i2) * (1.0f - f)) + (Color.blue(i) * f)));
    }

    /**
     * The alpha byte is masked off and six hex digits are always printed: 0x80FF8800 gives
     * "#FF8800", 0x0000FF gives "#0000FF".
     */
    public static String toHexColor(int i) {
        return String.format("#%06X", Arrays.copyOf(new Object[]{Integer.valueOf(i & 16777215)}, 1));
    }
}
