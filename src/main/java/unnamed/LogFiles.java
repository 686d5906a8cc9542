package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.winlator.core.KernelAssets;
import com.winlator.xenvironment.ImageFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** The app's log folder: the main log (timestamped lines), capture and export files, session.json. */
public final class LogFiles {
    public static final String MAIN = "narvyn.log";
    public static volatile File dir;

    private LogFiles() {
    }

    /** Points the logs at a folder and writes its session.json (when the session started, on what). */
    public static void setDir(File folder) {
        folder.mkdirs();
        dir = folder;
        try {
            JSONObject session = new JSONObject().put("started", System.currentTimeMillis())
                    .put("sdk", Build.VERSION.SDK_INT).put("device", Build.MODEL);
            Files.write(new File(folder, "session.json").toPath(), session.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            android.util.Log.w("NarvynLog", "session.json", e);
        }
    }

    public static void write(String tag, String msg) {
        append(tag, msg);
    }

    public static void log(String tag, String msg) {
        append(tag, msg);
    }

    /** Appends "time [tag] msg" to the main log; does nothing before the folder is set. */
    public static synchronized void append(String tag, String msg) {
        File folder = dir;
        if (folder == null) return;
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " [" + tag + "] " + msg + "\n";
        try (FileOutputStream out = new FileOutputStream(new File(folder, MAIN), true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            android.util.Log.w("NarvynLog", "append", e);
        }
    }

    /** The last maxBytes bytes of the named file, or of the main log when name is empty; "" when absent. */
    public static String read(int maxBytes, String name) throws IOException {
        File file = new File(dir, name.isEmpty() ? MAIN : name);
        if (!file.isFile()) return "";
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long start = Math.max(0, in.length() - maxBytes);
            byte[] tail = new byte[(int) (in.length() - start)];
            in.seek(start);
            in.readFully(tail);
            return new String(tail, StandardCharsets.UTF_8);
        }
    }

    /** The files in the log folder, sorted by name. */
    public static List<File> listFiles() {
        File[] files = dir == null ? null : dir.listFiles(File::isFile);
        List<File> out = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
        out.sort(null);
        return out;
    }

    /** The log folder, its file count and total bytes. */
    public static JSONObject status(Context context) throws JSONException {
        long bytes = 0;
        List<File> files = listFiles();
        for (File f : files) bytes += f.length();
        return new JSONObject().put("dir", dir == null ? "" : dir.getAbsolutePath())
                .put("files", files.size()).put("bytes", bytes);
    }

    /** The checks a launch rests on: kernel package, rootfs, overlay permission, free space. */
    public static JSONObject preflight(Context context) throws JSONException {
        return new JSONObject().put("kernelReady", KernelAssets.ready(context))
                .put("imageFsValid", ImageFs.find(context).isValid())
                .put("overlay", Settings.canDrawOverlays(context))
                .put("freeBytes", context.getFilesDir().getUsableSpace());
    }
}
