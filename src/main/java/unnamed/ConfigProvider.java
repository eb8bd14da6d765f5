/*
 * Static helpers shared across the screens: null-safe equality, a build signature, a failure for
 * unset properties, a lookup of the saved visual theme, and a loading overlay that hides on the
 * first draw.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bratelix.tavifom.BuildConfig;

/** Small helpers shared by the screens: null-safe equality, the build signature, unset-field failures. */
public final class ConfigProvider {

    private ConfigProvider() {
    }

    /** Null-safe equality. */
    public static boolean matches(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** The signature of this app build; the compatibility cache and an accepted risk are keyed on it. */
    public static String currentSignature() {
        // Joining application id, version code and version name means a change to either version
        // value yields a different signature.
        return BuildConfig.APPLICATION_ID + ":" + BuildConfig.VERSION_CODE + ":" + BuildConfig.VERSION_NAME;
    }

    /** Fails for a property read before it was set. */
    public static void fail(String propertyName) {
        // Always throws, so control never returns to the caller.
        throw new IllegalStateException("lateinit property " + propertyName + " has not been initialized");
    }

    /** The saved visual theme, or STEEL when none is saved or the saved id matches none. */
    public static VisualTheme of(Context context) {
        String id = context.getSharedPreferences("app_visual_theme", Context.MODE_PRIVATE).getString("selected_theme", null);
        for (VisualTheme theme : VisualTheme.ALL) {
            // The saved id may be null; equals then matches no theme and the loop falls through to
            // STEEL.
            if (theme.id.equals(id)) {
                return theme;
            }
        }
        return VisualTheme.STEEL;
    }

    /** Shows the overlay until the instrument view is about to draw for the first time. */
    public static void bindLoadingOverlay(final View instrument, final View overlay) {
        overlay.setVisibility(View.VISIBLE);
        instrument.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so it runs only once; returning true lets this
                // first frame draw.
                instrument.getViewTreeObserver().removeOnPreDrawListener(this);
                overlay.setVisibility(View.GONE);
                return true;
            }
        });
    }
}
