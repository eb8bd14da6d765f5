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
                // "C" clears; "." only once; at most seven characters.
                CaliperActivity activity = (CaliperActivity) owner;
                String text = activity.enteredText;
                if (key.equals("C")) {
                    text = "";
                } else if (text.length() < MAX_LENGTH && !(key.equals(".") && text.contains("."))) {
                    text = text + key;
                }
                activity.enteredText = text;
                activity.checkerInput.setText(text);
                return;
            }
            case 2: {
                // "C" clears; "." only once; at most seven characters.
                DigitalCaliperActivity activity = (DigitalCaliperActivity) owner;
                String text = activity.enteredText;
                if (key.equals("C")) {
                    text = "";
                } else if (text.length() < MAX_LENGTH && !(key.equals(".") && text.contains("."))) {
                    text = text + key;
                }
                activity.enteredText = text;
                activity.checkerInput.setText(text);
                return;
            }
            default:
                return;
        }
    }
}
