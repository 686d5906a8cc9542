// Replacement: the emulator's rootfs handle, the directory filesDir/imagefs with its version file.
package com.winlator.xenvironment;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ImageFs {
    private final File rootDir;

    private ImageFs(File rootDir) {
        this.rootDir = rootDir;
    }

    public static ImageFs find(Context context) {
        return new ImageFs(new File(context.getFilesDir(), "imagefs"));
    }

    public File getRootDir() {
        return rootDir;
    }

    private File versionFile() {
        return new File(rootDir, ".img_version");
    }

    /** True when the rootfs has been installed (its version file is written after the extract). */
    public boolean isValid() {
        return rootDir.isDirectory() && versionFile().isFile();
    }

    /** The installed version, 0 when none. */
    public int getVersion() {
        try {
            return Integer.parseInt(new String(Files.readAllBytes(versionFile().toPath()), StandardCharsets.UTF_8).trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }

    public void createImgVersionFile(int version) {
        rootDir.mkdirs();
        try {
            Files.write(versionFile().toPath(), String.valueOf(version).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }
}
