package unnamed;

import android.app.Activity;
import android.content.Intent;

/** Opens the emulator's settings UI on a menu item, then answers true on the UI thread. */
public final class OpenMenuTask implements Runnable {
    public final Activity host;
    public final int menuId;
    public final ResultWrapper reply;
    public final int kind;

    public OpenMenuTask(Activity host, int menuId, ResultWrapper reply, int kind) {
        this.host = host;
        this.menuId = menuId;
        this.reply = reply;
        this.kind = kind;
    }

    @Override
    public void run() {
        host.startActivity(new Intent(host, com.winlator.MainActivity.class).putExtra("selected_menu_item_id", menuId));
        host.runOnUiThread(new ResultRunnable(reply, 1));
    }
}
