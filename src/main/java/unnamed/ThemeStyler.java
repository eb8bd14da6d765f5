/*
 * applyPalette sets the panel's own background. tint then walks the view tree recursively: buttons
 * get the accent background with background-coloured text, other texts get the text colour, and
 * groups are searched further.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/** Colours a panel, its buttons and its texts from a theme palette. */
public final class ThemeStyler {

    private ThemeStyler() {
    }

    /** The checker panel gets a rounded card with an accent outline; other panels a plain background. */
    public static void applyPalette(View panel, ThemePalette palette, boolean checkerPanel) {
        if (checkerPanel) {
            GradientDrawable card = new GradientDrawable();
            card.setColor(palette.background);
            // Corner radius 12 dp and stroke 2 dp are converted to pixels with the display
            // density; at density 3 they become 36 px and 6 px.
            card.setCornerRadius(12 * panel.getResources().getDisplayMetrics().density);
            card.setStroke(Math.round(2 * panel.getResources().getDisplayMetrics().density), palette.accent);
            panel.setBackground(card);
        } else {
            panel.setBackgroundColor(palette.background);
        }
        tint(panel, palette);
    }

    private static void tint(View view, ThemePalette palette) {
        // Button must be tested before TextView because Button extends TextView.
        if (view instanceof Button) {
            view.setBackgroundColor(palette.accent);
            ((Button) view).setTextColor(palette.background);
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(palette.text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recursion reaches nested groups at any depth; leaf views that are neither texts nor
            // groups are left as they are.
            for (int i = 0; i < group.getChildCount(); i++) tint(group.getChildAt(i), palette);
        }
    }
}
