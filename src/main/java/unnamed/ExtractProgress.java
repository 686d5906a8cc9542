/*
 * Turns extracted byte counts into the final 35 points of a dialog's percent scale, adding each
 * file's size to an AtomicLong the caller supplies.
 */
package unnamed;

import android.app.Activity;

import com.winlator.core.DownloadProgressDialog;
import com.winlator.core.TarCompressorUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

/** Adds up the extracted bytes and posts 65..100 % of the estimated total (kind 0 file, 1 APK asset). */
public final class ExtractProgress implements TarCompressorUtils.ExtractListener {
    private final AtomicLong done;
    private final float total;
    private final Activity activity;
    private final DownloadProgressDialog dialog;
    public final int kind;
    private int lastPercent = -1;

    public ExtractProgress(AtomicLong done, float total, Activity activity, DownloadProgressDialog dialog, int kind) {
        this.done = done;
        this.total = total;
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onExtractFile(File file, long size) {
        long bytes = done.addAndGet(size);
        // A zero or negative estimate still counts bytes but posts nothing, which avoids dividing
        // by it.
        if (total <= 0) return;
        // For example, total 1000 and bytes 500 give 65 + 17 = 82.
        int percent = ImageFsSetup.clamp(65 + (int) (bytes * 35 / total), 100);
        // Posting only on a change keeps per-file calls from flooding the UI thread; lastPercent
        // starting at -1 lets the first percent through.
        if (percent != lastPercent) {
            lastPercent = percent;
            activity.runOnUiThread(new ProgressUpdate(dialog, percent, 0));
        }
    }
}
