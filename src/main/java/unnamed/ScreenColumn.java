/*
 * Builds a padded vertical column inside a ScrollView that it adds to the recorder's root, and
 * appends sized text views to that column. create must run first, because text takes the column it
 * returns.
 */
package unnamed;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** The plain scrolling column that the form screens put their views in. */
public final class ScreenColumn {

    private ScreenColumn() {
    }

    public static LinearLayout create(ComposeRecorder composer) {
        Context context = composer.getContext();
        // 16 dp is converted to whole pixels: at density 2.0 this gives 32 px of padding on each
        // side.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        ScrollView scroll = new ScrollView(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(padding, padding, padding, padding);
        scroll.addView(column);
        composer.getRoot().addView(scroll);
        return column;
    }

    /**
     * The size is given in sp, the default unit of TextView.setTextSize(float); the view is
     * appended below whatever the column already holds.
     */
    public static TextView text(LinearLayout column, int id, CharSequence text, float sizeSp) {
        TextView view = new TextView(column.getContext());
        view.setId(id);
        view.setText(text);
        view.setTextSize(sizeSp);
        column.addView(view);
        return view;
    }
}
