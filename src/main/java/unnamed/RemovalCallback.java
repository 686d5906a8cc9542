package unnamed;

import android.util.Log;

/** Takes the outcome of telling Dart that an instance was removed. */
public final class RemovalCallback {
    public final long identifier;

    public RemovalCallback(long identifier) {
        this.identifier = identifier;
    }

    /** A failure is only logged: the native instance is gone either way. */
    public void onResult(PigeonError error) {
        if (error != null) {
            Log.e("InstanceManager", "Failed to remove Dart strong reference with identifier: " + identifier, error);
        }
    }
}
