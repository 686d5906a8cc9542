package unnamed;

/** Installs the WebView plugin on a messenger: its registrar and its host-API handlers. */
public final class WebViewSetup implements ChannelSetup {
    private static final String PREFIX = "dev.flutter.pigeon.webview_flutter_android.";

    public WebViewRegistrar registrar;

    @Override
    public void setUp(PigeonMessenger messenger) {
        registrar = new WebViewRegistrar(messenger);
        messenger.setMessageHandler(PREFIX + "WebStorage.deleteAllData", new WebViewChannelHandler(0));
        messenger.setMessageHandler(PREFIX + "WebViewClient.setSynchronousReturnValueForShouldOverrideUrlLoading",
                new WebViewChannelHandler(16));
        messenger.setMessageHandler(PREFIX + "FlutterAssetManager.getAssetFilePathByName", new WebViewChannelHandler(1));
    }
}
