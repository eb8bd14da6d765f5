package unnamed;

import android.view.View;

import com.bratelix.tavifom.DigitalCaliperActivity;

/** A key of a reading checker's keypad: "C" clears the entry, any other key is appended. */
public final class KeyClickListener implements View.OnClickListener {
    private final Object owner;
    private final String key;
    private final int selector;

    public KeyClickListener(Object owner, String key, int selector) {
        this.owner = owner;
        this.key = key;
        this.selector = selector;
    }

    @Override
    public void onClick(View v) {
        switch (selector) {
            case 2: {
                DigitalCaliperActivity activity = (DigitalCaliperActivity) owner;
                activity.enteredText = "C".equals(key) ? "" : activity.enteredText + key;
                activity.checkerInput.setText(activity.enteredText);
                break;
            }
        }
    }
}
