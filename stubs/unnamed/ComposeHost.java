// Stand-in for androidx.activity.compose.setContent: hosts a composable body in a plain view group.
package unnamed;

import android.app.Activity;
import android.widget.FrameLayout;

public final class ComposeHost {

    private ComposeHost() {
    }

    /** Makes a FrameLayout the activity's content and runs the content once with a new recorder. */
    public static ComposeRecorder setContent(Activity activity, ComposeContent content) {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ComposeRecorder composer = new ComposeRecorder(activity, root);
        // Runs the body once; Compose's setContent recomposes whenever state changes.
        content.invoke(composer, 0);
        return composer;
    }
}
