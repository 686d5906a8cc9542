// Replacement: the emulator's file helpers (delete, clear, chmod, asset size, symlink test) on java.nio.
package com.winlator.core;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

public final class FileUtils {
    private FileUtils() {
    }

    /** Deletes a file, a symlink (not what it points to) or a directory tree. */
    public static boolean delete(File file) {
        if (file.isDirectory() && !isSymlink(file)) clear(file);
        return file.delete();
    }

    /** Deletes what a directory holds, keeping the directory. */
    public static void clear(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) delete(child);
    }

    /** Sets the permission bits (e.g. 0771) of a file. */
    public static void chmod(File file, int mode) {
        Set<PosixFilePermission> perms = EnumSet.noneOf(PosixFilePermission.class);
        PosixFilePermission[] all = PosixFilePermission.values();
        for (int i = 0; i < all.length; i++) {
            if ((mode & (1 << (8 - i))) != 0) perms.add(all[i]);
        }
        try {
            Files.setPosixFilePermissions(file.toPath(), perms);
        } catch (IOException | UnsupportedOperationException ignored) {
        }
    }

    /** The byte length of an APK asset, 0 when it cannot be read. */
    public static long getSize(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            long size = 0;
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) >= 0) size += n;
            return size;
        } catch (IOException e) {
            return 0;
        }
    }

    public static boolean isSymlink(File file) {
        return Files.isSymbolicLink(file.toPath());
    }
}
