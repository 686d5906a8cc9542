package com.winlator.core;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Reads and re-roots the program interpreter (PT_INTERP) of a 64-bit little-endian ELF binary. */
public final class GlibcInterp {
    private static final int PT_INTERP = 3;

    private GlibcInterp() {
    }

    /** {offset, size} of the PT_INTERP segment, or null when there is none or the file is no ELF64 LE. */
    private static long[] segment(RandomAccessFile f) throws IOException {
        byte[] header = new byte[64];
        if (f.read(header) != 64 || header[0] != 0x7f || header[1] != 'E' || header[2] != 'L' || header[3] != 'F'
                || header[4] != 2 || header[5] != 1) return null;
        ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        long phoff = h.getLong(0x20);
        int phentsize = h.getShort(0x36) & 0xffff;
        int phnum = h.getShort(0x38) & 0xffff;
        byte[] ph = new byte[56];
        for (int i = 0; i < phnum; i++) {
            f.seek(phoff + (long) i * phentsize);
            f.readFully(ph);
            ByteBuffer p = ByteBuffer.wrap(ph).order(ByteOrder.LITTLE_ENDIAN);
            if (p.getInt(0) == PT_INTERP) return new long[]{p.getLong(8), p.getLong(32)};
        }
        return null;
    }

    /** The interpreter path, or null when the binary has none or cannot be read. */
    public static String readInterp(File binary) {
        try (RandomAccessFile f = new RandomAccessFile(binary, "r")) {
            long[] seg = segment(f);
            if (seg == null) return null;
            byte[] buf = new byte[(int) seg[1]];
            f.seek(seg[0]);
            f.readFully(buf);
            int end = 0;
            while (end < buf.length && buf[end] != 0) end++;
            return new String(buf, 0, end, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Points the interpreter into rootDir when it points elsewhere: its path below the imagefs
     * directory it names (or its whole path) is placed under rootDir. Rewrites only when the new
     * path with its terminating zero fits in the segment; true when it rewrote.
     */
    public static boolean ensure(File binary, File rootDir) {
        String interp = readInterp(binary);
        if (interp == null) return false;
        String root = rootDir.getAbsolutePath() + "/";
        if (interp.startsWith(root)) return false;
        int at = interp.lastIndexOf("/imagefs/");
        String tail = at >= 0 ? interp.substring(at + "/imagefs/".length()) : interp.replaceFirst("^/+", "");
        byte[] path = (root + tail).getBytes(StandardCharsets.UTF_8);
        try (RandomAccessFile f = new RandomAccessFile(binary, "rw")) {
            long[] seg = segment(f);
            if (seg == null || path.length + 1 > seg[1]) return false;
            byte[] buf = new byte[(int) seg[1]];
            System.arraycopy(path, 0, buf, 0, path.length);
            f.seek(seg[0]);
            f.write(buf);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
