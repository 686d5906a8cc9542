// Stand-in: the emulator's download progress dialog, here a plain dialog with a title and a progress bar.
package com.winlator.core;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

public class DownloadProgressDialog {
    private final Activity activity;
    private Dialog dialog;
    private ProgressBar bar;

    public DownloadProgressDialog(Activity activity) {
        this.activity = activity;
    }

    /** Shows the dialog at 0 %; call on the UI thread. */
    public void show(String title) {
        if (dialog != null) return;
        bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        dialog = new Dialog(activity);
        dialog.setTitle(title);
        dialog.setCancelable(false);
        dialog.setContentView(bar);
        dialog.show();
    }

    public void setProgress(int percent) {
        if (bar != null) bar.setProgress(percent);
    }

    public void close() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
