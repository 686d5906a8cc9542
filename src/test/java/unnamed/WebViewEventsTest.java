/*
 * Checks that FlutterWebViewClient forwards WebView callbacks to Dart over pigeon channels, and
 * that the registrar's instance manager releases instances Dart drops. Each test gets a
 * MainActivity set up by Robolectric, whose engine records outgoing messages in sent and can
 * receive messages as if they came from Dart. setUp uses Dart's default-constructor message to
 * create clients 7 and 8; client 7 is the one events are fired on, and 8 is the one released in
 * the cleanup test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.narvyn.narvyn.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebViewEventsTest {
    /**
     * Each channel name is this prefix followed by the API and method names.
     */
    private static final String PREFIX = "dev.flutter.pigeon.webview_flutter_android.";

    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final FlutterEngine engine = controller.get().engine;
    private final List<Object> replies = new ArrayList<>();
    /**
     * Two separate Message objects make it possible to tell which argument ended up in which
     * position.
     */
    private final Message dontResend = Message.obtain();
    private final Message resend = Message.obtain();
    private final SslErrorHandler sslHandler = new SslErrorHandler();
    private final SslError sslError = new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null);
    /**
     * Every method of this proxy returns null except equals, which compares by identity, so the
     * request can be compared inside Arrays.asList.
     */
    private final WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
            (proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0] : null);
    private final WebResourceError error = new WebResourceError() {
        @Override
        public int getErrorCode() {
            return WebViewClient.ERROR_HOST_LOOKUP;
        }

        @Override
        public CharSequence getDescription() {
            return "host lookup";
        }
    };
    private final WebResourceResponse response =
            new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
    private WebViewRegistrar registrar;
    private FlutterWebViewClient client;
    private WebView view;

    /**
     * Creates clients 7 and 8 through the channel and takes client 7 from the manager's strong
     * references.
     */
    @Before
    public void setUp() {
        registrar = controller.get().webViewSetup.registrar;
        dart("WebViewClient.pigeon_defaultConstructor", 7L);
        dart("WebViewClient.pigeon_defaultConstructor", 8L);
        client = (FlutterWebViewClient) registrar.instanceManager.strongRefs.get(7L);
        view = new WebView(RuntimeEnvironment.getApplication());
    }

    /** Dart's message on a pigeon channel, answered with the wrapped null. */
    private void dart(String channel, long identifier) {
        // remove(0) throws if no reply arrived during the send, and it keeps replies empty for the
        // next call.
        engine.sendFromDart(PREFIX + channel, Arrays.asList(identifier), replies::add);
        assertEquals(Collections.singletonList(null), replies.remove(0));
    }

    /**
     * The events fire in the same order as the names array in eventsOfHeldClientSentToDart.
     */
    private void fireEvents(FlutterWebViewClient target) {
        target.onFormResubmission(view, dontResend, resend);
        target.onReceivedSslError(view, sslHandler, sslError);
        target.onReceivedError(view, request, error);
        target.onReceivedHttpError(view, request, response);
    }

    /**
     * Each message's arguments are the client, then the view, then the event's two objects.
     * onReceivedError goes out on the onReceivedRequestError channel.
     */
    @Test
    public void eventsOfHeldClientSentToDart() {
        fireEvents(client);
        String[] names = {"onFormResubmission", "onReceivedSslError", "onReceivedRequestError", "onReceivedHttpError"};
        Object[][] args = {{dontResend, resend}, {sslHandler, sslError}, {request, error}, {request, response}};
        assertEquals(4, engine.sent.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(PREFIX + "WebViewClient." + names[i], engine.sent.get(i)[0]);
            assertEquals(Arrays.asList(client, view, args[i][0], args[i][1]), engine.sent.get(i)[1]);
        }
    }

    /**
     * The flag is reset before the second case, so that case tests only a client built with the
     * same api but never held by the manager.
     */
    @Test
    public void nothingSentWhenIgnoringCallsOrClientNotHeld() {
        registrar.ignoreCallsToDart = true;
        fireEvents(client);
        registrar.ignoreCallsToDart = false;
        fireEvents(new FlutterWebViewClient(client.api));
        assertTrue(engine.sent.isEmpty());
    }

    /**
     * Once Dart drops client 8, it must disappear from both maps after collection. Exactly one
     * removeStrongReference message for 8 is sent back, client 7 stays, and the cleanup task stays
     * scheduled.
     */
    @Test
    public void releasedClientRemovedOnceCollectedAndCleanupStopsWithActivity() {
        ReferenceCleaner cleaner = registrar.getInstanceManager();
        dart("PigeonInternalInstanceManager.removeStrongReference", 8L);
        // One GC call may not collect the client, so the loop retries up to 100 times, each time
        // letting the cleanup task that is due after delayMillis run.
        for (int i = 0; i < 100 && cleaner.weakRefs.containsKey(8L); i++) {
            System.gc();
            ShadowLooper.idleMainLooper(cleaner.delayMillis, TimeUnit.MILLISECONDS);
        }
        assertFalse(cleaner.strongRefs.containsKey(8L) || cleaner.weakRefs.containsKey(8L));
        assertTrue(cleaner.containsInstance(client));
        assertEquals(1, engine.sent.size());
        assertEquals(PREFIX + "PigeonInternalInstanceManager.removeStrongReference", engine.sent.get(0)[0]);
        assertEquals(Arrays.asList(8L), engine.sent.get(0)[1]);
        assertTrue(cleaner.handler.hasCallbacks(cleaner.cleanupTask));

        // Taking the activity through destroy must unschedule the cleanup task.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(cleaner.delayMillis, TimeUnit.MILLISECONDS);
        assertFalse(cleaner.handler.hasCallbacks(cleaner.cleanupTask));
    }
}
