/*
 * Exercises HtmlSimulatorActivity, which loads a bundled simulator page from the app assets into a
 * WebView. The asset path arrives as the intent extra html_simulator_asset_path. The tests cover
 * which paths are accepted and the language and background applied on load. They also cover how
 * the WebViewClient keeps navigation within scope, the WebView teardown on destroy, and back
 * navigation through the WebView history.
 */
package com.bratelix.tavifom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import unnamed.VisualTheme;

@RunWith(RobolectricTestRunner.class)
public class HtmlSimulatorActivityTest {
    private static final String PAGE = "simulators/surface_roughness/index.html";

    private static ActivityController<HtmlSimulatorActivity> start(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlSimulatorActivity.class);
        // A null path leaves the extra out entirely, and the activity must treat that as rejected.
        if (path != null) {
            intent.putExtra("html_simulator_asset_path", path);
        }
        return Robolectric.buildActivity(HtmlSimulatorActivity.class, intent).setup();
    }

    private static WebResourceRequest request(String url) {
        // Minimal request stub: only the URL matters to the client under test.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void loadsBundledPageWithLanguageOnThemeBackground() {
        HtmlSimulatorActivity activity = start(PAGE).get();
        assertFalse(activity.isFinishing());
        // The device locale de-DE is passed to the page as a lang query parameter.
        assertEquals("file:///android_asset/" + PAGE + "?lang=de-DE", shadowOf(activity.webView).getLastLoadedUrl());
        // The WebView background uses the STEEL palette's background colour.
        assertEquals(VisualTheme.STEEL.palette.background, shadowOf(activity.webView).getBackgroundColor());
    }

    @Test
    public void rejectedPathsCloseTheScreen() {
        // Covers a missing extra, a page outside simulators/, a wrong extension, a path with ..
        // segments and an asset that does not exist.
        String[] paths = {null, "other/page.html", "simulators/surface_roughness/index.htm",
                "simulators/../simulators/surface_roughness/index.html", "simulators/missing/index.html"};
        for (String path : paths) {
            ActivityController<HtmlSimulatorActivity> controller = start(path);
            assertTrue(path, controller.get().isFinishing());
            // A rejected path finishes the screen before any WebView is created.
            assertNull(path, controller.get().webView);
            controller.destroy();
        }
    }

    @Test
    public void clientKeepsLoadsInsideTheScope() {
        // Leading slashes in the path are tolerated: the page still loads.
        HtmlSimulatorActivity activity = start("//" + PAGE).get();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        String inside = "file:///android_asset/simulators/surface_roughness/index.html?lang=en";
        // false lets the WebView load the in-scope URL itself, and null from
        // shouldInterceptRequest lets it fetch the asset normally.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request(inside)));
        assertNull(client.shouldInterceptRequest(activity.webView, request(inside)));
        for (String outside : new String[] {"file:///android_asset/other/page.html", "http://example.com/",
                "https://example.com/"}) {
            assertTrue(outside, client.shouldOverrideUrlLoading(activity.webView, request(outside)));
            // Outside URLs, whether other assets or web pages, are taken over and given a non-null
            // response instead of being fetched.
            assertNotNull(outside, client.shouldInterceptRequest(activity.webView, request(outside)));
        }
    }

    @Test
    public void destroyTearsTheWebViewDown() {
        ActivityController<HtmlSimulatorActivity> controller = start(PAGE);
        WebView webView = controller.get().webView;
        controller.pause().stop().destroy();
        // On destroy, the WebView is blanked, removed from its parent and destroyed.
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertNull(webView.getParent());
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void backGoesBackInHistoryThenCloses() {
        ActivityController<HtmlSimulatorActivity> controller = start(PAGE);
        HtmlSimulatorActivity activity = controller.get();
        ShadowWebView webView = shadowOf(activity.webView);
        // Two history entries make exactly one goBack possible.
        webView.pushEntryToHistory("file:///android_asset/" + PAGE);
        webView.pushEntryToHistory("file:///android_asset/simulators/surface_roughness/index.html#result");
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // The second back does not call goBack again and finishes the screen instead.
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
