package unnamed;

import android.os.Handler;
import android.os.Looper;

/** The handler of the thread audio callbacks run on. */
public final class AudioHandler extends Handler {
    public AudioHandler(Looper looper) {
        super(looper);
    }
}
