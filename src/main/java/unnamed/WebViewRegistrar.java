/*
 * Bundles what the WebView plugin's proxy APIs share: the messenger, an instance manager built on
 * it, the codec, and a flag for muting calls to Dart.
 */
package unnamed;

/** The WebView plugin's registrar on a messenger, with its instance manager. */
public final class WebViewRegistrar implements PigeonRegistrar {
    public final PigeonMessenger binaryMessenger;
    public final ReferenceCleaner instanceManager;
    public volatile boolean ignoreCallsToDart;

    public WebViewRegistrar(PigeonMessenger binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
        // The instance manager is wired to an InstanceManagerApi on this same messenger.
        this.instanceManager = new ReferenceCleaner(new InstanceListener(new InstanceManagerApi(binaryMessenger)));
    }

    @Override
    public boolean getIgnoreCallsToDart() {
        return ignoreCallsToDart;
    }

    @Override
    public ReferenceCleaner getInstanceManager() {
        return instanceManager;
    }

    @Override
    public PigeonMessenger getBinaryMessenger() {
        return binaryMessenger;
    }

    @Override
    public PigeonCodec getCodec() {
        // The codec comes from a static provider, so every registrar returns the same one.
        return InstanceManagerApi.codecProvider.getCodec();
    }
}
