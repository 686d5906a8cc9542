package unnamed;

import com.winlator.core.DownloadProgressDialog;

/** Shows (1 system files, 3 kernel) or closes (2, 4) the progress dialog; run on the UI thread. */
public final class DialogUpdate implements Runnable {
    private final DownloadProgressDialog dialog;
    private final int kind;

    public DialogUpdate(DownloadProgressDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) dialog.show("正在安装系统文件…");
        else if (kind == 3) dialog.show("正在下载模拟器内核…");
        else dialog.close();
    }
}
