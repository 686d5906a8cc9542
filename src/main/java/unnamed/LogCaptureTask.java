/*
 * Builds one text file in the log folder, beginning with the reason, and reports its path or the
 * failure through reply.
 */
package unnamed;

import android.app.Activity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Runs off the UI thread: kind 0 captures the reason and the main log's tail to a capture file,
 * kind 1 gathers every log file into an export file. Answers the file's path, or error "log", on
 * the UI thread.
 */
public final class LogCaptureTask implements Runnable {
    public final Activity host;
    public final String reason;
    public final ResultWrapper reply;
    public final int kind;

    public LogCaptureTask(Activity host, String reason, ResultWrapper reply, int kind) {
        this.host = host;
        this.reason = reason;
        this.reply = reply;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            // Milliseconds in the stamp keep apart files made within the same second.
            String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
            StringBuilder text = new StringBuilder("reason: ").append(reason).append('\n');
            File out;
            if (kind == 0) {
                out = new File(LogFiles.dir, "capture-" + stamp + ".txt");
                // An empty name reads the main log, and 200_000 keeps only its last 200000 bytes.
                text.append(LogFiles.read(200_000, ""));
            } else {
                out = new File(LogFiles.dir, "export-" + stamp + ".txt");
                text.append(LogFiles.status(host)).append('\n');
                for (File f : LogFiles.listFiles()) {
                    // Earlier exports are left out, so an export never copies a previous export;
                    // capture files are still included.
                    if (f.getName().startsWith("export-")) continue;
                    text.append("===== ").append(f.getName()).append(" =====\n").append(LogFiles.read(Integer.MAX_VALUE, f.getName())).append('\n');
                }
            }
            Files.write(out.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
            // The new file's name goes into the main log, so a later export records this capture
            // or export.
            LogFiles.append("log", (kind == 0 ? "抓取日志：" : "导出日志：") + out.getName());
            // The reply is always sent on the host's UI thread, both here and in the catch block.
            host.runOnUiThread(() -> reply.success(out.getAbsolutePath()));
        } catch (Throwable t) {
            // A null message falls back to the exception's class name, so the error reply always
            // carries some text.
            String msg = t.getMessage() != null ? t.getMessage() : t.getClass().getSimpleName();
            host.runOnUiThread(() -> reply.error("log", msg, null));
        }
    }
}
