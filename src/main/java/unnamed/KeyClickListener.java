/*
 * Applies a keypad key to the checker entry on either caliper screen and shows the result in that
 * screen's input. The selector picks which activity's enteredText and checkerInput are read and
 * written, so owner must be that activity. Clicks with any other selector are ignored.
 */
package unnamed;

import android.view.View;

import com.bratelix.tavifom.CaliperActivity;
import com.bratelix.tavifom.DigitalCaliperActivity;

/**
 * Keypad keys of the reading checkers; the selector says which screen.
 */
public final class KeyClickListener implements View.OnClickListener {
    private static final int MAX_LENGTH = 7;
    public final Object owner;
    public final String key;
    public final int selector;

    public KeyClickListener(Object owner, String key, int selector) {
        this.owner = owner;
        this.key = key;
        this.selector = selector;
    }

    @Override
    public void onClick(View view) {
        switch (selector) {
            case 1: {
                CaliperActivity activity = (CaliperActivity) owner;
                activity.enteredText = typed(activity.enteredText);
                activity.checkerInput.setText(activity.enteredText);
                return;
            }
            case 2: {
                DigitalCaliperActivity activity = (DigitalCaliperActivity) owner;
                activity.enteredText = typed(activity.enteredText);
                activity.checkerInput.setText(activity.enteredText);
                return;
            }
            default:
                return;
        }
    }

    /** The entry after this key: "C" clears; "." only once; at most seven characters. */
    private String typed(String text) {
        if (key.equals("C")) return "";
        // The text must be non-null, since its length is read. "12.5" followed by "." stays
        // "12.5". A seven-character entry ignores every key except C.
        if (text.length() < MAX_LENGTH && !(key.equals(".") && text.contains("."))) return text + key;
        return text;
    }
}
