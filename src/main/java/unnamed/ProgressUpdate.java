package unnamed;

import com.winlator.core.DownloadProgressDialog;

/** Sets the dialog's percent; run on the UI thread. Kind names the step: 1/2 rootfs download, 5 kernel, 0 extract. */
public final class ProgressUpdate implements Runnable {
    private final DownloadProgressDialog dialog;
    private final int percent;
    public final int kind;

    public ProgressUpdate(DownloadProgressDialog dialog, int percent, int kind) {
        this.dialog = dialog;
        this.percent = percent;
        this.kind = kind;
    }

    @Override
    public void run() {
        dialog.setProgress(percent);
    }
}
