package unnamed;

import android.app.Activity;

/** The activity whose options menu is rebuilt when the menu's items change. */
public final class MenuHost {
    private final Activity activity;

    public MenuHost(Activity activity) {
        this.activity = activity;
    }

    public void invalidateMenu() {
        activity.invalidateOptionsMenu();
    }
}
