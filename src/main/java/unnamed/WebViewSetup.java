/*
 * Creates the registrar that its inline handlers share, and registers the plugin's host handlers
 * on one messenger. Each channel name is the fixed prefix plus the API and method names. Most
 * handlers are WebViewChannelHandler objects picked by a kind number. The two inline handlers each
 * read an instance identifier from the first element of the message list.
 */
package unnamed;

import java.util.List;

/** Installs the WebView plugin on a messenger: its registrar and its host-API handlers. */
public final class WebViewSetup implements ChannelSetup {
    private static final String PREFIX = "dev.flutter.pigeon.webview_flutter_android.";

    public WebViewRegistrar registrar;

    @Override
    public void setUp(PigeonMessenger messenger) {
        // The inline handlers read the registrar through this field when a message arrives, so it
        // must be set first; calling setUp again replaces it.
        registrar = new WebViewRegistrar(messenger);
        messenger.setMessageHandler(PREFIX + "WebStorage.deleteAllData", new WebViewChannelHandler(0));
        messenger.setMessageHandler(PREFIX + "WebViewClient.setSynchronousReturnValueForShouldOverrideUrlLoading",
                new WebViewChannelHandler(16));
        messenger.setMessageHandler(PREFIX + "FlutterAssetManager.getAssetFilePathByName", new WebViewChannelHandler(1));
        messenger.setMessageHandler(PREFIX + "WebViewClient.pigeon_defaultConstructor", new MethodCallHandler() {
            @Override
            public void handleCall(Object message, ResultCallback reply) {
                // The identifier arrives as some boxed Number, so it is read through longValue
                // whatever its width.
                long identifier = ((Number) ((List<?>) message).get(0)).longValue();
                registrar.instanceManager.add(new FlutterWebViewClient(new WebViewClientApi(registrar)), identifier);
                // The reply is sent only after the new client is registered under the identifier.
                reply.reply(PigeonResults.wrap(null));
            }
        });
        // Only the strong reference goes: the weak one lets the cleanup remove the instance once collected.
        messenger.setMessageHandler(PREFIX + "PigeonInternalInstanceManager.removeStrongReference", new MethodCallHandler() {
            @Override
            public void handleCall(Object message, ResultCallback reply) {
                registrar.instanceManager.strongRefs.remove(((Number) ((List<?>) message).get(0)).longValue());
                reply.reply(PigeonResults.wrap(null));
            }
        });
    }
}
