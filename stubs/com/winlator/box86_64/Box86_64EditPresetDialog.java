// Stand-in: the emulator's box64 preset editor; f(...) records the arguments it is handed.
package com.winlator.box86_64;

import android.content.Context;
import android.widget.EditText;

public class Box86_64EditPresetDialog {
    /** The arguments of the last f(...) call. */
    public static Object[] lastCall;

    public static void f(Box86_64EditPresetDialog dialog, EditText editText, String name, Context context) {
        lastCall = new Object[]{dialog, editText, name, context};
    }
}
