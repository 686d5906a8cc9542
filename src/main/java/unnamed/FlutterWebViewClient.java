/*
 * Forwards four error and resubmission callbacks to PluginCallTask, kinds 9 to 12, each run at
 * once on the calling thread. None calls super, so WebViewClient's default handling is not applied
 * here; the SslErrorHandler and resend messages go on to the task. shouldOverrideUrlLoading keeps
 * the answer inherited from ConfigurableWebViewClient.
 */
package unnamed;

import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/** The plugin's WebViewClient: sends its events to Dart through api. */
public class FlutterWebViewClient extends ConfigurableWebViewClient {
    public final WebViewClientApi api;

    public FlutterWebViewClient(WebViewClientApi api) {
        this.api = api;
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        new PluginCallTask(this, view, dontResend, resend, 9).run();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The handler is passed on unanswered; whether the load proceeds or cancels depends on
        // what the task does with it.
        new PluginCallTask(this, view, handler, error, 10).run();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        new PluginCallTask(this, view, request, error, 11).run();
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        new PluginCallTask(this, view, request, errorResponse, 12).run();
    }
}
