/*
 * Robolectric tests of MainActivity's method channels. Each test builds a fresh activity and
 * invokes methods through its engine as Dart would. The tests check the answers, the files written
 * under the app's files directory and the activities started. Because the call helper waits by
 * idling the main looper, handlers that answer from another thread are covered too. The cases are
 * logging, capture and export, unknown methods and bad arguments, overlay permission and external
 * links, environment install and removal, and game launch.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.narvyn.narvyn.MainActivity;
import com.winlator.XServerDisplayActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppChannelsTest {
    static final String LOG = MainActivity.LOG_CHANNEL, GUARD = MainActivity.GUARD_CHANNEL;
    MainActivity a;

    @Before
    public void setUp() {
        // The running flag is static, so it is reset here or one test's state would carry into the
        // next.
        EnvInstaller.running = false;
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Calls as Dart does; answers {"ok" or error code or "none", value or message, thread}. */
    static Object[] call(MainActivity act, String channel, String method, Object... kv) throws Exception {
        Map<String, Object> args = new HashMap<>();
        // Arguments are alternating key and value pairs, so ("tag", "t", "msg", "hi") gives
        // {tag=t, msg=hi}; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) args.put((String) kv[i], kv[i + 1]);
        Object[][] got = new Object[1][];
        act.engine.invokeMethod(channel, new MethodCall(method, args), new MethodReply() {
            // Success also records the replying thread, which captureAndExport compares with the
            // test thread.
            public void success(Object r) { got[0] = new Object[]{"ok", r, Thread.currentThread()}; }
            public void error(String c, String m, Object d) { got[0] = new Object[]{c, m}; }
            public void notImplemented() { got[0] = new Object[]{"none"}; }
        });
        // Polls up to 4000 times with 5 ms sleeps, about 20 s plus idling time; with no answer it
        // returns null, and a caller's r[0] then throws.
        for (int i = 0; got[0] == null && i < 4000; i++, Thread.sleep(5)) {
            ShadowLooper.idleMainLooper();
        }
        return got[0];
    }

    Object ok(String channel, String method, Object... kv) throws Exception {
        Object[] r = call(a, channel, method, kv);
        // Fails unless the call succeeded, then returns only the value.
        assertEquals("ok", r[0]);
        return r[1];
    }

    Intent next() {
        // Each call consumes one started intent; null means none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(Object path) throws Exception {
        // The file's bytes are decoded as UTF-8.
        return new String(Files.readAllBytes(new File((String) path).toPath()), "UTF-8");
    }

    void installEnv() throws Exception {
        // Lays out a minimal environment: a kernel ready marker, an image version file holding
        // "11", a box64 file and a container file holding {}, each with its parent directories.
        for (String f : new String[]{"winlator_kernel/kernel-1.ready", "imagefs/.img_version", "imagefs/usr/local/bin/box64", "imagefs/home/xuser-1/.container"}) {
            File file = new File(a.getFilesDir(), f);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), (f.endsWith("version") ? "11" : f.endsWith("container") ? "{}" : "x").getBytes());
        }
    }

    @Test
    public void logChannel() throws Exception {
        String dir = new File(a.getFilesDir(), "logs").getPath();
        assertEquals(dir, ok(LOG, "logDir"));
        ok(LOG, "write", "tag", "t", "msg", "hello");
        // The default read returns the whole log, whose last line ends in " [t] hello" after a
        // prefix this test does not fix.
        assertTrue(((String) ok(LOG, "read")).endsWith(" [t] hello\n"));
        // maxBytes 6 keeps only the last 6 bytes of the log, exactly "hello\n".
        assertEquals("hello\n", ok(LOG, "read", "maxBytes", 6));
        // Reading by name reaches session.json, which holds a "started" field.
        assertTrue(((String) ok(LOG, "read", "name", "session.json")).contains("\"started\""));
        JSONObject first = new JSONArray((String) ok(LOG, "files")).getJSONObject(0);
        assertEquals("narvyn.log", first.getString("name"));
        assertEquals(new File(dir, "narvyn.log").length(), first.getLong("bytes"));
        assertEquals(2, new JSONObject((String) ok(LOG, "status")).getInt("files"));
        JSONObject pre = new JSONObject((String) ok(LOG, "preflight"));
        // With nothing installed, neither the kernel nor the image file system is reported ready.
        assertFalse(pre.getBoolean("kernelReady") || pre.getBoolean("imageFsValid"));
        assertEquals(true, ok(LOG, "clear"));
        // Clearing answers true and leaves session.json as the only file in the directory.
        assertArrayEquals(new String[]{"session.json"}, new File(dir).list());
    }

    @Test
    public void captureAndExport() throws Exception {
        ok(LOG, "write", "msg", "before capture");
        Object[] r = call(a, LOG, "capture", "reason", "why");
        // The capture answer arrives on the test's own thread, the thread that idleMainLooper runs
        // posted work on.
        assertSame(Thread.currentThread(), r[2]);
        String capture = text(r[1]);
        // The capture file starts with the reason line and includes log lines written before it.
        assertTrue(capture.startsWith("reason: why\n") && capture.contains("before capture"));
        String export = text(ok(LOG, "export"));
        // The export marks each file it includes with a "=====" header line.
        assertTrue(export.contains("===== narvyn.log") && export.contains("===== session.json"));
    }

    @Test
    public void unknownAndFailingCalls() throws Exception {
        // Unknown methods on both the log channel and the app channel answer notImplemented.
        assertEquals("none", call(a, LOG, "nothing")[0]);
        assertEquals("none", call(a, MainActivity.APP_CHANNEL, "anything")[0]);
        // A String where an int is expected fails the cast, and the handler answers with error
        // code log and the exception's message.
        Object[] r = call(a, LOG, "read", "maxBytes", "10");
        assertTrue(r[0].equals("log") && ((String) r[1]).contains("cannot be cast"));
    }

    @Test
    public void permissionAndLinks() throws Exception {
        assertEquals(false, ok(GUARD, "hasPermission"));
        // The permission answer follows the shadowed overlay setting.
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(true, ok(GUARD, "hasPermission"));
        assertEquals(true, ok(GUARD, "openPermissionSettings"));
        Intent settings = next();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings intent targets this app's own package.
        assertEquals("package:com.narvyn.narvyn", settings.getDataString());
        String url = "https://example.com/a";
        assertEquals(true, ok(GUARD, "openExternal", "url", url));
        assertEquals(url, next().getDataString());
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // openExternal then answers false.
        shadowOf(a.getApplication()).checkActivities(true);
        assertEquals(false, ok(GUARD, "openExternal", "url", url));
    }

    @Test
    public void environmentAndSettingsUi() throws Exception {
        // Each asset is listed by name together with its URL list from EnvInstaller.
        assertEquals(List.of(Map.of("name", "winlator-kernel-1.zip", "urls", EnvInstaller.KERNEL_URLS),
                Map.of("name", "imagefs.txz", "urls", EnvInstaller.IMAGEFS_URLS)), ok(GUARD, "envAssets"));
        assertEquals(false, ok(GUARD, "winlatorEnvReady"));
        installEnv();
        assertEquals(true, ok(GUARD, "winlatorEnsureEnv"));
        assertEquals(true, ok(GUARD, "winlatorEnvReady"));
        // Deleting answers the freed byte count as a Long; it is positive because the marker files
        // hold bytes.
        assertTrue((Long) ok(GUARD, "winlatorDeleteEnv") > 0);
        assertEquals(false, ok(GUARD, "winlatorEnvReady"));
        // The menu id passed in comes back as the started activity's selected_menu_item_id extra.
        assertEquals(true, ok(GUARD, "openWinlatorUi", "menuId", 3));
        Intent started = next();
        assertEquals(com.winlator.MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("selected_menu_item_id", 0));
    }

    @Test
    public void launchWinlator() throws Exception {
        // An empty exe is refused with its own message even before any environment is installed.
        assertArrayEquals(new Object[]{"winlator", "缺少游戏主程序路径"}, call(a, GUARD, "launchWinlator", "exe", ""));
        installEnv();
        // A path outside the allowed storage locations is refused.
        Object[] outside = call(a, GUARD, "launchWinlator", "exe", "/data/elsewhere/a.exe");
        assertEquals(List.of("winlator", "游戏必须位于手机存储或应用目录内"), List.of(outside));
        String exe = new File(a.getFilesDir(), "games/a.exe").getPath();
        // A game under the app's files directory launches the display activity for container 1
        // with a shortcut file.
        assertEquals(true, ok(GUARD, "launchWinlator", "exe", exe, "name", "A"));
        Intent started = next();
        assertEquals(XServerDisplayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("container_id", 0));
        // The Java literal doubles each backslash, so the file itself holds Exec=wine
        // E:\\games\\a.exe, with the files directory mapped to drive E:.
        assertTrue(text(started.getStringExtra("shortcut_path")).contains("Exec=wine E:\\\\games\\\\a.exe\n"));
        // A repeat launch of the same game still answers true but starts no activity.
        assertEquals(true, ok(GUARD, "launchWinlator", "exe", exe));
        assertNull(next());
    }
}
