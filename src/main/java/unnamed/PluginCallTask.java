/*
 * Packs up to four arguments and a kind code so one Runnable class can carry many different
 * deferred actions. Each constructor fixes kind and places its arguments into the slots first to
 * fourth. run switches on kind, casts the slots back to the types that branch expects, and
 * forwards them, so a slot placed in the wrong order only fails, with ClassCastException, when run
 * executes. Kinds 9 to 12 relay WebViewClient callbacks to Dart over Pigeon channels. Kind 14
 * prepares a container and launches the display activity for an executable, then reports the
 * outcome on the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.winlator.InputControlsFragment;
import com.winlator.MainActivity;
import com.winlator.SettingsFragment;
import com.winlator.XServerDisplayActivity;
import com.winlator.box86_64.Box86_64EditPresetDialog;
import com.winlator.container.Container;
import com.winlator.container.ContainerManager;
import com.winlator.contentdialog.VKD3DConfigDialog;
import com.winlator.core.Callback;
import com.winlator.core.DownloadProgressDialog;
import com.winlator.core.KeyValueSet;
import com.winlator.midi.MidiManager;
import com.winlator.xenvironment.ImageFs;
import com.winlator.xenvironment.ImageFsInstaller;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public final class PluginCallTask implements Runnable {
	/**
	 * Untyped argument slots; which argument lands in which slot depends on the constructor used,
	 * and each branch in run reads them back in that same placement.
	 */
	public final Object first;
	public final Object second;
	public final Object third;
	public final Object fourth;
	/**
	 * Selects the branch in run: codes 0 to 14 have their own case, and any other value takes the
	 * default branch.
	 */
	public final int kind;

	/**
	 * Kind 5: the slots first to fourth hold context, uri, file and callback in that order, which
	 * is also the parameter order of MidiManager.c.
	 */
	public PluginCallTask(Context context, Uri data, File out, MidiManager.OnSoundFontInstalledCallback callback) {
		this.kind = 5;
		this.first = context;
		this.second = data;
		this.third = out;
		this.fourth = callback;
	}

	/**
	 * Kind 7: exePath goes to fourth and name to second, so case 7 reads fourth, first, second,
	 * third to rebuild SettingsFragment.w's argument order.
	 */
	public PluginCallTask(String exePath, Context context, String name, Callback cb) {
		this.kind = 7;
		this.fourth = exePath;
		this.first = context;
		this.second = name;
		this.third = cb;
	}

	/**
	 * Kind 6: the setting sits in second and the name in fourth, which the casts in case 6 mirror.
	 */
	public PluginCallTask(ContainerConfig setting, String name, Context context, Callback onError) {
		this.kind = 6;
		this.second = setting;
		this.fourth = name;
		this.first = context;
		this.third = onError;
	}

	/**
	 * Kind 14: the result wrapper goes in first and the activity in third; case 14 reads them back
	 * to launch the game and report the result.
	 */
	public PluginCallTask(String exePath, String name, Activity activity, ResultWrapper res) {
		this.kind = 14;
		this.fourth = exePath;
		this.second = name;
		this.third = activity;
		this.first = res;
	}

	/**
	 * General form for the remaining kinds: a, b and c fill second, third and fourth, and d wraps
	 * round to first. For kind 13 these are the container manager, the JSON config, the container
	 * array and the latch.
	 */
	public PluginCallTask(Object a, Object b, Object c, Object d, int kind) {
		this.kind = kind;
		this.second = a;
		this.third = b;
		this.fourth = c;
		this.first = d;
	}

	@Override
	public final void run() {
		// Stays null unless the kind 14 branch catches a failure; no other branch reads or sets
		// it.
		String error = null;
		// Each kind runs a different deferred action with the stored arguments.
		switch (this.kind) {
			case 0:
				Box86_64EditPresetDialog.f((Box86_64EditPresetDialog) this.second, (EditText) this.third, (String) this.fourth, (Context) this.first);
				return;
			case 1:
				ContainerManager.b((ContainerManager) this.second, (JSONObject) this.third, (Handler) this.fourth, (Callback) this.first);
				return;
			case 2:
				ImageFsInstaller.d((File) this.second, (Activity) this.third, (DownloadProgressDialog) this.fourth, (ImageFs) this.first);
				return;
			case 3:
				InputControlsFragment.w((InputControlsFragment) this.second, (Spinner) this.third, (String[]) this.fourth, (ArrayList) this.first);
				return;
			case 4: {
				InputControlsFragment.n((Spinner) this.first, (InputControlsFragment) this.second, (MainActivity) this.third, (String) this.fourth);
				return;
			}
			case 5:
				MidiManager.c((Context) this.first, (Uri) this.second, (File) this.third, (MidiManager.OnSoundFontInstalledCallback) this.fourth);
				return;
			case 6: {
				SettingsFragment.h((ContainerConfig) this.second, (String) this.fourth, (Context) this.first, (Callback) this.third);
				return;
			}
			case 7:
				SettingsFragment.w((String) this.fourth, (Context) this.first, (String) this.second, (Callback) this.third);
				return;
			case 8:
				VKD3DConfigDialog.f((KeyValueSet) this.second, (Spinner) this.third, (Spinner) this.fourth, (View) this.first);
				return;
			case 9: {
				// Cases 9 to 12 share one shape. Each unpacks the slots, then calls getClass on
				// every argument so a null fails with NullPointerException before any message is
				// built. It then returns without sending when the registrar ignores calls to Dart.
				FlutterWebViewClient flutterWebViewClient = (FlutterWebViewClient) this.second;
				WebView webView = (WebView) this.third;
				Message dontResend = (Message) this.fourth;
				Message resend = (Message) this.first;
				WebViewClientApi api = flutterWebViewClient.api;
				ReplyHandle replyHandle = new ReplyHandle(2);
				api.getClass();
				webView.getClass();
				dontResend.getClass();
				resend.getClass();
				if (api.getPigeonRegistrar().getIgnoreCallsToDart()) {
					new PigeonError("ignore-calls-error", "Calls to Dart are being ignored.", "");
					return;
				}
				// The client must already be registered in the instance manager; otherwise the
				// callback returns without sending anything.
				if (!api.getPigeonRegistrar().getInstanceManager().containsInstance(flutterWebViewClient)) {
					new PigeonError("missing-instance-error",
							"Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.", "");
					return;
				}
				PigeonMessenger binaryMessenger = api.getPigeonRegistrar().getBinaryMessenger();
				PigeonCodec codec = api.getPigeonRegistrar().getCodec();
				// Sends a four-element list on the onFormResubmission channel: the client, the
				// view, then the two messages. The reply goes to a WebViewChannelHandler that
				// wraps replyHandle.
				new PigeonChannel(binaryMessenger,
						"dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission", codec,
						null).send(ListFactory.listOf(flutterWebViewClient, webView, dontResend, resend), new WebViewChannelHandler(12, replyHandle));
				return;
			}
			case 10: {
				FlutterWebViewClient flutterWebViewClient = (FlutterWebViewClient) this.second;
				WebView webView = (WebView) this.third;
				SslErrorHandler sslErrorHandler = (SslErrorHandler) this.fourth;
				SslError sslError = (SslError) this.first;
				WebViewClientApi api = flutterWebViewClient.api;
				ReplyHandle replyHandle = new ReplyHandle(2);
				api.getClass();
				webView.getClass();
				sslErrorHandler.getClass();
				sslError.getClass();
				if (api.getPigeonRegistrar().getIgnoreCallsToDart()) {
					new PigeonError("ignore-calls-error", "Calls to Dart are being ignored.", "");
					return;
				}
				if (!api.getPigeonRegistrar().getInstanceManager().containsInstance(flutterWebViewClient)) {
					new PigeonError("missing-instance-error",
							"Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.", "");
					return;
				}
				PigeonMessenger binaryMessenger = api.getPigeonRegistrar().getBinaryMessenger();
				PigeonCodec codec = api.getPigeonRegistrar().getCodec();
				// Same flow as case 9, on the onReceivedSslError channel, with the SSL handler and
				// the error as the last two list items.
				new PigeonChannel(binaryMessenger,
						"dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError", codec,
						null).send(ListFactory.listOf(flutterWebViewClient, webView, sslErrorHandler, sslError), new WebViewChannelHandler(13, replyHandle));
				return;
			}
			case 11: {
				FlutterWebViewClient flutterWebViewClient = (FlutterWebViewClient) this.second;
				WebView webView = (WebView) this.third;
				WebResourceRequest webResourceRequest = (WebResourceRequest) this.fourth;
				WebResourceError webResourceError = (WebResourceError) this.first;
				WebViewClientApi api = flutterWebViewClient.api;
				ReplyHandle replyHandle = new ReplyHandle(2);
				api.getClass();
				webView.getClass();
				webResourceRequest.getClass();
				webResourceError.getClass();
				if (api.getPigeonRegistrar().getIgnoreCallsToDart()) {
					new PigeonError("ignore-calls-error", "Calls to Dart are being ignored.", "");
					return;
				}
				if (!api.getPigeonRegistrar().getInstanceManager().containsInstance(flutterWebViewClient)) {
					new PigeonError("missing-instance-error",
							"Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.", "");
					return;
				}
				PigeonMessenger binaryMessenger = api.getPigeonRegistrar().getBinaryMessenger();
				PigeonCodec codec = api.getPigeonRegistrar().getCodec();
				// Same flow, on the onReceivedRequestError channel, with the request and the
				// resource error as the last two list items.
				new PigeonChannel(binaryMessenger,
						"dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError",
						codec, null).send(ListFactory.listOf(flutterWebViewClient, webView, webResourceRequest, webResourceError), new WebViewChannelHandler(9, replyHandle));
				return;
			}
			case 12: {
				FlutterWebViewClient flutterWebViewClient = (FlutterWebViewClient) this.second;
				WebView webView = (WebView) this.third;
				WebResourceRequest webResourceRequest = (WebResourceRequest) this.fourth;
				WebResourceResponse webResourceResponse = (WebResourceResponse) this.first;
				WebViewClientApi api = flutterWebViewClient.api;
				ReplyHandle replyHandle = new ReplyHandle(2);
				api.getClass();
				webView.getClass();
				webResourceRequest.getClass();
				webResourceResponse.getClass();
				if (api.getPigeonRegistrar().getIgnoreCallsToDart()) {
					new PigeonError("ignore-calls-error", "Calls to Dart are being ignored.", "");
					return;
				}
				if (!api.getPigeonRegistrar().getInstanceManager().containsInstance(flutterWebViewClient)) {
					new PigeonError("missing-instance-error",
							"Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.", "");
					return;
				}
				PigeonMessenger binaryMessenger = api.getPigeonRegistrar().getBinaryMessenger();
				PigeonCodec codec = api.getPigeonRegistrar().getCodec();
				// Same flow, on the onReceivedHttpError channel, with the request and the HTTP
				// response as the last two list items.
				new PigeonChannel(binaryMessenger,
						"dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError", codec,
						null).send(ListFactory.listOf(flutterWebViewClient, webView, webResourceRequest, webResourceResponse), new WebViewChannelHandler(2, replyHandle));
				return;
			}
			case 13:
				((ContainerManager) this.second).createContainerAsync((JSONObject) this.third, new ContainerCreateTask((Container[]) this.fourth, 7, (CountDownLatch) this.first));
				return;
			case 14: {
				String exePath = (String) this.fourth;
				String name = (String) this.second;
				Activity activity = (Activity) this.third;
				ResultWrapper resultWrapper = (ResultWrapper) this.first;
				// Its stack trace is filled in only on failure, but the holder is passed to
				// ResultRunnable on both paths.
				ErrorHolder errorHolder = new ErrorHolder();
				try {
					Log.i("NarvynTar", "launch: begin exe=" + exePath + " name=" + name);
					// Formats a freshly created Throwable to log the stack of the code that
					// requested this launch.
					Log.i("NarvynTar", "launch: \u672c\u6b21\u8bf7\u6c42\u8c03\u7528\u6808\n" + Log.getStackTraceString(new Throwable()));
					// Any Throwable from these steps skips all the rest and lands in the catch
					// below, so obtainContainer runs only after both environment calls return
					// normally.
					EnvInstaller.clearTmpDir(activity);
					EnvInstaller.ensureInstalled(activity);
					Log.i("NarvynTar", "launch: ensureInstalled done");
					Container container = EnvInstaller.obtainContainer(activity);
					Log.i("NarvynTar", "launch: container id=" + container.id);
					String winExe = EnvInstaller.toDosPath(activity, exePath);
					if (winExe == null) {
						throw new IllegalArgumentException("\u6e38\u620f\u5fc5\u987b\u4f4d\u4e8e\u624b\u673a\u5b58\u50a8\u6216\u5e94\u7528\u76ee\u5f55\u5185");
					}
					Log.i("NarvynTar", "launch: exeWin=" + winExe);
					LogFiles.append("emu", "容器就绪 id=" + container.id + "，写快捷方式：" + name);
					File shortcut = EnvInstaller.createShortcutFile(activity, name, winExe);
					// The display activity receives the container id and the shortcut file's
					// absolute path. With SINGLE_TOP, an instance already at the top of the task
					// gets the intent instead of a second instance being created.
					Intent intent = new Intent(activity, XServerDisplayActivity.class)
							.putExtra("container_id", container.id)
							.putExtra("shortcut_path", shortcut.getAbsolutePath())
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(intent);
					Log.i("NarvynTar", "launch: XServerDisplayActivity started");
				} catch (Throwable th) {
					Log.e("NarvynTar", "launch FAILED", th);
					// EnvInstaller.running is reset only on this failure path; the success path
					// leaves it unchanged.
					EnvInstaller.running = false;
					errorHolder.stackTrace = Log.getStackTraceString(th);
					// Appends the exception's class, its message (an empty string if null) and the
					// full stack trace to the emu log.
					LogFiles.append("emu", "启动失败：" + th.getClass().getName() + ": " + (th.getMessage() != null ? th.getMessage() : "") + "\n" + errorHolder.stackTrace);
					// The reported text falls back to the exception's simple class name when it
					// has no message, so a failure always yields a non-null error.
					String message = th.getMessage();
					if (message != null) {
						error = message;
					} else {
						error = th.getClass().getSimpleName();
					}
				}
				// Always posted on the UI thread; a null error means success, and errorHolder
				// carries the stack trace when the launch failed.
				activity.runOnUiThread(new ResultRunnable(error, resultWrapper, errorHolder, 21));
				return;
			}
			default:
				// Reached for kind 15 and any other code not matched above; the slots are read as
				// the activity, an Integer and two files.
				XServerDisplayActivity.o((XServerDisplayActivity) this.second, (File) this.fourth, (File) this.first, (Integer) this.third);
				return;
		}
	}
}
