package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Watches one activity while it is relaunched: the last lifecycle event it went through. */
public final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private Activity activity;
    /** The relaunched activity's token, set on the main thread once the relaunch is under way. */
    public Object token;
    /** The watched activity's last event ("created" ... "destroyed"), or null. */
    public String lastEvent;

    public LifecycleCallbacks(Activity activity) {
        this.activity = activity;
    }

    private void note(Activity a, String event) {
        if (a == activity) {
            lastEvent = event;
        }
    }

    @Override
    public void onActivityCreated(Activity a, Bundle state) {
        note(a, "created");
    }

    @Override
    public void onActivityStarted(Activity a) {
        note(a, "started");
    }

    @Override
    public void onActivityResumed(Activity a) {
        note(a, "resumed");
    }

    @Override
    public void onActivityPaused(Activity a) {
        note(a, "paused");
    }

    @Override
    public void onActivityStopped(Activity a) {
        note(a, "stopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle state) {
        note(a, "saved");
    }

    /** Drops the destroyed activity, so it is not held past its life. */
    @Override
    public void onActivityDestroyed(Activity a) {
        note(a, "destroyed");
        if (a == activity) {
            activity = null;
        }
    }
}
