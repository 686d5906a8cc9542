// Stand-in: the emulator's MIDI sound-font manager; c(...) records the arguments it is handed.
package com.winlator.midi;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class MidiManager {
    /** The arguments of the last c(...) call. */
    public static Object[] lastCall;

    /** Told when a sound font has been installed. */
    public interface OnSoundFontInstalledCallback {
    }

    public static void c(Context context, Uri uri, File file, OnSoundFontInstalledCallback callback) {
        lastCall = new Object[]{context, uri, file, callback};
    }
}
