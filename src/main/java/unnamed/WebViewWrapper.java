package unnamed;

/** Holds a native instance handed to the WebView plugin. */
public final class WebViewWrapper {
    public final Object instance;

    public WebViewWrapper(Object instance) {
        this.instance = instance;
    }
}
