/*
 * Handles the two buttons of the compatibility warning by a selector fixed at construction.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bratelix.tavifom.DeviceCompatibilityActivity;
import com.bratelix.tavifom.MainActivity;

/** The buttons of the compatibility warning: 0 closes, 1 continues anyway and remembers the risk for this build. */
public final class DialogClickListener implements View.OnClickListener {

    private final DeviceCompatibilityActivity owner;
    private final int selector;

    public DialogClickListener(DeviceCompatibilityActivity owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public void onClick(View view) {
        switch (selector) {
            case 0:
                owner.finish();
                break;
            case 1:
                // The stored value is the signature of the running build, so any build with a
                // different signature does not match it.
                owner.getSharedPreferences("device_compatibility_gate", Context.MODE_PRIVATE).edit()
                        .putString("accepted_risk_signature", ConfigProvider.currentSignature())
                        .apply();
                // MainActivity is started and the warning activity finishes, so Back does not
                // return to the warning.
                owner.startActivity(new Intent(owner, MainActivity.class));
                owner.finish();
                break;
            default:
                break;
        }
    }
}
