/*
 * Filters a WebView by URL prefix: navigations and resource loads are both checked against the one
 * scope root given at construction.
 */
package unnamed;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratelix.tavifom.HtmlSimulatorActivity;

import java.io.ByteArrayInputStream;

/**
 * Keeps a bundled simulator page inside its scope: only URLs under the scope root
 * (an asset directory URL ending in "/") load; every other URL (other assets, http,
 * https, ...) is refused, both as a navigation and as a resource request.
 */
public final class AssetWebClient extends WebViewClient {
    private final String scopeRoot;

    // The owner is not needed by the checks below.
    public AssetWebClient(String scopeRoot, HtmlSimulatorActivity owner) {
        this.scopeRoot = scopeRoot;
    }

    private boolean isInScope(String url) {
        // A plain prefix test, so the root's trailing slash keeps out a sibling directory with a
        // longer name; a null URL counts as out of scope.
        return url != null && url.startsWith(scopeRoot);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // true cancels the navigation.
        return !isInScope(request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (isInScope(request.getUrl().toString())) {
            // null lets the WebView load the resource itself.
            return null;
        }
        // An empty 403 answer instead of the resource.
        return new WebResourceResponse("text/plain", "utf-8", 403, "Forbidden", null,
                new ByteArrayInputStream(new byte[0]));
    }
}
