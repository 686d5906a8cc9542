/*
 * Packs both relaunch steps into one Runnable class chosen by kind: kind 1 writes the token into
 * the callbacks, and any other kind unregisters the callbacks from the application.
 */
package unnamed;

import android.app.Application;

/** Main-thread steps of an activity relaunch: 1 hands the token to the callbacks, 2 unregisters them. */
public final class CallbackRunnable implements Runnable {
    private final Application application;
    private final LifecycleCallbacks callbacks;
    private final Object token;
    private final int kind;

    /**
     * Leaves application null, so it pairs with kind 1, which reads only token.
     */
    public CallbackRunnable(LifecycleCallbacks callbacks, Object token, int kind, boolean unused) {
        this.application = null;
        this.callbacks = callbacks;
        this.token = token;
        this.kind = kind;
    }

    /**
     * Leaves token null, so it pairs with a kind other than 1, which unregisters.
     */
    public CallbackRunnable(Application application, LifecycleCallbacks callbacks, int kind, boolean unused) {
        this.application = application;
        this.callbacks = callbacks;
        this.token = null;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any kind except 1 takes the unregister branch.
        if (kind == 1) {
            callbacks.token = token;
        } else {
            application.unregisterActivityLifecycleCallbacks(callbacks);
        }
    }
}
