// Replacement: the emulator's tar.xz / tar.zst extractor, handing on to commons-compress (xz from
// org.tukaani, zstd from zstd-jni).
package com.winlator.core;

import android.content.Context;
import android.util.Log;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorInputStream;
import org.apache.commons.compress.compressors.zstandard.ZstdCompressorInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public final class TarCompressorUtils {
    public enum Type { XZ, ZSTD }

    /** Told of each extracted entry with its size in bytes. */
    public interface ExtractListener {
        void onExtractFile(File file, long size);
    }

    private TarCompressorUtils() {
    }

    public static boolean extract(Type type, File source, File destination, ExtractListener listener) {
        try {
            return extract(type, new FileInputStream(source), destination, listener);
        } catch (IOException e) {
            return false;
        }
    }

    /** Extracts the kernel package's file of that name when there is one, else the APK asset. */
    public static boolean extract(Type type, Context context, String assetName, File destination, ExtractListener listener) {
        try {
            File file = KernelAssets.file(context, assetName);
            InputStream in = file != null ? new FileInputStream(file) : context.getAssets().open(assetName);
            return extract(type, in, destination, listener);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean extract(Type type, Context context, String assetName, File destination) {
        return extract(type, context, assetName, destination, null);
    }

    private static boolean extract(Type type, InputStream source, File destination, ExtractListener listener) {
        try (InputStream buffered = new BufferedInputStream(source, 65536);
             InputStream in = type == Type.XZ ? new XZCompressorInputStream(buffered) : new ZstdCompressorInputStream(buffered);
             TarArchiveInputStream tar = new TarArchiveInputStream(in)) {
            TarArchiveEntry entry;
            while ((entry = tar.getNextEntry()) != null) {
                File file = new File(destination, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                FileUtils.delete(file);
                if (entry.isSymbolicLink()) {
                    Files.createSymbolicLink(file.toPath(), Paths.get(entry.getLinkName()));
                } else if (entry.isLink()) {
                    Files.copy(new File(destination, entry.getLinkName()).toPath(), file.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
                } else {
                    Files.copy(tar, file.toPath());
                    FileUtils.chmod(file, entry.getMode() & 0777);
                }
                if (listener != null) listener.onExtractFile(file, entry.getSize());
            }
            return true;
        } catch (IOException | RuntimeException e) {
            Log.w("TarCompressorUtils", "extract to " + destination, e);
            return false;
        }
    }
}
