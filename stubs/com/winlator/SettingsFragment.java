// Stand-in: the emulator's settings screen; its static entry points record the call and answer it.
package com.winlator;

import android.content.Context;
import android.preference.PreferenceManager;

import com.winlator.core.Callback;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContainerConfig;

public class SettingsFragment {
    /** The calls made, e.g. "h wine-7" or "w name C:\game.exe". */
    public static final List<String> calls = new ArrayList<>();

    /** Puts the box64 version back to the one the kernel package ships. */
    public static void resetBox86_64Version(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("box64_version", "0.3.0").apply();
    }

    public static void h(ContainerConfig config, String name, Context context, Callback callback) {
        calls.add("h " + name);
        callback.call(config);
    }

    public static void w(String exePath, Context context, String name, Callback callback) {
        calls.add("w " + name + " " + exePath);
        callback.call(name);
    }
}
