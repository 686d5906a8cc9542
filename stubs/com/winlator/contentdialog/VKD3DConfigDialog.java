// Stand-in: the emulator's VKD3D settings dialog; f(...) records the arguments it is handed.
package com.winlator.contentdialog;

import android.view.View;
import android.widget.Spinner;

import com.winlator.core.KeyValueSet;

public class VKD3DConfigDialog {
    /** The arguments of the last f(...) call. */
    public static Object[] lastCall;

    public static void f(KeyValueSet config, Spinner first, Spinner second, View view) {
        lastCall = new Object[]{config, first, second, view};
    }
}
