// Stand-in for Compose's Composer: one composition, slots kept in call order, no recomposition.
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ComposeRecorder {

    private final Context context;
    private final ViewGroup root;
    private final List<Object> slots = new ArrayList<>();
    private final List<ScopeUpdate> scopes = new ArrayList<>();
    private int cursor;
    private int depth;

    public ComposeRecorder(Context context, ViewGroup root) {
        this.context = context;
        this.root = root;
    }

    /** The view group that the screen bodies put their views in. */
    public ViewGroup getRoot() {
        return root;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The key is ignored; Compose uses group keys to match slots across recompositions.
     */
    public void startRestartGroup(int key) {
        depth++;
    }

    /** Ends a restartable group; its scope can hold the block that would restart it. */
    public ScopeUpdate endRestartGroup() {
        depth--;
        ScopeUpdate scope = new ScopeUpdate();
        scopes.add(scope);
        return scope;
    }

    public void startReplaceGroup(int key) {
        depth++;
    }

    public void endGroup(boolean unused) {
        depth--;
    }

    /** Records the value in the next slot; true when it differs from what the slot held. */
    public boolean changed(Object value) {
        Object previous = next();
        set(value);
        return previous == ComposerDefaults.EMPTY || !Objects.equals(previous, value);
    }

    /** As {@link #changed}, by identity. */
    public boolean changedInstance(Object value) {
        Object previous = next();
        set(value);
        return previous != value;
    }

    /** A group runs when its parameters changed or when it is forced (flag bit 0). */
    public boolean shouldExecute(int forceFlags, boolean parametersChanged) {
        return parametersChanged || (forceFlags & 1) != 0;
    }

    /**
     * Does nothing here, whereas Compose's skipToGroupEnd moves past the group's stored slots.
     */
    public void skipToGroupEnd() {
    }

    /** The value remembered in the next slot, or {@link ComposerDefaults#EMPTY} the first time. */
    public Object rememberedValue() {
        return next();
    }

    /** Stores the value in the slot that {@link #rememberedValue} just read. */
    public void updateRememberedValue(Object value) {
        set(value);
    }

    private Object next() {
        if (cursor == slots.size()) slots.add(ComposerDefaults.EMPTY);
        return slots.get(cursor++);
    }

    private void set(Object value) {
        slots.set(cursor - 1, value);
    }
}
