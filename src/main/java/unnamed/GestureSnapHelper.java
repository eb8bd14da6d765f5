package unnamed;

import android.view.HapticFeedbackConstants;
import android.view.View;

// Haptic ticks for a drawn instrument.
public final class GestureSnapHelper {
    private final View view;

    public GestureSnapHelper(View view) {
        this.view = view;
    }

    // A bar or block has snapped into place.
    public void onSnap() {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
}
