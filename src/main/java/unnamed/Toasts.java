package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short messages to the user from any thread. */
public final class Toasts {
    /** The app's context; MainActivity sets it. */
    public static volatile Context context;

    private Toasts() {
    }

    public static void toast(String message) {
        Context c = context;
        if (c == null) return;
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(c, message, Toast.LENGTH_LONG).show());
    }
}
