package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.concurrent.Executor;

/** Loads the emoji font's metadata (TaskRunnable 26) for the callback set by load(). */
public final class FontRequestTask {
    public final Object lock = new Object();
    public MetadataLoaderCallback callback;
    public final Context context;
    private final Uri fontUri;

    public FontRequestTask(Context context, Uri fontUri) {
        this.context = context;
        this.fontUri = fontUri;
    }

    public void load(MetadataLoaderCallback callback, Executor executor) {
        synchronized (lock) {
            this.callback = callback;
        }
        executor.execute(new TaskRunnable(26, this));
    }

    /** The font file: result 0 when it is there, 1 when not. */
    public FontFetchResult fetchFonts() {
        return new FontFetchResult(fontUri, new File(fontUri.getPath()).isFile() ? 0 : 1);
    }

    /** Drops the callback, so the outcome is reported once. */
    public void cleanup() {
        synchronized (lock) {
            callback = null;
        }
    }
}
