/*
 * Acts as one object that can play several roles on a Flutter message channel, chosen by the
 * integer kind fixed at construction. As an incoming handler, handleCall unpacks the argument
 * list, runs one platform action and sends back a wrapped result or a wrapped error. That action
 * is clearing WebStorage, setting a WebViewClient flag or resolving a string. As a reply receiver
 * for outgoing callbacks, onMessageReceived sorts each reply into success, an error read from the
 * reply, or a connection failure. The two switches read kind independently, so one number can mean
 * different things in each, and the class also offers small static helpers that throw or cast.
 */
package unnamed;

import android.media.metrics.LogSessionId;
import android.view.SurfaceControl;
import android.webkit.WebStorage;
import android.webkit.WebViewClient;

import java.util.List;

import org.tukaani.xz.UnsupportedOptionsException;

/**
 * Implements five callback interfaces so a single instance can be registered wherever any of them
 * is expected. Only onMessageReceived and handleCall branch on kind, while accept, apply and
 * getDependencies behave the same for every instance.
 */
public final class WebViewChannelHandler implements ResultConsumer, ResultFunction, DependencyProvider, ChannelHandler, MethodCallHandler {
    /**
     * Selects the branch in onMessageReceived and handleCall; it is final and set once, so a given
     * instance always takes the same branch.
     */
    public final int kind;

    /**
     * Both constructors leave an instance in the same state, storing only kind.
     */
    public WebViewChannelHandler(int kind, Object unused) {
        this.kind = kind;
    }

    public WebViewChannelHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Returns the platform constant LogSessionId.LOG_SESSION_ID_NONE, which stands for no log
     * session.
     */
    public static LogSessionId noLogSessionId() {
        return LogSessionId.LOG_SESSION_ID_NONE;
    }

    /**
     * Plain cast: a null value passes through as null, and any other object that is not a
     * Transaction throws ClassCastException.
     */
    public static SurfaceControl.Transaction asTransaction(Object value) {
        return (SurfaceControl.Transaction) value;
    }

    public static void throwIllegalState() {
        throw new IllegalStateException();
    }

    public static void throwIllegalStateWithCause(Object first, Object second, Object third, Throwable cause) {
        // Concatenation converts each argument with String.valueOf, so null parts appear as the
        // text null; for example first "a", second null and third 3 give the message anull3.
        String message = "" + first + second + third;
        throw new IllegalStateException(message, cause);
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwRuntimeWithValue(String message, Object value, Throwable cause) {
        // The value is appended directly after the message with no separator, so message "id=" and
        // value 5 give "id=5"; a null value appends the text null.
        throw new RuntimeException(new StringBuilder(message).append(value).toString(), cause);
    }

    /**
     * Keeps message and cause as given; unlike throwRuntimeWithValue, nothing is appended to the
     * message.
     */
    public static void throwRuntime(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    /**
     * Builds the checked UnsupportedOptionsException from the XZ library and routes it through
     * sneakyThrow, so this method needs no throws clause yet still throws the checked type.
     */
    public static void throwUnsupportedOptions(String message) {
        try {
            throw new UnsupportedOptionsException(message);
        } catch (Throwable thrown) {
            // The throw keyword before sneakyThrow only tells the compiler that this path ends;
            // sneakyThrow itself throws and never returns a value.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Throws java.lang.Error, which handlers that catch only Exception will not intercept.
     */
    public static void throwError(String message) {
        throw new Error(message);
    }

    /**
     * Casts to WebViewWrapper and calls getClass on its instance field as a null check. A null
     * instance throws NullPointerException, a value of another type throws ClassCastException, and
     * otherwise nothing happens.
     */
    @Override
    public void accept(final Object value) {
        ((WebViewWrapper) value).instance.getClass();
    }

    @Override
    public Object apply(final Object value) {
        // Unwraps the ValueWrapper and hands its value field to ValueCodec.convert, returning
        // whatever that produces; an input that is not a ValueWrapper throws ClassCastException.
        return ValueCodec.convert(((ValueWrapper) value).value);
    }

    @Override
    public ChannelSetup[] getDependencies() {
        // Creates a fresh array holding a new WebViewSetup on every call, so two calls never
        // return the same array or setup object.
        return new ChannelSetup[]{new WebViewSetup()};
    }

    // Replies to Flutter callbacks: an error is built from the reply but not forwarded.
    @Override
    public void onMessageReceived(final Object result) {
        // Kind 1 handles replies for the WebView onScrollChanged channel, and kinds 2 through 14
        // each match one WebViewClient callback channel. Every other kind, including 0 and 16,
        // falls to default, which handles doUpdateVisitedHistory.
        switch (kind) {
            case 1: {
                    // A List reply is the normal reply shape; anything else, including null, is
                    // treated as the channel being unreachable.
                    if (result instanceof List) {
                        final List<Object> wrapped = ((List<Object>) result);
                        // Only lists with more than one element are read as an error triple of
                        // code, message and details; an empty or single-element list counts as
                        // success. For example ["bad-arg", "Oops", "ctx"] becomes
                        // PigeonError("bad-arg", "Oops", "ctx"), while [null] takes the else
                        // branch.
                        if (wrapped.size() > 1) {
                            // Each entry is cast to String, so a code or message that is not a
                            // string throws ClassCastException; null entries pass the cast and
                            // become null fields.
                            final String code = ((String) wrapped.get(0));
                            final String message = ((String) wrapped.get(1));
                            final String details = ((String) wrapped.get(2));
                            final PigeonError error = new PigeonError(code, message, details);
                            // Case 1 is the only branch that reads WebViewProxy.marker; every
                            // other branch reads ConfigurableWebViewClient.marker.
                            final int marker = WebViewProxy.marker;
                        } else {
                            // Success path: the reply carries no error, so only the marker field
                            // is read.
                            final int marker = WebViewProxy.marker;
                        }
                    } else {
                        // Builds a fixed channel-error whose message names the exact callback
                        // channel and whose details are blank; this channel name is the only thing
                        // that differs between the cases.
                        final PigeonError error = new PigeonError("channel-error",
                                "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebView.onScrollChanged'.",
                                "");
                        final int marker = WebViewProxy.marker;
                    }
                }
                // Each case returns right after its block, so no case falls through into the next.
                return;
            // Kinds 2 through 14 repeat the kind 1 logic, except that they read
            // ConfigurableWebViewClient.marker and name a WebViewClient channel in the connection
            // error.
            case 2: {
                    if (result instanceof List) {
                        final List<Object> wrapped = ((List<Object>) result);
                        if (wrapped.size() > 1) {
                            final String code = ((String) wrapped.get(0));
                            final String message = ((String) wrapped.get(1));
                            final String details = ((String) wrapped.get(2));
                            final PigeonError error = new PigeonError(code, message, details);
                            final int marker = ConfigurableWebViewClient.marker;
                        } else {
                            final int marker = ConfigurableWebViewClient.marker;
                        }
                    } else {
                        final PigeonError error = new PigeonError("channel-error",
                                "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError'.",
                                "");
                        final int marker = ConfigurableWebViewClient.marker;
                    }
                }
                return;
            case 3: {
                    if (result instanceof List) {
                        final List<Object> wrapped = ((List<Object>) result);
                        if (wrapped.size() > 1) {
                            final String code = ((String) wrapped.get(0));
                            final String message = ((String) wrapped.get(1));
                            final String details = ((String) wrapped.get(2));
                            final PigeonError error = new PigeonError(code, message, details);
                            final int marker = ConfigurableWebViewClient.marker;
                        } else {
                            final int marker = ConfigurableWebViewClient.marker;
                        }
                    } else {
                        final PigeonError error = new PigeonError("channel-error",
                                "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onLoadResource'.",
                                "");
                        final int marker = ConfigurableWebViewClient.marker;
                    }
                }
                return;
            case 4: {
                    if (result instanceof List) {
                        final List<Object> wrapped = ((List<Object>) result);
                        if (wrapped.size() > 1) {
                            final String code = ((String) wrapped.get(0));
                            final String message = ((String) wrapped.get(1));
                            final String details = ((String) wrapped.get(2));
                            final PigeonError error = new PigeonError(code, message, details);
                            final int marker = ConfigurableWebViewClient.marker;
                        } else {
                            final int marker = ConfigurableWebViewClient.marker;
                        }
                    } else {
                        final PigeonError error = new PigeonError("channel-error",
                                "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedLoginRequest'.",
                                "");
                        final int marker = ConfigurableWebViewClient.marker;
                    }
                }
                return;
            case 5: {
                    if (result instanceof List) {
                        final List<Object> wrapped = ((List<Object>) result);
                        if (wrapped.size() > 1) {
                            final String code = ((String) wrapped.get(0));
                            final String message = ((String) wrapped.get(1));
                            final String details = ((String) wrapped.get(2));
                            final PigeonError error = new PigeonError(code, message, details);
                            final int marker = ConfigurableWebViewClient.marker;
                        } else {
                            final int marker = ConfigurableWebViewClient.marker;
                        }
                    } else {
                        final PigeonError error = new PigeonError("channel-error",
                                "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onPageStarted'.",
                                "");
                        final int marker = ConfigurableWebViewClient.marker;
                    }
                }
                return;
            case 6: {
                    if (result instanceof List) {
                        final List<Object> wrapped = ((List<Object>) result);
                        if (wrapped.size() > 1) {
                            final String code = ((String) wrapped.get(0));
                            final String message = ((String) wrapped.get(1));
                            final String details = ((String) wrapped.get(2));
                            final PigeonError error = new PigeonError(code, message, details);
                            final int marker = ConfigurableWebViewClient.marker;
                        } else {
                            final int marker = ConfigurableWebViewClient.marker;
                        }
                    } else {
                        final PigeonError error = new PigeonError("channel-error",
                                "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest'.",
                                "");
                        final int marker = ConfigurableWebViewClient.marker;
                    }
                }
                return;
            // Kind 7 names the requestLoading channel in its connection error; the reply parsing
            // is the same as in kind 1.
            case 7: {
                    if (result instanceof List) {
                        final List<Object> wrapped = ((List<Object>) result);
                        if (wrapped.size() > 1) {
                            final String code = ((String) wrapped.get(0));
                            final String message = ((String) wrapped.get(1));
                            final String details = ((String) wrapped.get(2));
                            final PigeonError error = new PigeonError(code, message, details);
                            final int marker = ConfigurableWebViewClient.marker;
                        } else {
                            final int marker = ConfigurableWebViewClient.marker;
                        }
                    } else {
                        final PigeonError error = new PigeonError("channel-error",
                                "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading'.",
                                "");
                        final int marker = ConfigurableWebViewClient.marker;
                    }
                }
                return;
            case 8: {
                    if (result instanceof List) {
                        final List<Object> wrapped = ((List<Object>) result);
                        if (wrapped.size() > 1) {
                            final String code = ((String) wrapped.get(0));
                            final String message = ((String) wrapped.get(1));
                            final String details = ((String) wrapped.get(2));
                            final PigeonError error = new PigeonError(code, message, details);
                            final int marker = ConfigurableWebViewClient.marker;
                        } else {
                            final int marker = ConfigurableWebViewClient.marker;
                        }
                    } else {
                        final PigeonError error = new PigeonError("channel-error",
                                "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onPageCommitVisible'.",
                                "");
                        final int marker = ConfigurableWebViewClient.marker;
                    }
                }
                return;
            case 9: {
                    if (result instanceof List) {
                        final List<Object> wrapped = ((List<Object>) result);
                        if (wrapped.size() > 1) {
                            final String code = ((String) wrapped.get(0));
                            final String message = ((String) wrapped.get(1));
                            final String details = ((String) wrapped.get(2));
                            final PigeonError error = new PigeonError(code, message, details);
                            final int marker = ConfigurableWebViewClient.marker;
                        } else {
                            final int marker = ConfigurableWebViewClient.marker;
                        }
                    } else {
                        final PigeonError error = new PigeonError("channel-error",
                                "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError'.",
                                "");
                        final int marker = ConfigurableWebViewClient.marker;
                    }
                }
                return;
            case 10: {
                    if (result instanceof List) {
                        final List<Object> wrapped = ((List<Object>) result);
                        if (wrapped.size() > 1) {
                            final String code = ((String) wrapped.get(0));
                            final String message = ((String) wrapped.get(1));
                            final String details = ((String) wrapped.get(2));
                            final PigeonError error = new PigeonError(code, message, details);
                            final int marker = ConfigurableWebViewClient.marker;
                        } else {
                            final int marker = ConfigurableWebViewClient.marker;
                        }
                    } else {
                        final PigeonError error = new PigeonError("channel-error",
                                "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onPageFinished'.",
                                "");
                        final int marker = ConfigurableWebViewClient.marker;
                    }
                }
                return;
            case 11: {
                    if (result instanceof List) {
                        final List<Object> wrapped = ((List<Object>) result);
                        if (wrapped.size() > 1) {
                            final String code = ((String) wrapped.get(0));
                            final String message = ((String) wrapped.get(1));
                            final String details = ((String) wrapped.get(2));
                            final PigeonError error = new PigeonError(code, message, details);
                            final int marker = ConfigurableWebViewClient.marker;
                        } else {
                            final int marker = ConfigurableWebViewClient.marker;
                        }
                    } else {
                        final PigeonError error = new PigeonError("channel-error",
                                "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpAuthRequest'.",
                                "");
                        final int marker = ConfigurableWebViewClient.marker;
                    }
                }
                return;
            case 12: {
                    if (result instanceof List) {
                        final List<Object> wrapped = ((List<Object>) result);
                        if (wrapped.size() > 1) {
                            final String code = ((String) wrapped.get(0));
                            final String message = ((String) wrapped.get(1));
                            final String details = ((String) wrapped.get(2));
                            final PigeonError error = new PigeonError(code, message, details);
                            final int marker = ConfigurableWebViewClient.marker;
                        } else {
                            final int marker = ConfigurableWebViewClient.marker;
                        }
                    } else {
                        final PigeonError error = new PigeonError("channel-error",
                                "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission'.",
                                "");
                        final int marker = ConfigurableWebViewClient.marker;
                    }
                }
                return;
            case 13: {
                    if (result instanceof List) {
                        final List<Object> wrapped = ((List<Object>) result);
                        if (wrapped.size() > 1) {
                            final String code = ((String) wrapped.get(0));
                            final String message = ((String) wrapped.get(1));
                            final String details = ((String) wrapped.get(2));
                            final PigeonError error = new PigeonError(code, message, details);
                            final int marker = ConfigurableWebViewClient.marker;
                        } else {
                            final int marker = ConfigurableWebViewClient.marker;
                        }
                    } else {
                        final PigeonError error = new PigeonError("channel-error",
                                "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError'.",
                                "");
                        final int marker = ConfigurableWebViewClient.marker;
                    }
                }
                return;
            // Kind 14 is the last numbered case; kind 15, anything higher and anything below 1 go
            // to default.
            case 14: {
                    if (result instanceof List) {
                        final List<Object> wrapped = ((List<Object>) result);
                        if (wrapped.size() > 1) {
                            final String code = ((String) wrapped.get(0));
                            final String message = ((String) wrapped.get(1));
                            final String details = ((String) wrapped.get(2));
                            final PigeonError error = new PigeonError(code, message, details);
                            final int marker = ConfigurableWebViewClient.marker;
                        } else {
                            final int marker = ConfigurableWebViewClient.marker;
                        }
                    } else {
                        final PigeonError error = new PigeonError("channel-error",
                                "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onScaleChanged'.",
                                "");
                        final int marker = ConfigurableWebViewClient.marker;
                    }
                }
                return;
            // Catches every kind not listed above, such as 0, 15 or 16, so an instance built with
            // kind 16 for handleCall would report doUpdateVisitedHistory failures here.
            default: {
                    if (result instanceof List) {
                        final List<Object> wrapped = ((List<Object>) result);
                        if (wrapped.size() > 1) {
                            final String code = ((String) wrapped.get(0));
                            final String message = ((String) wrapped.get(1));
                            final String details = ((String) wrapped.get(2));
                            final PigeonError error = new PigeonError(code, message, details);
                            final int marker = ConfigurableWebViewClient.marker;
                        } else {
                            final int marker = ConfigurableWebViewClient.marker;
                        }
                    } else {
                        final PigeonError error = new PigeonError("channel-error",
                                "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.doUpdateVisitedHistory'.",
                                "");
                        final int marker = ConfigurableWebViewClient.marker;
                    }
                }
                return;
        }
    }

    /**
     * Every branch follows the same order: null-check and unpack the argument list, run one action
     * inside try, then reply exactly once with the wrapped result or with an error built by
     * PigeonErrors.wrapError. Failures while unpacking happen before try, so they propagate to the
     * caller instead of becoming an error reply.
     */
    @Override
    public void handleCall(final Object message, final ResultCallback reply) {
        // Kinds here are 0, 16 and everything else; unlike in onMessageReceived, kinds 1 through
        // 14 all reach the default branch.
        switch (kind) {
            // Expects message to be a list whose first element is the WebStorage to clear.
            case 0: {
                    // getClass serves as a null check: a null message throws NullPointerException
                    // here, outside the try, so reply is never called.
                    message.getClass();
                    final List wrapped = ((List) message);
                    final Object first = wrapped.get(0);
                    first.getClass();
                    final WebStorage item = ((WebStorage) first);
                    List response;
                    try {
                        // Clears all data held by that WebStorage; any throwable from it is caught
                        // below and returned as an error reply.
                        item.deleteAllData();
                        // The call returns nothing, so success is sent as the wrapped form of
                        // null.
                        response = PigeonResults.wrap(null);
                    } catch (final Throwable throwable) {
                        response = PigeonErrors.wrapError(throwable);
                    }
                    // Called after the try/catch so the caller receives exactly one reply whether
                    // the deletion succeeded or failed.
                    reply.reply(response);
                }
                return;
            // Expects the list [client, flag], where client is a WebViewClient and flag is a
            // non-null Boolean.
            case 16: {
                    message.getClass();
                    final List wrapped = ((List) message);
                    final Object first = wrapped.get(0);
                    first.getClass();
                    final WebViewClient client = ((WebViewClient) first);
                    final Object second = wrapped.get(1);
                    // The null check before unboxing turns a null flag into a NullPointerException
                    // before try, rather than into an error reply.
                    second.getClass();
                    final boolean booleanValue = ((Boolean) second).booleanValue();
                    List response;
                    try {
                        // The type check sits inside try, so a plain WebViewClient produces an
                        // IllegalStateException that is sent back as an error reply, not thrown to
                        // the caller.
                        if (!(client instanceof ConfigurableWebViewClient)) {
                            throw new IllegalStateException("This WebViewClient doesn't support setting the returnValueForShouldOverrideUrlLoading.");
                        }
                        ((ConfigurableWebViewClient) client).returnValueForShouldOverrideUrlLoading = booleanValue;
                        // Reached only after the flag has been stored on a
                        // ConfigurableWebViewClient; the reply carries null as its value.
                        response = PigeonResults.wrap(null);
                    } catch (final Throwable throwable) {
                        response = PigeonErrors.wrapError(throwable);
                    }
                    reply.reply(response);
                }
                return;
            // Any kind other than 0 and 16 expects a list whose first element is a String.
            default: {
                    message.getClass();
                    // A null message throws NullPointerException at the getClass check on the next
                    // line, or at this line when the list is empty; both happen before try, so no
                    // reply is sent.
                    final Object first = ((List) message).get(0);
                    first.getClass();
                    // A first element that is not a String throws ClassCastException here, before
                    // try, so it is not turned into an error reply.
                    final String argument = ((String) first);
                    List response;
                    try {
                        // Whatever StringResolver.resolve returns is wrapped as the success value;
                        // any exception it throws becomes an error reply instead.
                        response = PigeonResults.wrap(StringResolver.resolve(argument));
                    } catch (final Throwable throwable) {
                        response = PigeonErrors.wrapError(throwable);
                    }
                    reply.reply(response);
                }
                return;
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked because of erasure, so no cast happens at run time and the
        // original throwable keeps its real type. At the call site T is inferred as
        // RuntimeException, which lets the compiler accept the call without a throws clause.
        throw (T) thrown;
    }
}
