package unnamed;

import android.os.Handler;

/** Sends callbacks as messages to a target handler, in order, on its thread. */
public final class MessageDispatcher {
    private final Handler target;

    public MessageDispatcher(Handler target) {
        this.target = target;
    }

    /** Sends callback.what with arg1 = arg (-1 when there is none) and the callback as obj. */
    public void post(int arg, IntCallback callback) {
        target.obtainMessage(callback.what, arg, 0, callback).sendToTarget();
    }
}
