package com.narvyn.narvyn;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;

import unnamed.ChannelSetup;
import unnamed.LogFiles;
import unnamed.MethodCall;
import unnamed.MethodReply;
import unnamed.NarvynChannelHandler;
import unnamed.Toasts;
import unnamed.WebViewChannelHandler;
import unnamed.WebViewSetup;

/**
 * The launcher activity: starts the engine, joins the app's method channels to it (log, the
 * activity's own calls, download guard and emulator) and installs the WebView plugin.
 */
public class MainActivity extends Activity {
    public static final String LOG_CHANNEL = "narvyn/log";
    public static final String APP_CHANNEL = "narvyn/app";
    public static final String GUARD_CHANNEL = "narvyn/guard";

    public FlutterEngine engine;
    public WebViewSetup webViewSetup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogFiles.setDir(new File(getFilesDir(), "logs"));
        Toasts.context = getApplicationContext();
        engine = new FlutterEngine();
        engine.setMessageHandler(LOG_CHANNEL, new NarvynChannelHandler(this, 0));
        engine.setMessageHandler(APP_CHANNEL, new NarvynChannelHandler(this, 1));
        engine.setMessageHandler(GUARD_CHANNEL, new NarvynChannelHandler(this, 2));
        for (ChannelSetup setup : new WebViewChannelHandler(0).getDependencies()) {
            setup.setUp(engine);
            webViewSetup = (WebViewSetup) setup;
        }
        LogFiles.write("app", "启动");
    }

    /** Stops the WebView plugin's instance cleanup with the activity. */
    @Override
    protected void onDestroy() {
        webViewSetup.registrar.instanceManager.cancelled = true;
        super.onDestroy();
    }

    /** Mode 1 of the channels: no call of the activity's own is known, so each is not implemented. */
    public static void handleChannelCall(MainActivity activity, MethodCall call, MethodReply result) {
        result.notImplemented();
    }
}
