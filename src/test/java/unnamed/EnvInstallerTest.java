/*
 * Exercises EnvInstaller against the activity's files dir. It builds kernel zips, tar.xz and
 * tar.zst archives, and a minimal ELF with a PT_INTERP segment in memory, places them where the
 * installer looks, and checks what ends up under imagefs and winlator_kernel. The install test
 * follows the needed order: a broken cached archive fails one call, the next call installs, a
 * third returns without touching anything, and deleteEnv removes all but home while reporting the
 * bytes freed. Other tests cover refused kernel zips, container choice and repair, dx wrapper
 * fallback, box64 interpreter patching, DOS paths, shortcut files and tmp clearing.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Environment;

import com.narvyn.narvyn.MainActivity;
import com.winlator.container.Container;
import com.winlator.core.GlibcInterp;
import com.winlator.core.KernelAssets;
import com.winlator.xenvironment.ImageFs;

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorOutputStream;
import org.apache.commons.compress.compressors.zstandard.ZstdCompressorOutputStream;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EnvInstallerTest {
    /**
     * Loader path inside an image; the upstream interpreter and the patched interpreter both end
     * with it.
     */
    private static final String LD = "/usr/lib/ld-linux-aarch64.so.1";
    /**
     * An interpreter rooted in another app's data dir, which installing or ensureBox64 is expected
     * to rewrite to this root plus LD.
     */
    private static final String UPSTREAM = "/data/data/com.upstream/files/imagefs" + LD;
    private Activity a;
    /**
     * Kernel assets unpack into kernel and the image into root, both under the files dir.
     */
    private File files, kernel, root;

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        files = a.getFilesDir();
        kernel = new File(files, "winlator_kernel");
        root = new File(files, "imagefs");
    }

    /** A tar.xz or tar.zst of name, content pairs (String or byte[]). */
    private static byte[] tar(boolean xz, Object... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream t = new TarArchiveOutputStream(
                xz ? new XZCompressorOutputStream(bytes) : new ZstdCompressorOutputStream(bytes))) {
            // Entries come as name and content pairs, so the index steps by two; an odd count
            // would index past the end.
            for (int i = 0; i < entries.length; i += 2) {
                Object v = entries[i + 1];
                byte[] d = v instanceof String ? ((String) v).getBytes(UTF_8) : (byte[]) v;
                TarArchiveEntry e = new TarArchiveEntry((String) entries[i]);
                e.setSize(d.length);
                // Every entry gets mode 0755, binaries and plain files alike.
                e.setMode(0755);
                t.putArchiveEntry(e);
                t.write(d);
                t.closeArchiveEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** An ELF64 LE header with one PT_INTERP segment of the given size holding interp. */
    private static byte[] elf(String interp, int size) {
        // The first 120 bytes hold the 64-byte ELF header and one 56-byte program header. The
        // interpreter string starts at 120, and the rest up to size stays zero.
        ByteBuffer b = ByteBuffer.allocate(120 + size).order(ByteOrder.LITTLE_ENDIAN);
        // ELF magic, then class 2 (64-bit), data 1 (little-endian) and version 1.
        b.put(new byte[]{0x7f, 'E', 'L', 'F', 2, 1, 1});
        // e_phoff at 0x20 is 64, e_phentsize at 0x36 is 56 and e_phnum at 0x38 is 1.
        b.putLong(0x20, 64).putShort(0x36, (short) 56).putShort(0x38, (short) 1);
        // The program header at 64 has p_type 3 (PT_INTERP), p_offset 120 at byte 72 and p_filesz
        // size at byte 96.
        b.putInt(64, 3).putLong(72, 120).putLong(96, size);
        b.position(120);
        b.put(interp.getBytes(UTF_8));
        return b.array();
    }

    private static void write(File f, Object content) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content instanceof String ? ((String) content).getBytes(UTF_8) : (byte[]) content);
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), UTF_8);
    }

    /**
     * Sums only regular files, so directories add nothing. A missing path counts 0, so the
     * expected total can name trees that may not exist.
     */
    private static long size(File f) throws IOException {
        if (!f.exists()) return 0;
        try (Stream<Path> s = Files.walk(f.toPath())) {
            return s.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        }
    }

    /** Places winlator-kernel-1.zip (the four entries less skip, plus extra) in the external files dir. */
    private File placeKernel(String skip, String extra) throws IOException {
        // Insertion order fixes the zip's entry order. skip drops one required entry (null drops
        // none), and extra adds a one-byte entry under any name, including one that climbs out of
        // the target.
        Map<String, byte[]> m = new LinkedHashMap<>();
        m.put("wincomponents/wincomponents.json", "{}".getBytes(UTF_8));
        m.put("imagefs_patches.tzst", tar(false, "etc/patched", "1"));
        m.put("container_pattern.tzst", tar(false, ".wine/system.reg", "reg"));
        // This ELF names the upstream interpreter, so an install has to patch it.
        m.put("box86_64/box64-0.3.0.tzst", tar(false, "usr/local/bin/box64", elf(UPSTREAM, 256)));
        m.remove(skip);
        if (extra != null) m.put(extra, new byte[1]);
        // With the zip in the external files dir no download is needed; deleting it sends the
        // installer to the network.
        File zip = new File(a.getExternalFilesDir(null), "winlator-kernel-1.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Map.Entry<String, byte[]> e : m.entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue());
            }
        }
        return zip;
    }

    private boolean ready() {
        // Ready needs both the kernel assets and a valid image; either alone is not enough.
        return KernelAssets.ready(a) && ImageFs.find(a).isValid();
    }

    @Test
    public void installsOnceThenDeletes() throws Exception {
        File zip = placeKernel(null, null);
        // A second source for the image archive, besides the cached copy under files/winlator.
        File txz = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Narvyn/downloads/imagefs.txz");
        write(txz, tar(true, "usr/bin/sh", "sh", "etc/hosts", "h"));
        // Data under home must survive the install, while stale must be cleared with the rest of
        // the old root.
        write(new File(root, "home/xuser-1/a"), "keep");
        write(new File(root, "stale"), "old");
        assertFalse(ready());
        // a broken copy left from an earlier attempt fails once, then the placed archive is taken
        write(new File(files, "winlator/imagefs.txz"), "broken");
        try {
            EnvInstaller.ensureInstalled(a);
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("解压失败"));
        }

        EnvInstaller.ensureInstalled(a);
        assertTrue(ready());
        assertEquals(11, ImageFs.find(a).getVersion());
        // Both the image archive's files and the kernel's patch archive land in root, so the
        // patches go on top of the image.
        assertTrue(new File(root, "usr/bin/sh").isFile() && new File(root, "etc/patched").isFile());
        assertTrue(new File(root, "home/xuser-1/a").isFile());
        assertFalse(new File(root, "stale").exists());
        // The unpacked box64 now names the loader inside this root instead of the upstream path.
        assertEquals(root.getAbsolutePath() + LD, GlibcInterp.readInterp(new File(root, "usr/local/bin/box64")));
        // a second call returns at once: nothing a reinstall would clear goes
        write(new File(root, "marker"), "m");
        EnvInstaller.ensureInstalled(a);
        assertTrue(new File(root, "marker").isFile());

        // The reported size is the sum of every removed tree: root minus home, the kernel dir,
        // files/winlator, the kernel zip and the Downloads archive.
        long expected = size(root) - size(new File(root, "home")) + size(kernel)
                + size(new File(files, "winlator")) + zip.length() + txz.length();
        assertEquals(expected, EnvInstaller.deleteEnv(a));
        // Only home survives in root; the kernel dir is emptied but kept.
        assertArrayEquals(new String[]{"home"}, root.list());
        assertEquals(0, kernel.list().length);
        assertFalse(new File(files, "winlator").exists() || zip.exists() || txz.exists());
        assertFalse(ready());
    }

    /**
     * Expects the next install to throw with part in its message and to leave the kernel assets
     * not ready.
     */
    private void assertInstallFails(String part) {
        try {
            EnvInstaller.ensureInstalled(a);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(part));
        }
        assertFalse(KernelAssets.ready(a));
    }

    @Test
    public void refusesBadOrMissingKernel() throws Exception {
        placeKernel("container_pattern.tzst", null);
        assertInstallFails("缺 container_pattern.tzst");
        // A zip entry that climbs out with .. is refused even when all four required entries are
        // present, and its path appears in the message.
        placeKernel(null, "../evil");
        assertInstallFails("非法路径：../evil");
        placeKernel(null, null).delete();
        // every mirror fails on the name lookup, network or not
        System.setProperty("https.proxyHost", "proxy.invalid");
        try {
            assertInstallFails("内核包下载失败：解析不到下载地址");
        } finally {
            System.clearProperty("https.proxyHost");
        }
    }

    /**
     * Runs obtainContainer on its own thread while this thread idles the main looper every 5 ms,
     * so the call can finish even if it needs the main thread. get() then returns the container or
     * rethrows its failure.
     */
    private Container obtain() throws Exception {
        FutureTask<Container> task = new FutureTask<>(() -> EnvInstaller.obtainContainer(a));
        new Thread(task).start();
        while (!task.isDone()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return task.get();
    }

    @Test
    public void obtainsContainer() throws Exception {
        write(new File(kernel, "container_pattern.tzst"), tar(false, ".wine/system.reg", "reg"));
        File leftover = new File(root, "home/xuser-7");
        leftover.mkdirs();
        // With no saved choice and no container yet, container 1 is built from the pattern
        // archive, and the leftover xuser dir is removed.
        Container c = obtain();
        assertEquals(1, c.id);
        assertFalse(leftover.exists());
        assertTrue(new File(root, "home/xuser-1/.wine/system.reg").isFile());
        // Drives are letter, colon and path pairs run together: D: maps to external storage and E:
        // to this app's files dir.
        String drives = "D:/storage/emulated/0E:" + files.getAbsolutePath();
        assertEquals(drives, new JSONObject(read(new File(root, "home/xuser-1/.container"))).getString("drives"));

        File other = new File(root, "home/xuser-3/.container");
        // A second container whose config names a dx wrapper the kernel lacks and a drive from
        // another app's data.
        write(other, "{\"dxwrapper\":\"dxvk-2.3.1\",\"drives\":\"D:/data/com.winlator/x\"}");
        assertEquals(1, obtain().id);
        a.getSharedPreferences("narvyn_emu", 0).edit().putInt("container_id", 99).commit();
        // A saved id of 99 matches no container, and the result is container 3 rather than 1.
        assertEquals(3, obtain().id);
        JSONObject saved = new JSONObject(read(other));
        // Choosing container 3 rewrites its config: the missing wrapper falls back to wined3d, and
        // drives are reset to this app's.
        assertEquals("wined3d", saved.getString("dxwrapper"));
        assertEquals(drives, saved.getString("drives"));
    }

    private String dx(String name) throws Exception {
        // Builds container 1 with only a dxwrapper entry; for null, JSONObject.put leaves the key
        // out.
        return EnvInstaller.resolveDxWrapper(a, new Container(1, files, new JSONObject().put("dxwrapper", name)));
    }

    @Test
    public void resolvesDxWrapper() throws Exception {
        write(new File(kernel, "dxwrapper/dxvk-2.3.1.tzst"), "x");
        assertEquals("dxvk-2.3.1", dx("dxvk-2.3.1"));
        // Without an archive under dxwrapper, vkd3d falls back to wined3d; once a vkd3d archive
        // exists, the name is kept.
        assertEquals("wined3d", dx("vkd3d"));
        write(new File(kernel, "dxwrapper/vkd3d-2.12.tzst"), "x");
        assertEquals("vkd3d", dx("vkd3d"));
        // cnc-ddraw falls back to wined3d, and an absent setting yields an empty string.
        assertEquals("wined3d", dx("cnc-ddraw"));
        assertEquals("", dx(null));
    }

    @Test
    public void ensuresBox64() throws Exception {
        root.mkdirs();
        // With no box64 binary in the root there is nothing to patch, so the call reports false.
        assertFalse(EnvInstaller.ensureBox64(a));
        File box64 = new File(root, "usr/local/bin/box64");
        write(box64, elf(UPSTREAM, 256));
        assertTrue(EnvInstaller.ensureBox64(a));
        assertEquals(root.getAbsolutePath() + LD, GlibcInterp.readInterp(box64));
        // Once patched there is nothing left to change, so ensure reports false.
        assertFalse(GlibcInterp.ensure(box64, root));
        write(box64, elf("/lib/ld.so", 16));
        // An interpreter that isn't the upstream path is left as it is, and ensure reports false.
        assertFalse(GlibcInterp.ensure(box64, root));
        assertEquals("/lib/ld.so", GlibcInterp.readInterp(box64));
    }

    @Test
    public void pathsShortcutAndTmp() throws Exception {
        // Paths under external storage map to D:. Slashes become doubled backslashes and the
        // quotes are dropped.
        assertEquals("D:\\\\Games\\\\a b.exe", EnvInstaller.toDosPath(a, "/storage/emulated/0/Games/\"a b\".exe"));
        assertEquals("E:", EnvInstaller.toDosPath(a, files.getAbsolutePath()));
        // A prefix match needs a path separator: 01 is another directory, so no drive applies and
        // the result is null.
        assertNull(EnvInstaller.toDosPath(a, "/storage/emulated/01/x.exe"));
        File s = EnvInstaller.createShortcutFile(a, "A [1]=\"x\"\\\n", "D:\\\\g.exe");
        // The brackets, equals sign, quotes, backslash and newline in the name each become an
        // underscore while spaces stay. The Exec line takes the DOS path as given.
        assertEquals("[Desktop Entry]\nName=A _1___x___\nExec=wine D:\\\\g.exe\nType=Application\n", read(s));

        write(new File(root, "tmp/f"), "x");
        new File(root, "tmp/d").mkdirs();
        write(new File(root, "tmp/full/x"), "x");
        // Loose files and empty directories in tmp go, but a directory with contents stays.
        EnvInstaller.clearTmpDir(a);
        assertArrayEquals(new String[]{"full"}, new File(root, "tmp").list());
    }
}
