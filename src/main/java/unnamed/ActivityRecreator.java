package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * What recreating an activity through its activity thread needs, looked up reflectively once;
 * each is null where the platform lacks it.
 */
public final class ActivityRecreator {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** ActivityThread.requestRelaunchActivity, the relaunch used on API 26 and 27. */
    public static final Method method;
    public static final Field tokenField = field(Activity.class, "mToken");
    public static final Field mainThreadField = field(Activity.class, "mMainThread");
    /** ActivityThread's records of its client activities. */
    public static final Field activityClientField;
    /** The process's current activity thread. */
    public static final Field activityThreadField;

    static {
        Class<?> thread = null;
        Method relaunch = null;
        try {
            thread = Class.forName("android.app.ActivityThread");
            relaunch = thread.getDeclaredMethod("requestRelaunchActivity", IBinder.class, List.class,
                    List.class, int.class, boolean.class, Configuration.class, Configuration.class,
                    boolean.class, boolean.class);
            relaunch.setAccessible(true);
        } catch (Throwable t) {
            relaunch = null;
        }
        method = relaunch;
        activityClientField = field(thread, "mActivities");
        activityThreadField = field(thread, "sCurrentActivityThread");
    }

    private ActivityRecreator() {
    }

    private static Field field(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Throwable t) {
            return null;
        }
    }
}
