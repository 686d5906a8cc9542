/*
 * Runs webview pigeon channel handlers inside a FlutterEngine under Robolectric. setUp registers
 * each channel setup the handler lists, and call() sends a message as Dart would, with the
 * arguments as a list, and expects exactly one reply. Replies are lists: a single null when a void
 * call succeeds, the value for results, or the exception's simple class name and its toString on
 * failure. The remaining tests call the handler's accept, apply and getDependencies directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.webkit.WebResourceRequest;
import android.webkit.WebStorage;
import android.webkit.WebViewClient;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tukaani.xz.UnsupportedOptionsException;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    /**
     * Every channel name is this prefix plus the API and method name.
     */
    private static final String PREFIX = "dev.flutter.pigeon.webview_flutter_android.";
    private static final String DELETE = "WebStorage.deleteAllData";
    private static final String OVERRIDE = "WebViewClient.setSynchronousReturnValueForShouldOverrideUrlLoading";

    private final FlutterEngine engine = new FlutterEngine();
    /**
     * Filled by the reply callback; call() removes each reply, so the list is empty between calls.
     */
    private final List<Object> replies = new ArrayList<>();

    @Before
    public void setUp() {
        // The channels used below get their handlers only through these setups, so registration
        // must come before any send.
        for (ChannelSetup setup : new WebViewChannelHandler(0).getDependencies()) {
            setup.setUp(engine);
        }
    }

    /** Dart's call on a pigeon channel; returns the one reply. */
    private List<?> call(String channel, Object... args) {
        engine.sendFromDart(PREFIX + channel, Arrays.asList(args), replies::add);
        // A handler that replied twice or not at all fails here.
        assertEquals(1, replies.size());
        return (List<?>) replies.remove(0);
    }

    @Test
    public void deleteAllDataRepliesWrappedNullOrWrappedError() {
        assertEquals(Collections.singletonList(null), call(DELETE, WebStorage.getInstance()));

        // A WebStorage whose delete throws, to show how a failure comes back.
        WebStorage broken = new WebStorage() {
            @Override
            public void deleteAllData() {
                throw new IllegalStateException("locked");
            }
        };
        List<?> error = call(DELETE, broken);
        assertEquals("IllegalStateException", error.get(0));
        // The second slot is the exception's toString: the full class name, then the message.
        assertEquals("java.lang.IllegalStateException: locked", error.get(1));

        // A message that can't be read throws to the caller and gets no reply.
        assertThrows(NullPointerException.class, () -> engine.sendFromDart(PREFIX + DELETE, null, replies::add));
        // The failed send left nothing in the reply list.
        assertTrue(replies.isEmpty());
    }

    @Test
    public void overrideFlagTakenByConfigurableClientOnly() {
        ConfigurableWebViewClient client = new ConfigurableWebViewClient();
        assertEquals(Collections.singletonList(null), call(OVERRIDE, client, true));
        // The flag sent over the channel is what shouldOverrideUrlLoading now returns.
        assertTrue(client.shouldOverrideUrlLoading(null, (WebResourceRequest) null));

        // A plain WebViewClient cannot take the flag, so the reply carries the error instead of
        // null.
        List<?> error = call(OVERRIDE, new WebViewClient(), true);
        assertEquals("IllegalStateException", error.get(0));
        assertEquals("java.lang.IllegalStateException: This WebViewClient doesn't support setting the "
                + "returnValueForShouldOverrideUrlLoading.", error.get(1));
    }

    @Test
    public void assetNameResolvedToItsPath() {
        // The asset name is resolved under flutter_assets.
        assertEquals(Collections.singletonList("flutter_assets/icons/app.png"),
                call("FlutterAssetManager.getAssetFilePathByName", "icons/app.png"));
    }

    @Test
    public void acceptApplyAndDependencies() {
        WebViewChannelHandler handler = new WebViewChannelHandler(0);
        handler.accept(new WebViewWrapper("view"));
        // accept refuses a wrapper holding null.
        assertThrows(NullPointerException.class, () -> handler.accept(new WebViewWrapper(null)));
        // apply widens an int to a Long and passes a string through unchanged.
        assertEquals(5L, handler.apply(new ValueWrapper(5)));
        assertEquals("text", handler.apply(new ValueWrapper("text")));

        ChannelSetup[] dependencies = handler.getDependencies();
        assertEquals(1, dependencies.length);
        assertTrue(dependencies[0] instanceof WebViewSetup);
        // Each getDependencies call builds fresh setup objects.
        assertNotSame(dependencies[0], handler.getDependencies()[0]);
    }

    @Test
    public void unsupportedOptionsThrownUnchecked() {
        UnsupportedOptionsException thrown = assertThrows(UnsupportedOptionsException.class,
                () -> WebViewChannelHandler.throwUnsupportedOptions("no filter"));
        assertEquals("no filter", thrown.getMessage());
    }
}
