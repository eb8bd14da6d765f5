// Stand-in for AndroidX's SoftwareKeyboardControllerCompat, under the name that VenturiActivity uses.
package unnamed;

import android.view.View;

public class DecorViewHolder extends DecorViewWrapper {

    public DecorViewHolder(View view) {
        super(view);
    }
}
