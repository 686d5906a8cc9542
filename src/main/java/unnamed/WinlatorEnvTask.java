package unnamed;

import android.app.Activity;

/**
 * Runs off the UI thread: kind 0 installs the emulator environment and answers true, kind 1
 * deletes it and answers the freed bytes. Failures answer error "winlator". Replies on the UI thread.
 */
public final class WinlatorEnvTask implements Runnable {
    public final Activity host;
    public final ResultWrapper reply;
    public final int kind;

    public WinlatorEnvTask(Activity host, ResultWrapper reply, int kind) {
        this.host = host;
        this.reply = reply;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            Object value;
            if (kind == 0) {
                EnvInstaller.ensureInstalled(host);
                value = true;
            } else {
                value = EnvInstaller.deleteEnv(host);
            }
            host.runOnUiThread(() -> reply.success(value));
        } catch (Throwable t) {
            String msg = t.getMessage() != null ? t.getMessage() : t.getClass().getSimpleName();
            host.runOnUiThread(() -> reply.error("winlator", msg, null));
        }
    }
}
