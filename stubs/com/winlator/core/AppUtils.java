// Stand-in: the emulator's app utilities, a host program. updateInputMethod toggles the soft keyboard
// through the input method manager.
package com.winlator.core;

import android.view.inputmethod.InputMethodManager;

public final class AppUtils {
    private AppUtils() {
    }

    public static void updateInputMethod(InputMethodManager imm) {
        imm.toggleSoftInput(0, 0);
    }
}
