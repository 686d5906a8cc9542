package unnamed;

/** The Dart API of WebViewClient callbacks. */
public final class WebViewClientApi extends WebViewRegistrarBase {
    public WebViewClientApi(WebViewRegistrar registrar) {
        super(registrar);
    }
}
