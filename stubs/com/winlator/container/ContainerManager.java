// Replacement: the emulator's container list, containers on disk at filesDir/imagefs/home/xuser-N.
package com.winlator.container;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.winlator.core.Callback;
import com.winlator.core.FileUtils;
import com.winlator.core.TarCompressorUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import unnamed.PluginCallTask;

public class ContainerManager {
    private final Context context;
    private final File homeDir;

    public ContainerManager(Context context) {
        this.context = context;
        this.homeDir = new File(new File(context.getFilesDir(), "imagefs"), "home");
    }

    /** The containers whose xuser-N directory holds a readable .container file. */
    public ArrayList<Container> getContainers() {
        ArrayList<Container> containers = new ArrayList<>();
        File[] dirs = homeDir.listFiles();
        if (dirs == null) return containers;
        for (File dir : dirs) {
            if (!dir.getName().matches("xuser-\\d+")) continue;
            try {
                String json = new String(Files.readAllBytes(new File(dir, ".container").toPath()), StandardCharsets.UTF_8);
                containers.add(new Container(Integer.parseInt(dir.getName().substring(6)), dir, new JSONObject(json)));
            } catch (IOException | JSONException ignored) {
            }
        }
        return containers;
    }

    /** Creates a container from the data on a background thread; the callback runs on the main thread. */
    public void createContainerAsync(JSONObject data, Callback<Container> callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new PluginCallTask(this, data, handler, callback, 1)).start();
    }

    /**
     * Creates container max-id+1 from the kernel package's container_pattern.tzst and the data, and
     * posts it (null on failure) to the callback through the handler.
     */
    public static void b(ContainerManager manager, JSONObject data, Handler handler, Callback<Container> callback) {
        int id = 1;
        for (Container c : manager.getContainers()) id = Math.max(id, c.id + 1);
        File dir = new File(manager.homeDir, "xuser-" + id);
        Container container = null;
        dir.mkdirs();
        if (TarCompressorUtils.extract(TarCompressorUtils.Type.ZSTD, manager.context, "container_pattern.tzst", dir)) {
            container = new Container(id, dir, data);
            container.saveData();
        } else {
            FileUtils.delete(dir);
        }
        Container created = container;
        handler.post(() -> callback.call(created));
    }
}
