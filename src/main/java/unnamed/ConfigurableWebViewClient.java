package unnamed;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A WebViewClient whose answer to shouldOverrideUrlLoading Dart sets. */
public class ConfigurableWebViewClient extends WebViewClient {
    /** What the WebViewClient callbacks' replies end on. */
    public static final int marker = 0;

    public boolean returnValueForShouldOverrideUrlLoading;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return returnValueForShouldOverrideUrlLoading;
    }
}
