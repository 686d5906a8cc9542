// Stand-in: the emulator's input-controls settings page; w(...) and n(...) record the arguments
// they are handed.
package com.winlator;

import android.widget.Spinner;

import java.util.ArrayList;

public class InputControlsFragment {
    /** The arguments of the last w(...) or n(...) call. */
    public static Object[] lastCall;

    public static void w(InputControlsFragment fragment, Spinner spinner, String[] names, ArrayList items) {
        lastCall = new Object[]{fragment, spinner, names, items};
    }

    public static void n(Spinner spinner, InputControlsFragment fragment, MainActivity activity, String name) {
        lastCall = new Object[]{spinner, fragment, activity, name};
    }
}
