// Stand-in: the emulator's own rootfs installer; d(...) records the arguments it is handed.
package com.winlator.xenvironment;

import android.app.Activity;

import com.winlator.core.DownloadProgressDialog;

import java.io.File;

public class ImageFsInstaller {
    /** The arguments of the last d(...) call. */
    public static Object[] lastCall;

    public static void d(File file, Activity activity, DownloadProgressDialog dialog, ImageFs imageFs) {
        lastCall = new Object[]{file, activity, dialog, imageFs};
    }
}
