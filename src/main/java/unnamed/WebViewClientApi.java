package unnamed;

/** The Dart API of WebViewClient callbacks. */
public final class WebViewClientApi extends WebViewRegistrarBase implements WebViewClientApiBase {
    public WebViewClientApi(WebViewRegistrar registrar) {
        super(registrar);
    }
}
