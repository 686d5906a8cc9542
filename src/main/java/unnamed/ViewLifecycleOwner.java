package unnamed;

import android.os.Bundle;

import java.util.HashMap;

/** The lifecycle owner of a fragment's view, with the controller of its saved state. */
public class ViewLifecycleOwner {
    public final SavedStateController savedStateController = new SavedStateController();

    /** Keeps each component's restored state, by key, until the component takes it. */
    public static final class SavedStateController {
        private final HashMap<String, Bundle> restored = new HashMap<>();

        /** Takes the components' states out of a saved registry state; null restores nothing. */
        public void restoreSavedState(Bundle state) {
            if (state == null) {
                return;
            }
            for (String key : state.keySet()) {
                restored.put(key, state.getBundle(key));
            }
        }

        /** Hands out a component's restored state once; null when there is none. */
        public Bundle consumeRestoredState(String key) {
            return restored.remove(key);
        }
    }
}
