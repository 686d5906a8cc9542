// Replacement: the emulator's container, a numbered directory holding its settings as .container JSON.
package com.winlator.container;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Container {
    public final int id;
    private final File rootDir;
    private final JSONObject data;

    public Container(int id, File rootDir, JSONObject data) {
        this.id = id;
        this.rootDir = rootDir;
        this.data = data;
    }

    public File getRootDir() {
        return rootDir;
    }

    public String getDrives() {
        return data.optString("drives", null);
    }

    public void setDrives(String drives) {
        put("drives", drives);
    }

    public String getDXWrapper() {
        return data.optString("dxwrapper", null);
    }

    public void setDXWrapper(String dxwrapper) {
        put("dxwrapper", dxwrapper);
    }

    private void put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Writes the settings to rootDir/.container. */
    public void saveData() {
        put("id", id);
        try {
            Files.write(new File(rootDir, ".container").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
