// Stand-in: the emulator's settings UI, opened on the menu item named by the
// "selected_menu_item_id" extra.
package com.winlator;

import android.app.Activity;

public class MainActivity extends Activity {
}
