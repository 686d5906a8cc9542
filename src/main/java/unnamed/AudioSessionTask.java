package unnamed;

import android.content.Context;

/** Generates an audio session id for a holder (TaskRunnable 21). */
public final class AudioSessionTask {
    public final AudioSessionHolder session;
    public final Context context;

    public AudioSessionTask(AudioSessionHolder session, Context context) {
        this.session = session;
        this.context = context;
    }
}
