package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.winlator.SettingsFragment;
import com.winlator.container.Container;
import com.winlator.container.ContainerManager;
import com.winlator.core.DownloadProgressDialog;
import com.winlator.core.FileUtils;
import com.winlator.core.GlibcInterp;
import com.winlator.core.KernelAssets;
import com.winlator.core.TarCompressorUtils;
import com.winlator.xenvironment.ImageFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Installs, checks and removes the emulator environment (kernel package, imagefs rootfs, box64)
 * and provisions the emulator container.
 */
public abstract class EnvInstaller {
    private static final String TAG = "NarvynTar";
    /**
     * Base prefix for the first entry of both download lists, so the primary source is tried
     * before any mirror.
     */
    private static final String GH = "https://github.com/example-dev/narvyn-releases/releases/download/runtime-assets/";
    private static final String IMAGEFS_ASSET = "imagefs.txz";
    private static final String KERNEL_ASSET = "winlator-kernel-1.zip";

    public static volatile boolean running;
    public static long lastLaunchTime;

    /** 安装/清理/校验互斥，避免"下载-解压"和"删除"交错成半成品环境。 */
    public static final Object envLock = new Object();
    public static final Object auxLock = new Object();

    /** imagefs.txz sources; the .apk entries carry imagefs.txz under assets/. */
    public static final List<String> IMAGEFS_URLS = ListUtils.listOf(new String[]{
        GH + "imagefs.txz",
        "https://gh-mirror.example/https://github.com/example-dev/narvyn-releases/releases/download/runtime-assets/imagefs.txz",
        "https://gh-proxy.com/https://github.com/example-dev/narvyn-releases/releases/download/runtime-assets/imagefs.txz",
        "https://media.githubusercontent.com/media/example-upstream/winlator/main/app/src/main/assets/imagefs.txz",
        "https://gh-proxy.com/https://github.com/example-upstream/winlator/releases/download/v7.1.5/app-release.apk",
        "https://ghproxy.net/https://github.com/example-upstream/winlator/releases/download/v7.1.5/app-release.apk",
        "https://github.com/example-upstream/winlator/releases/download/v7.1.5/app-release.apk",
    });

    /**
     * downloadKernelArchive tries these in list order and stops at the first one that returns HTTP
     * 200 with a non-empty body.
     */
    public static final List<String> KERNEL_URLS = ListUtils.listOf(new String[]{
        GH + KERNEL_ASSET,
        "https://gh-mirror.example/https://github.com/example-dev/narvyn-releases/releases/download/runtime-assets/winlator-kernel-1.zip",
        "https://gh-proxy.com/https://github.com/example-dev/narvyn-releases/releases/download/runtime-assets/winlator-kernel-1.zip",
        "https://ghproxy.net/https://github.com/example-dev/narvyn-releases/releases/download/runtime-assets/winlator-kernel-1.zip",
    });
    private static final int KERNEL_VERSION       = 1;
    /**
     * ensureKernel writes this marker only after unpacking and the required-file check both
     * succeed, and it skips all work while the marker exists. deleteEnv clears the kernel
     * directory, which also removes the marker and forces a reinstall.
     */
    private static final String KERNEL_READY_FILE = "kernel-1.ready";

    /** 公共 Downloads/Narvyn 目录和 app 专属外部目录下可能已就位的文件。 */
    public static ArrayList<File> candidateFiles(Activity a, String name) {
        // Holds up to four candidates in search order: the public Downloads subfolder, its
        // downloads/ child, then the app's external files dir and its downloads/ child.
        ArrayList<File> paths = new ArrayList<>(4);
        // Resolving the public Downloads directory can throw on some devices; those two candidates
        // are then skipped and only the app-specific ones remain.
        try {
            File download = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "Narvyn");
            paths.add(new File(download, name));
            paths.add(new File(download, "downloads/" + name));
        } catch (Throwable ignored) {}
        // getExternalFilesDir returns null when shared storage is unavailable, so the list may end
        // up empty.
        File external = a.getExternalFilesDir(null);
        if (external != null) {
            paths.add(new File(external, name));
            paths.add(new File(external, "downloads/" + name));
        }
        return paths;
    }

    /**
     * Returns the first candidate that is a regular file with non-zero length, or null if there is
     * none. Zero-length leftovers are skipped so an empty stub is never passed on as a ready
     * archive.
     */
    public static File findDownloadedFile(Activity a, String name) {
        for (File file : candidateFiles(a, name)) {
            try {
                if (file.isFile() && file.length() > 0) return file;
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /** The directory the kernel package is unpacked into. */
    public static File kernelDir(Activity a) {
        return new File(a.getFilesDir(), "winlator_kernel");
    }

    /** Deletes everything of the environment except imagefs/home; returns the freed bytes. */
    public static long deleteEnv(Activity activity) {
        long freed;
        // Held for the whole sweep so ensureInstalled, which takes the same lock, cannot extract
        // into a root that is being deleted.
        synchronized (envLock) {
            File[] entries = ImageFs.find(activity).getRootDir().listFiles();
            long size = 0L;
            if (entries != null) {
                for (File entry : entries) {
                    // Only a directory named home survives; a plain file named home is deleted
                    // like any other entry.
                    if (!entry.isDirectory() || !ObjectChecks.areEqual(entry.getName(), "home")) {
                        size += dirSize(entry);
                        FileUtils.delete(entry);
                    }
                }
            }
            // Each size is measured before its delete, because dirSize of a removed path returns 0
            // and the freed total would be too low.
            long withKernel = size + dirSize(kernelDir(activity));
            FileUtils.clear(kernelDir(activity));
            freed = withKernel + dirSize(new File(activity.getFilesDir(), "winlator"));
            FileUtils.delete(new File(activity.getFilesDir(), "winlator"));
            // Pre-staged archives in the candidate folders are removed too, so the next install
            // downloads again instead of reusing them.
            for (String name : ListUtils.listOf(new String[]{KERNEL_ASSET, IMAGEFS_ASSET})) {
                for (File file : candidateFiles(activity, name)) {
                    if (file.isFile()) {
                        freed += file.length();
                        file.delete();
                    }
                }
            }
            for (File file : ListUtils.listOf(new File[]{
                    new File(activity.getCacheDir(), "winlator_kernel.zip"),
                    new File(activity.getCacheDir(), "winlator_imagefs_src.apk")})) {
                freed += dirSize(file);
                FileUtils.delete(file);
            }
            FileUtils.delete(new File(activity.getCacheDir(), "winlator_shortcuts"));
            // Integer division drops partial megabytes, e.g. 1,572,864 freed bytes are reported as
            // 1MB.
            LogFiles.log("emu", "模拟器环境已删除，释放 " + freed / 1048576L + "MB（容器数据保留）");
            Log.i(TAG, "deleteEnv: freed " + freed / 1048576L + "MB");
        }
        return freed;
    }

    /** Size in bytes of a file or of the files under a directory; 0 on error. */
    public static final long dirSize(File file) {
        long size = 0L;
        try {
            if (file.isDirectory()) {
                // Walks the tree top-down and adds the length of each element the filtered
                // sequence yields. Any exception during the walk falls through to the catch, and 0
                // is returned.
                LazySequence walk = new LazySequence(file, WalkDirection.TOP_DOWN);
                LazySequence files = new LazySequence(2, new SequenceLambda(4), walk);
                FilteringIterator it = new FilteringIterator(files);
                long total = 0L;
                while (it.hasNext()) {
                    total += ((File) it.next()).length();
                }
                return total;
            }
            // A non-directory that is also not a regular file, such as a missing path, leaves size
            // at 0.
            if (file.isFile()) {
                size = file.length();
            }
        } catch (Throwable ignored) {}
        return size;
    }

    /**
     * 下载镜像文件。.txz 地址直接落盘；其余地址是 APK，从中提取 assets/imagefs.txz。
     */
    public static void downloadImageFs(Activity activity, DownloadProgressDialog dialog) {
        // The staging directory must exist before FileOutputStream opens tmpTxz inside it.
        File envDir = new File(activity.getFilesDir(), "winlator");
        envDir.mkdirs();
        File tmpTxz = new File(new File(activity.getFilesDir(), "winlator"), IMAGEFS_ASSET);
        File tmpApk = new File(activity.getCacheDir(), "winlator_imagefs_src.apk");
        Throwable lastErr = null;
        // The .txz URLs come first in the list. If every one fails, the APK URLs are tried, and
        // those need the larger download plus a zip extraction.
        for (String url : IMAGEFS_URLS) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // A 20 s connect timeout and 60 s read timeout keep a stalled mirror from blocking
                // the loop; the timeout exception moves on to the next URL.
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(60000);
                conn.setInstanceFollowRedirects(true);
                conn.connect();
                // A non-200 response is turned into an exception so the catch block below records
                // it and moves to the next mirror.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("HTTP " + conn.getResponseCode());
                }
                // getContentLengthLong is -1 when the server sends no length, and then the total >
                // 0 guard turns off progress updates.
                long total = conn.getContentLengthLong();
                if (url.endsWith(".txz")) {
                    try (InputStream in = conn.getInputStream();
                         FileOutputStream out = new FileOutputStream(tmpTxz)) {
                        byte[] buf = new byte[65536];
                        long done = 0;
                        int n, lastPct = -1;
                        while ((n = in.read(buf)) >= 0) {
                            out.write(buf, 0, n);
                            done += n;
                            if (total > 0) {
                                // Progress covers 0 to 65. For example, 50 MB done of 100 MB gives
                                // 50*65/100 = 32, and an update is posted only when that whole
                                // number changes.
                                int pct = (int) (done * 65 / total);
                                if (pct != lastPct) {
                                    lastPct = pct;
                                    activity.runOnUiThread(new ProgressUpdate(dialog, lastPct, 1));
                                }
                            }
                        }
                    }
                } else {
                    // The APK is written to the cache dir first, because ZipFile needs a complete
                    // file on disk before it can read the entry.
                    try (InputStream in = conn.getInputStream();
                         FileOutputStream out = new FileOutputStream(tmpApk)) {
                        byte[] buf = new byte[65536];
                        long done = 0;
                        int n, lastPct = -1;
                        while ((n = in.read(buf)) >= 0) {
                            out.write(buf, 0, n);
                            done += n;
                            if (total > 0) {
                                int pct = (int) (done * 65 / total);
                                if (pct != lastPct) {
                                    lastPct = pct;
                                    activity.runOnUiThread(new ProgressUpdate(dialog, lastPct, 2));
                                }
                            }
                        }
                    }
                    // Only the assets/imagefs.txz entry is copied out; an APK without it counts as
                    // a failed mirror.
                    try (ZipFile zip = new ZipFile(tmpApk)) {
                        ZipEntry txzEntry = zip.getEntry("assets/" + IMAGEFS_ASSET);
                        if (txzEntry == null) throw new IllegalStateException("源包里没有 " + IMAGEFS_ASSET);
                        try (InputStream ein = zip.getInputStream(txzEntry);
                             FileOutputStream eout = new FileOutputStream(tmpTxz)) {
                            StreamUtils.copy(ein, eout, 65536);
                        }
                    }
                    // The APK is deleted once the entry has been copied, so only tmpTxz stays on
                    // disk.
                    tmpApk.delete();
                }
                // Guards against a 200 response with an empty body, or an empty extracted entry,
                // passing as success.
                if (tmpTxz.length() <= 0) throw new IllegalStateException("提取失败");
            } catch (Throwable t) {
                // Only the last error is kept; its message becomes the final exception text if
                // every URL fails.
                lastErr = t;
                try {
                    // Both temp files are removed so a partial download is never taken for a
                    // finished imagefs.txz by ensureInstalled's isFile check.
                    tmpApk.delete();
                    tmpTxz.delete();
                } finally {
                    if (conn != null) conn.disconnect();
                }
                continue;
            }
            conn.disconnect();
            return;
        }
        // If there were no URLs or the error had no message, a generic network-unavailable text is
        // used.
        String why = lastErr != null && lastErr.getMessage() != null ? lastErr.getMessage() : "网络不可用";
        throw new IllegalStateException("系统文件下载失败：" + why + "，请检查网络后重试");
    }

    /** Downloads the kernel package zip into the cache dir, trying each mirror in turn. */
    public static void downloadKernelArchive(Activity activity, DownloadProgressDialog dialog) {
        // The same cache path that ensureKernel opens as a ZipFile and deletes in its finally
        // block.
        File tmp = new File(activity.getCacheDir(), "winlator_kernel.zip");
        Throwable lastErr = null;
        for (String url : KERNEL_URLS) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(60000);
                conn.setInstanceFollowRedirects(true);
                conn.connect();
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("HTTP " + conn.getResponseCode());
                }
                long total = conn.getContentLengthLong();
                try (InputStream in = conn.getInputStream();
                     FileOutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[65536];
                    long done = 0;
                    int n, lastPct = -1;
                    while ((n = in.read(buf)) >= 0) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            // Kernel progress runs from 0 to 20. For example, 3 MB done of 12 MB
                            // gives 3*20/12 = 5, and the value then passes through
                            // ImageFsSetup.clamp with 20.
                            int pct = (int) (done * 20 / total);
                            pct = ImageFsSetup.clamp(pct, 20);
                            if (pct != lastPct) {
                                lastPct = pct;
                                activity.runOnUiThread(new ProgressUpdate(dialog, lastPct, 5));
                            }
                        }
                    }
                }
                // An empty body counts as a failure, so the next mirror is tried.
                if (tmp.length() <= 0) throw new IllegalStateException("下载为空");
            } catch (Throwable t) {
                lastErr = t;
                try {
                    tmp.delete();
                } finally {
                    if (conn != null) conn.disconnect();
                }
                continue;
            }
            conn.disconnect();
            return;
        }
        String hint;
        if (lastErr != null) {
            // 错误链上各异常的类名，空格分隔，用于归类
            LazySequence causes = new LazySequence(3, new SequenceLambda(5), new ValueLambda(1, lastErr));
            StringBuilder names = new StringBuilder();
            GeneratorIterator it = new GeneratorIterator(causes);
            int seen = 0;
            while (it.hasNext()) {
                Object c = it.next();
                // The separator goes in front of every name except the first, so the chain reads
                // like "a.B c.D".
                if (++seen > 1) names.append(" ");
                names.append(((Throwable) c).getClass().getName());
            }
            String chain = names.toString();
            // Certificate and handshake names are checked first, so a chain that also contains
            // SSLException gets the certificate hint instead of the generic encryption one.
            if (TextUtils.contains(chain, "CertPathValidator")
                || TextUtils.contains(chain, "SSLHandshake")
                || TextUtils.contains(chain, "SSLPeerUnverified")
                || TextUtils.contains(chain, "CertificateException")) {
                hint = "这台设备不信任下载服务器的证书（模拟器/精简系统常缺根证书，或系统日期不对）";
            } else if (TextUtils.contains(chain, "UnknownHostException")) {
                hint = "解析不到下载地址（没网或 DNS 不通）";
            } else if (TextUtils.contains(chain, "SocketTimeout")) {
                hint = "连接超时（网络太慢或被掐断）";
            } else if (TextUtils.contains(chain, "FileNotFoundException")) {
                hint = "下载地址失效（服务器上找不到这个包）";
            } else if (TextUtils.contains(chain, "SSLException")) {
                hint = "加密连接建立失败";
            } else {
                // If no class name matched, the last error's own message is used.
                hint = lastErr.getMessage();
                if (hint == null) {
                    // 没有消息时取最内层异常的类短名
                    int space = TextUtils.lastIndexOf(chain, ' ');
                    if (space != -1) {
                        chain = chain.substring(space + 1, chain.length());
                    }
                    int dot = TextUtils.lastIndexOf(chain, '.');
                    if (dot == -1) {
                        hint = chain;
                    } else {
                        hint = chain.substring(dot + 1, chain.length());
                    }
                }
            }
        } else {
            hint = "网络不可用";
        }
        throw new IllegalStateException("内核包下载失败：" + hint);
    }

    /**
     * Holds envLock for the whole run. It returns early when the kernel, imagefs version and box64
     * are all in place; otherwise it rebuilds the rootfs and finishes with ImageFsSetup.apply.
     */
    public static void ensureInstalled(Activity activity) throws IOException {
        synchronized (envLock) {
            // Runs before any rootfs check. If it fails it throws IllegalStateException, and the
            // existing imagefs is left untouched.
            ensureKernel(activity);
            ImageFs imageFs = ImageFs.find(activity);
            File rootDir = imageFs.getRootDir();
            Log.i(TAG, "ensureInstalled: rootDir=" + rootDir
                    + " isValid=" + imageFs.isValid()
                    + " version=" + imageFs.getVersion()
                    + " latest=11");
            // An image at version 11 or higher is not re-extracted. Each successful install below
            // writes 11.
            if (imageFs.isValid() && imageFs.getVersion() >= 11) {
                // 版本已最新时仍要确认 box64 在位，缺就走下方完整重装流程。
                if (ensureBox64(activity)) {
                    ImageFsSetup.apply(activity, imageFs.getRootDir());
                    Log.i(TAG, "ensureInstalled: already installed, skip");
                    return;
                }
                Log.w(TAG, "ensureInstalled: box64 缺失，强制走完整重装流程");
            }
            // The dialog is dismissed through the finally block below, so it is cleared whether
            // the install succeeds or fails.
            DownloadProgressDialog dialog = new DownloadProgressDialog(activity);
            activity.runOnUiThread(new DialogUpdate(dialog, 1));
            try {
                File txzFile = new File(new File(activity.getFilesDir(), "winlator"), IMAGEFS_ASSET);
                // APK 里是否内嵌了 imagefs.txz
                boolean embedded = true;
                // Opening and closing the asset is only a test of whether the APK bundles
                // imagefs.txz; any failure means it does not.
                try { activity.getAssets().open(IMAGEFS_ASSET).close(); } catch (Throwable ignored) { embedded = false; }
                // 已在 Downloads/Narvyn 或外部目录就位的 imagefs.txz 直接拷过来用，不重新下载。
                if (!txzFile.isFile()) {
                    File pre = findDownloadedFile(activity, IMAGEFS_ASSET);
                    if (pre != null) {
                        File parent = txzFile.getParentFile();
                        if (parent != null) parent.mkdirs();
                        FileOps.copyFile(pre, txzFile);
                        LogFiles.log("emu", "rootfs：使用已就位的 " + pre.getAbsolutePath());
                    }
                }
                // Download happens only when there is neither a staged copy nor an embedded asset,
                // so offline installs still work from either source.
                if (!txzFile.isFile() && !embedded) {
                    downloadImageFs(activity, dialog); // 内嵌和本地都没有 → 下载到 filesDir
                }
                File dstDir = imageFs.getRootDir();
                // 清空旧环境，只保留 home、usr 和 opt 目录
                Set<String> preserve = PigeonResults.setOf(new String[]{"home", "usr", "opt"});
                File[] ents = dstDir.listFiles();
                if (ents != null) {
                    for (File ent : ents) {
                        if (!(ent.isDirectory() && preserve.contains(ent.getName()))) FileUtils.delete(ent);
                    }
                } else dstDir.mkdirs();
                AtomicLong xzDone = new AtomicLong(0L);
                boolean ok;
                if (txzFile.isFile()) {
                    // The expected total is the compressed length times a fixed factor, which
                    // ExtractProgress uses to scale progress. The final argument is 0 here and 1
                    // for the embedded-asset branch.
                    ExtractProgress extractProgress = new ExtractProgress(xzDone, txzFile.length() * 4.5454545f, activity, dialog, 0);
                    ok = TarCompressorUtils.extract(TarCompressorUtils.Type.XZ, txzFile, dstDir, extractProgress);
                } else {
                    ExtractProgress extractProgress = new ExtractProgress(xzDone, FileUtils.getSize(activity, IMAGEFS_ASSET) * 4.5454545f, activity, dialog, 1);
                    ok = TarCompressorUtils.extract(TarCompressorUtils.Type.XZ, activity, IMAGEFS_ASSET, dstDir, extractProgress);
                }
                // Deleting the bad archive means the next attempt re-copies or re-downloads it
                // instead of failing on the same file.
                if (!ok) {
                    txzFile.delete(); // 坏包不留，下次重新拷贝或下载
                    throw new IllegalStateException("系统文件解压失败");
                }
                // The version file is written only after a successful extract, so an interrupted
                // run leaves the version below 11 and the next call reinstalls.
                imageFs.createImgVersionFile(11);
                SettingsFragment.resetBox86_64Version(activity);
                ImageFsSetup.apply(activity, dstDir);
            } finally {
                activity.runOnUiThread(new DialogUpdate(dialog, 2));
            }
        }
    }

    /** Ensure the emulator kernel package is installed & complete. Idempotent. */
    public static void ensureKernel(Activity activity) {
        // Because of the marker check, later calls skip all work and do not take envLock.
        if (new File(kernelDir(activity), KERNEL_READY_FILE).isFile()) return;
        Log.i(TAG, "ensureKernel: 需要下载内核包 v" + KERNEL_VERSION);
        DownloadProgressDialog dialog = new DownloadProgressDialog(activity);
        activity.runOnUiThread(new DialogUpdate(dialog, 3));
        try {
            // The directory is cleared first so files from an earlier failed or older unpack
            // cannot mix with the new package.
            FileUtils.clear(kernelDir(activity));
            kernelDir(activity).mkdirs();
            File tmp = new File(activity.getCacheDir(), "winlator_kernel.zip");
            // A staged zip in the candidate folders is copied into the cache path, so the unpack
            // code below always reads the same file.
            File local = findDownloadedFile(activity, KERNEL_ASSET);
            if (local != null) {
                File parent = tmp.getParentFile();
                if (parent != null) parent.mkdirs();
                FileOps.copyFile(local, tmp);
                LogFiles.log("emu", "内核包：使用已就位的 " + local.getAbsolutePath());
            } else {
                downloadKernelArchive(activity, dialog);
            }
            // 解压；path 穿越检查防恶意包
            String kd = kernelDir(activity).getCanonicalPath() + File.separator;
            try (ZipFile zf = new ZipFile(tmp)) {
                Enumeration<? extends ZipEntry> it = zf.entries();
                while (it.hasMoreElements()) {
                    ZipEntry ze = it.nextElement();
                    File target = new File(kernelDir(activity), ze.getName());
                    if (ze.isDirectory()) { target.mkdirs(); continue; }
                    String tp = target.getCanonicalPath();
                    // For example, an entry "../x.so" resolves outside the kernel directory and
                    // aborts the whole install, which then goes to the catch and the cleanup.
                    if (!tp.startsWith(kd)) throw new IllegalStateException("内核包含非法路径：" + ze.getName());
                    File parent = target.getParentFile();
                    if (parent != null) parent.mkdirs();
                    try (InputStream in = zf.getInputStream(ze);
                         FileOutputStream out = new FileOutputStream(target)) {
                        StreamUtils.copy(in, out, 65536);
                    }
                    // Every extracted file gets mode 505 through FileUtils.chmod, whatever its
                    // type.
                    FileUtils.chmod(target, 505);
                }
            }
            // 完整性校验 + 就绪标记
            for (String required : ListUtils.listOf(new String[]{"wincomponents/wincomponents.json", "imagefs_patches.tzst", "container_pattern.tzst", "box86_64/box64-0.3.0.tzst"})) {
                // These four paths must exist as files. If any is missing, the ready marker is not
                // written and the next call starts over.
                if (!new File(kernelDir(activity), required).isFile()) throw new IllegalStateException("内核包不完整：缺 " + required);
            }
            FileOps.writeString(new File(kernelDir(activity), KERNEL_READY_FILE), "ok");
            // Sums the sizes the filtered walk yields, only for the log line; the install has
            // already succeeded at this point.
            LazySequence walk = new LazySequence(kernelDir(activity), WalkDirection.TOP_DOWN);
            LazySequence kernelFiles = new LazySequence(2, new SequenceLambda(6), walk);
            FilteringIterator files = new FilteringIterator(kernelFiles);
            long bytesTotal = 0L;
            while (files.hasNext()) {
                bytesTotal += ((File) files.next()).length();
            }
            long mb = bytesTotal / 1048576;
            LogFiles.log("emu", "模拟器内核就绪 v" + KERNEL_VERSION + "（" + mb + "MB）");
            Log.i(TAG, "ensureKernel: 就绪 v" + KERNEL_VERSION + " " + mb + "MB");
        } catch (Throwable t) {
            String msg = t.getMessage();
            LogFiles.log("emu", "内核包安装失败：" + t.getClass().getName() + ": " + msg);
            throw new IllegalStateException("模拟器内核安装失败：" + (msg != null ? msg : "未知错误") + "，请检查网络后在模拟器页重试", t);
        } finally {
            // The cached zip is deleted on both success and failure, so it never outlives one
            // call.
            new File(activity.getCacheDir(), "winlator_kernel.zip").delete();
            activity.runOnUiThread(new DialogUpdate(dialog, 4));
        }
    }

    /**
     * Private preferences file and key that store the id of the container last chosen or created.
     */
    private static final String PREF = "narvyn_emu", KEY = "container_id";

    /** Reuse the remembered (or newest) container, or create one with the fixed template config. */
    public static Container obtainContainer(Activity activity) throws InterruptedException, JSONException {
        Log.i(TAG, "obtainContainer: begins");
        ContainerManager cm = new ContainerManager(activity);
        ArrayList<Container> all = cm.getContainers();
        Log.i(TAG, "obtainContainer: existing=" + all.size());
        if (!all.isEmpty()) {
            SharedPreferences sp = activity.getSharedPreferences(PREF, Activity.MODE_PRIVATE);
            // -1 means no remembered id; the loop then finds no match unless a container actually
            // has id -1.
            int remembered = sp.getInt(KEY, -1);
            Container chosen = null;
            for (Container t : all) if (t.id == remembered) { chosen = t; break; }
            if (chosen == null) {
                // 没有记住的容器时取 id 最大的
                Iterator<Container> it = all.iterator();
                if (!it.hasNext()) {
                    chosen = null;
                } else {
                    chosen = it.next();
                    if (it.hasNext()) {
                        int topId = chosen.id;
                        while (true) {
                            Container candidate = it.next();
                            int candidateId = candidate.id;
                            if (topId < candidateId) {
                                chosen = candidate;
                                topId = candidateId;
                            }
                            if (!it.hasNext()) break;
                        }
                    }
                }
                if (chosen == null) chosen = all.get(0);
            }
            // The choice is saved, so the next call picks the same container even if newer ones
            // appear.
            sp.edit().putInt(KEY, chosen.id).apply();
            Log.i(TAG, "obtainContainer: 选中容器 id=" + chosen.id + " (remembered=" + remembered + " total=" + all.size() + ")");
            // 已存在的容器只处理 dxwrapper 缺资产回落。
            try {
                // Only the dxwrapper is checked here. The container is saved only when the
                // resolved name differs, with a null current value treated as "".
                String dxw = resolveDxWrapper(activity, chosen);
                String current = chosen.getDXWrapper(); // getter is nullable; normalize null -> ""
                if (!dxw.equals(current == null ? "" : current)) {
                    chosen.setDXWrapper(dxw);
                    chosen.saveData();
                }
            } catch (Throwable t) { Log.e(TAG, "obtainContainer: 处理 dxwrapper 失败", t); }
            // drives 里带上游默认盘符（含 com.winlator）时改成本应用的 D:/E: 盘符。
            try {
                String drives = chosen.getDrives();
                // Any drives value that contains that package text is replaced with this app's
                // D:/E: mapping and saved.
                if (drives != null && TextUtils.contains(drives, "com.winlator")) {
                    // Drive entries are letter-colon-path pairs joined with no separator: D: maps
                    // shared storage and E: maps this app's filesDir.
                    String fixed = "D:/storage/emulated/0E:" + activity.getFilesDir().getAbsolutePath();
                    Log.w(TAG, "obtainContainer: 容器 " + chosen.id + " 的 drives 带上游默认盘符 -> " + fixed);
                    LogFiles.log("emu", "容器 " + chosen.id + " 盘符修正为 D:/storage/emulated/0 + E:应用目录");
                    chosen.setDrives(fixed);
                    chosen.saveData();
                }
            } catch (Throwable t) { Log.e(TAG, "obtainContainer: 修正 drives 失败", t); }
            return chosen;
        }
        // 首次创建前先清理 imagefs/home 下残留的 xuser-* 条目。
        try {
            // Runs only when no container exists. It deletes xuser-* entries in imagefs/home,
            // whether file, directory or symlink, before the new container is created.
            File homeDir = new File(new File(activity.getFilesDir(), "imagefs"), "home");
            File[] leftovers = homeDir.listFiles();
            if (leftovers != null) {
                for (File leftover : leftovers) {
                    String leftoverName = leftover.getName();
                    if (leftoverName.startsWith("xuser-")) {
                        Log.w(TAG, "obtainContainer: 清理残留 " + leftover.getAbsolutePath()
                                + " isDir=" + leftover.isDirectory()
                                + " isLink=" + FileUtils.isSymlink(leftover));
                        FileUtils.delete(leftover);
                    }
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "obtainContainer: 清理残留失败", t);
        }
        // none exist -> create the template container on the UI thread
        JSONObject data = new JSONObject();
        // Template config for the first container: the same D:/E: drive mapping as above, wow64
        // mode, and wined3d as the dxwrapper.
        data.put("drives", "D:/storage/emulated/0E:" + activity.getFilesDir().getAbsolutePath());
        data.put("wow64Mode", true);
        data.put("dxwrapper", "wined3d");
        data.put("wincomponents", "direct3d=1,directsound=1,directmusic=0,directshow=0,directplay=0,vcrun2010=1,wmdecoder=1");
        // The UI-thread task puts its result into holder[0] and counts down the latch; this thread
        // blocks until then.
        final Container[] holder = new Container[1];
        final CountDownLatch latch = new CountDownLatch(1);
        activity.runOnUiThread(new PluginCallTask(cm, data, holder, latch, 13));
        // await returns false after 120 s without a countdown, and the method then returns null.
        if (latch.await(120, TimeUnit.SECONDS)) {
            Container c = holder[0];
            if (c != null) {
                activity.getSharedPreferences(PREF, Activity.MODE_PRIVATE).edit().putInt(KEY, c.id).apply();
                Log.i(TAG, "obtainContainer: 新建容器 id=" + c.id);
                return c;
            }
            // A countdown with an empty holder means creation failed; the caller gets null and no
            // id is saved.
            Toasts.toast("创建容器失败");
            return null;
        }
        Toasts.toast("创建容器超时");
        return null;
    }

    /** Clear leftovers in the imagefs tmp dir at launch. */
    public static void clearTmpDir(Activity activity) {
        try {
            // Only the direct entries of root/tmp are touched; a missing tmp dir returns early.
            File tmp = new File(ImageFs.find(activity).getRootDir(), "tmp");
            File[] entries = tmp.listFiles();
            if (entries == null) return;
            int removed = 0;
            for (File entry : entries) {
                boolean deleted = false;
                // File.delete removes files and empty directories only, so non-empty
                // subdirectories stay and are not counted.
                try { deleted = entry.delete(); } catch (Throwable ignored) {}
                if (deleted) removed++;
            }
            if (removed > 0) Log.i(TAG, "launch: 清理 tmp 残留 " + removed + " 项");
        } catch (Throwable t) {
            Log.w(TAG, "launch: 清理 tmp 残留失败", t);
        }
    }

    /** Convert an android path to a path on the emulator's D: or E: drive, or null if outside both. */
    public static String toDosPath(Activity activity, String androidPath) {
        // D is checked before E, so a path under both prefixes maps to D.
        for (NamedPair namedPair : ListUtils.listOf(new NamedPair[]{
            new NamedPair("/storage/emulated/0", 'D'),
            new NamedPair(activity.getFilesDir().getAbsolutePath(), 'E')})) {
            String prefix = (String) namedPair.first;
            char drive = (Character) namedPair.second;
            String tail;
            // Requiring prefix + "/" stops a path like "/storage/emulated/01" from matching the D
            // prefix; an exact match maps to the drive root.
            if (androidPath.equals(prefix))
                tail = "";
            else if (androidPath.startsWith(prefix + "/"))
                tail = androidPath.substring(prefix.length());
            else
                continue;
            // The tail is normalized, double quotes are stripped and each backslash becomes four.
            // For example, "/storage/emulated/0/Games/a.exe" becomes "D:" plus the normalized
            // "/Games/a.exe".
            String dos = TextUtils.normalize(tail);
            dos = TextUtils.replace(dos, "\"", "");
            dos = TextUtils.replace(dos, "\\", "\\\\\\\\");
            return drive + ":" + dos;
        }
        return null;
    }

    /** Write a temp launch shortcut ("wine ..." form). */
    public static File createShortcutFile(Activity activity, String name, String winePath) {
        // Shortcuts live under the cache dir, and deleteEnv removes that directory.
        File dir = new File(activity.getCacheDir(), "winlator_shortcuts");
        dir.mkdirs();
        // Brackets, CR, LF, '=', '"' and '\' in the display name become '_', so the name cannot
        // break the key=value line layout. For example, "A=B" becomes "A_B".
        Pattern pattern = Pattern.compile("[\\[\\]\r\n=\"\\\\]");
        String safeName = pattern.matcher(name).replaceAll("_");
        // The file name comes from the raw name's hashCode, so launching the same name again
        // overwrites the same file.
        File file = new File(dir, "g_" + Integer.toHexString(name.hashCode()) + ".desktop");
        // winePath is written exactly as passed after "Exec=wine ".
        FileOps.writeString(file, "[Desktop Entry]\n" + "Name=" + safeName + "\n" + "Exec=wine " + winePath + "\n" + "Type=Application\n");
        return file;
    }

    /**
     * 确保 imagefs 里的 usr/local/bin/box64 就位；缺失时从内核包的 box86_64/box64-0.3.0.tzst 解压。
     * 在位后再用 GlibcInterp 校正其解释器。
     */
    public static boolean ensureBox64(Activity activity) {
        // Returns true only when usr/local/bin/box64 is a file when the method ends.
        File rootDir = ImageFs.find(activity).getRootDir();
        File box64 = new File(rootDir, "usr/local/bin/box64");
        // An existing binary is only checked with GlibcInterp.ensure and not re-extracted.
        if (box64.isFile()) {
            boolean fixed = GlibcInterp.ensure(box64, rootDir);
            String interp = GlibcInterp.readInterp(box64);
            Log.i(TAG, "ensureBox64: 已在位 interp=" + interp + " 修正=" + fixed);
            LogFiles.log("emu", "box64 已在位，interp=" + interp + "（修正=" + fixed + "）");
            return true;
        }
        Log.w(TAG, "ensureBox64: 缺失 " + box64.getAbsolutePath() + " → 从内核目录补");
        // The box version setting is reset before extraction; a failure of that reset is ignored.
        try { SettingsFragment.resetBox86_64Version(activity); } catch (Throwable ignored) {}
        boolean ok;
        try {
            // An exception from the extractor is turned into ok = false, and the file check below
            // still decides the result.
            ok = TarCompressorUtils.extract(
                TarCompressorUtils.Type.ZSTD, activity,
                "box86_64/box64-0.3.0.tzst", ImageFs.find(activity).getRootDir());
        } catch (Throwable t) {
            Log.e(TAG, "ensureBox64: 解压 box86_64/box64-0.3.0.tzst 抛异常", t);
            ok = false;
        }
        // 以文件是否落盘为准
        if (!box64.isFile()) {
            // The message points to where the archive is expected in the kernel directory, which
            // helps when the kernel package was incomplete.
            String why = "模拟器内核缺少 box86_64/box64-0.3.0.tzst（应有："
                    + new File(new File(activity.getFilesDir(), "winlator_kernel"), "box86_64/box64-0.3.0.tzst")
                    + "），box64 无法就位";
            Log.e(TAG, "ensureBox64: " + why + " (extract=" + ok + ")");
            LogFiles.log("emu", "box64 就位失败：" + why);
            return false;
        }
        // The extracted binary gets mode 505 before its interpreter is checked; a chmod failure is
        // ignored.
        try { FileUtils.chmod(box64, 505); } catch (Throwable ignored) {}
        boolean fixed = GlibcInterp.ensure(box64, rootDir);
        String interp = GlibcInterp.readInterp(box64);
        Log.i(TAG, "ensureBox64: 已补 " + box64.getAbsolutePath() + " len=" + box64.length()
                + " interp=" + interp + " 修正=" + fixed);
        LogFiles.log("emu", "box64 已补齐（" + box64.length() + " 字节），interp=" + interp + "（修正=" + fixed + "）");
        return box64.isFile();
    }

    /**
     * 按容器选定的 dxwrapper 检查其资产（KernelAssets 或 APK assets）是否存在，缺则回落为 wined3d。
     * 返回最终生效的 dxwrapper 名；调用方负责在与容器现值不同时回写 saveData。
     */
    public static String resolveDxWrapper(Activity activity, Container c) {
        // A null or throwing getter leaves dxw as "", which is handled like wined3d.
        String dxw = "";
        try {
            String s = c.getDXWrapper(); // nullable getter
            if (s != null) dxw = s;
        } catch (Throwable ignored) {}
        List<String> needed;
        // Empty and wined3d, and any unrecognised name in the final else, use Defaults.NONE as the
        // required list.
        if (dxw.length() == 0 || dxw.equals("wined3d")) {
            needed = (List<String>) Defaults.NONE;
        } else if (dxw.equals("vkd3d")) {
            // vkd3d needs both a fixed dxvk archive and a vkd3d archive; any other vkd3d-prefixed
            // name maps to its own archive below.
            needed = ListUtils.listOf(new String[]{"dxwrapper/dxvk-2.3.1.tzst", "dxwrapper/vkd3d-2.12.tzst"});
        } else if (dxw.equals("cnc-ddraw")) {
            needed = PigeonResults.listOf("dxwrapper/cnc-ddraw-6.6.tzst");
        } else if (dxw.startsWith("dxvk")) {
            // Versioned names map straight to an archive name. For example, "dxvk-2.3.1" needs
            // "dxwrapper/dxvk-2.3.1.tzst".
            needed = PigeonResults.listOf("dxwrapper/" + dxw + ".tzst");
        } else if (dxw.startsWith("vkd3d")) {
            needed = PigeonResults.listOf("dxwrapper/" + dxw + ".tzst");
        } else {
            needed = (List<String>) Defaults.NONE;
        }
        List<String> missing = new ArrayList<>();
        for (String asset : needed) {
            // A file found by KernelAssets is enough. Otherwise the APK assets are checked by
            // listing the parent directory and looking for the file name.
            if (KernelAssets.file(activity, asset) != null) continue;
            int slash = TextUtils.lastIndexOf(asset, '/');
            String dir = slash == -1 ? asset : asset.substring(0, slash);
            int ownSlash = TextUtils.lastIndexOf(asset, '/');
            String own = ownSlash == -1 ? asset : asset.substring(ownSlash + 1, asset.length());
            boolean inAssets = false;
            try {
                String[] names = activity.getAssets().list(dir);
                if (names != null && ArrayUtils.contains(names, own)) inAssets = true;
            } catch (Throwable t) { Log.e(TAG, "assets.list(" + dir + ") 失败", t); }
            if (!inAssets) missing.add(asset);
        }
        // If any required archive is missing from both places, the result is "wined3d";
        // obtainContainer then writes that back to the container.
        if (missing.isEmpty()) return dxw;
        Log.w(TAG, "dxwrapper=" + dxw + " 缺资产 " + missing + " ➜ 回落 wined3d");
        LogFiles.log("emu", "容器 " + c.id + " 的显卡驱动 " + dxw + " 缺少资产 " + missing + "，本次按 wined3d 运行");
        return "wined3d";
    }
}
