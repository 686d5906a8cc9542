/*
 * Answers platform-channel method calls, with the mode given at construction selecting one of
 * three command sets: log-file operations, handing every call to MainActivity, or the
 * download-guard service and Winlator environment commands. Quick commands answer the MethodReply
 * on the calling thread, while capture, export, menu opening, environment setup or removal and
 * game launch start a thread whose task is handed the reply. Arguments are read through or and
 * orInt, which substitute a fallback for a missing or null key. Game launches share EnvInstaller's
 * lock, running flag and last launch time to drop repeated requests.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.narvyn.narvyn.DownloadGuardService;
import com.narvyn.narvyn.MainActivity;
import com.winlator.core.KernelAssets;
import com.winlator.xenvironment.ImageFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NarvynChannelHandler implements MethodCallHandler {

    public final MainActivity activity;
    /** 0=日志通道，1=交给 MainActivity 处理，其余=下载守护与 Winlator 通道。 */
    public final int mode;

    public NarvynChannelHandler(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodResult rawResult) {
        // The cast assumes the caller passes a MethodReply; every branch below answers through it.
        MethodReply result = (MethodReply) rawResult;
        switch (mode) {
            case 0: {
        final MainActivity host = activity;
        try {
            switch (call.method) {
                case "logDir":    result.success(LogFiles.dir != null ? LogFiles.dir.getAbsolutePath() : ""); break;
                case "write":     LogFiles.write(or(call, "tag", "dart"), or(call, "msg", "")); result.success(true); break;
                // Reads at most maxBytes, 200000 when absent; a missing name is passed on as an
                // empty string.
                case "read":      result.success(LogFiles.read(orInt(call, "maxBytes", 200_000), or(call, "name", ""))); break;
                case "files": {
                    List<File> files = LogFiles.listFiles();
                    List<JSONObject> all = new ArrayList<>(files.size());
                    // Each file becomes {name, bytes, mtime}, with size in bytes and modification
                    // time in epoch milliseconds, returned together as one JSON array string.
                    for (File f : files) all.add(new JSONObject().put("name", f.getName()).put("bytes", f.length()).put("mtime", f.lastModified()));
                    result.success(new JSONArray(all).toString()); break; }
                // Capture and export run on their own thread with task mode 0 or 1; the reply is
                // handed to the task, so this branch does not answer it itself.
                case "capture":   new Thread(new LogCaptureTask(host, or(call, "reason", "手动抓取"), result, 0)).start(); break;
                case "export":    new Thread(new LogCaptureTask(host, or(call, "reason", "诊断页一键导出"), result, 1)).start(); break;
                case "status":    result.success(LogFiles.status(host).toString()); break;
                case "preflight": result.success(LogFiles.preflight(host).toString()); break;
                case "clear":
                    // Deletes every listed log file except session.json; exceptions are ignored,
                    // and the call answers true even when there is no log directory.
                    if (LogFiles.dir != null) {
                        try {
                            for (File f : LogFiles.listFiles()) {
                                if (f.getName().equals("session.json")) continue; // session.json keeps
                                f.delete();
                            }
                        } catch (Throwable ignore) { }
                    }
                    result.success(true); break;
                default: result.notImplemented();
            }
        } catch (Throwable t) {
            // A failure anywhere in the log branch is logged and reported with error code log and
            // the exception message, or its simple class name when the message is null.
            Log.e("NarvynLog", "channel " + call.method + " failed", t);
            String message = t.getMessage();
            result.error("log",
                message == null ? t.getClass().getSimpleName() : message, null);
        }
            return;
            }
            case 1: {
        MainActivity.handleChannelCall(this.activity, call, result);
            return;
            }
            default: break;
        }
        final MainActivity host = activity;
        switch (call.method) {
            case "start":
                // start and show run the guard as a foreground service, while stop sends its
                // action through startService.
                host.startForegroundService(new Intent(host, DownloadGuardService.class).setAction("start"));
                result.success(true); break;
            case "update":
                // With no guard instance running, the update is skipped but still answered true.
                DownloadGuardService svc = DownloadGuardService.Companion.getInstance();
                if (svc != null) {
                    String status = (String) or(call, "text", "");
                    // progress is cast to Double, so it must arrive as a floating value; a missing
                    // one counts as 0.0.
                    double progress = (Double) or(call, "progress", 0.0);
                    if (svc.statusText != null) svc.statusText.setText(status);
                    // Clamped to 0..1 and scaled to a percentage: 0.37 gives 37, 1.5 gives 100,
                    // -0.2 gives 0.
                    if (svc.progressBar != null) svc.progressBar.setProgress((int)(100d * (progress < 0 ? 0 : progress > 1 ? 1 : progress)));
                    NotificationSender sender = new NotificationSender(svc);
                    // Tapping the notification reopens MainActivity as a single-top activity in a
                    // new task.
                    PendingIntent contentIntent = PendingIntent.getActivity(svc, 0, new Intent(svc, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    try {
                        // Reposts the guard's notification with the new text. A SecurityException
                        // from posting is swallowed so the update still answers true.
                        sender.post(null, DownloadGuardService.NOTIFICATION_ID, svc.buildNotification(status, contentIntent));
                    } catch (SecurityException ignore) { }
                }
                result.success(true); break;
            case "hide": {
                DownloadGuardService instance = DownloadGuardService.Companion.getInstance();
                if (instance != null) {
                    instance.hide();
                }
                result.success(true); break; }
            case "stop":
                host.startService(new Intent(host, DownloadGuardService.class).setAction("stop"));
                result.success(true); break;
            case "show":
                host.startForegroundService(new Intent(host, DownloadGuardService.class).setAction("show"));
                result.success(true); break;
            case "openWinlatorUi": {
                LogFiles.write("emu", "打开 Winlator 设置界面");
                // menuId must arrive as an Integer, 0 when missing; the reply is handed to the
                // menu task's thread.
                int menuId = (Integer) or(call, "menuId", 0);
                new Thread(new OpenMenuTask(host, menuId, result, 1)).start();
                break; }
            case "winlatorEnvReady": {
                /* kernel 和 imagefs 都就绪才算就绪。 */
                boolean ready;
                try {
        // Any exception while checking kernel or imagefs counts as not ready rather than producing
        // an error reply.
        ready = KernelAssets.ready(host) && ImageFs.find(host).isValid();
    } catch (Throwable t) { ready = false; }
                result.success(ready);
                break; }
            case "winlatorEnsureEnv":
                // Setup and deletion share WinlatorEnvTask, told apart by mode 0 and 1, and run
                // off the calling thread.
                new Thread(new WinlatorEnvTask(host, result, 0)).start();
                break;
            case "winlatorDeleteEnv":
                new Thread(new WinlatorEnvTask(host, result, 1)).start();
                break;
            case "envAssets": {
                // 每项是 {name, urls} 的 Map，交给 Dart 端使用。
                Map<String, Object> kernel = new LinkedHashMap<>();
                kernel.put("name", "winlator-kernel-1.zip");
                kernel.put("urls", EnvInstaller.KERNEL_URLS);
                Map<String, Object> imageFs = new LinkedHashMap<>();
                imageFs.put("name", "imagefs.txz");
                imageFs.put("urls", EnvInstaller.IMAGEFS_URLS);
                result.success(Arrays.asList(kernel, imageFs));
                break; }
            case "openExternal": {
                // 用外部应用打开链接；任何异常都返回 false。
                String url = (String) or(call, "url", "");
                try {
                    host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    result.success(true);
                } catch (Exception ignore) { result.success(false); }
                break; }
            case "launchWinlator": {
                String exe = (String) or(call, "exe", "");
                String name = (String) or(call, "name", "游戏");
                LogFiles.write("emu", "启动请求：" + name + " ⬅ " + exe);
                // An empty exe, including a missing argument, fails with error code winlator
                // before the launch guard is touched.
                if (exe.length() == 0) {
                    result.error("winlator", "缺少游戏主程序路径", null);
                    break;
                }
                /* 防重复启动：上一次启动已标记进行中且发起不足 90 秒时，直接忽略本次请求。 */
                synchronized (EnvInstaller.envLock) {
                    long now = System.currentTimeMillis();
                    // With running set, a request 30000 ms after the last launch is ignored, while
                    // one 90000 ms later is accepted and restarts the window. Checking and
                    // updating under envLock keeps two concurrent requests from both passing.
                    if (!EnvInstaller.running || now - EnvInstaller.lastLaunchTime >= 90_000L) {
                        EnvInstaller.running = true;
                        EnvInstaller.lastLaunchTime = now;
                    } else {
                        long ms = now - EnvInstaller.lastLaunchTime;
                        Log.w("NarvynTar", "launch: 忽略重复启动请求（" + ms + "ms 前刚发起）");
                        LogFiles.write("emu", "忽略重复的启动请求（" + ms + "ms 前刚发起过一次）");
                        // The ignored request is answered on the UI thread through ResultRunnable
                        // with mode 1 rather than as an error.
                        host.runOnUiThread(new ResultRunnable(result, 1));
                        break;
                    }
                }
                // The launch worker starts after the lock is released, with the reply handed to
                // it.
                new Thread(new PluginCallTask(exe, name, host, result)).start();
                break;
            }
            case "hasPermission":
                result.success(Settings.canDrawOverlays(host));
                break;
            case "openPermissionSettings":
                try {
                    // Opens the overlay-permission screen for this package; any exception answers
                    // false.
                    host.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + host.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    result.success(true);
                } catch (Exception ignore) { result.success(false); }
                break;
            default:
                result.notImplemented();
        }
    }

    /** 取参数；参数缺失或为 null 时返回 fallback。 */
    @SuppressWarnings("unchecked")
    private static <T> T or(MethodCall call, String key, T fallback) {
        // The cast is unchecked, so a wrong argument type only surfaces as a ClassCastException at
        // the caller's own cast.
        T value = (T) call.argument(key);
        return value == null ? fallback : value;
    }

    private static int orInt(MethodCall call, String key, int fallback) {
        Integer value = (Integer) call.argument(key);
        return value != null ? value : fallback;
    }
}
