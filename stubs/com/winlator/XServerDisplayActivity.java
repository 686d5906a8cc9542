// Stand-in: the emulator's X server display screen. Launches start it with container_id and
// shortcut_path; o(...) records the arguments it is handed.
package com.winlator;

import android.app.Activity;

import java.io.File;

public class XServerDisplayActivity extends Activity {
    /** The arguments of the last o(...) call. */
    public static Object[] lastCall;

    public static void o(XServerDisplayActivity activity, File first, File second, Integer value) {
        lastCall = new Object[]{activity, first, second, value};
    }
}
