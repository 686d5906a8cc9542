package com.winlator.core;

import android.content.Context;

import java.io.File;

/** The unpacked emulator kernel package under filesDir/winlator_kernel. */
public final class KernelAssets {
    private KernelAssets() {
    }

    /** The package's file of that name, or null when it is not there. */
    public static File file(Context context, String name) {
        File file = new File(new File(context.getFilesDir(), "winlator_kernel"), name);
        return file.isFile() ? file : null;
    }

    /** True once the package is fully unpacked (its ready marker is written last). */
    public static boolean ready(Context context) {
        return new File(new File(context.getFilesDir(), "winlator_kernel"), "kernel-1.ready").isFile();
    }
}
