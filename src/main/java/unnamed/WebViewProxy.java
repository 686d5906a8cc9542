package unnamed;

/** The WebView's side of the plugin; marker is what its Dart callbacks' replies end on. */
public final class WebViewProxy {
    public static final int marker = 0;

    private WebViewProxy() {
    }
}
