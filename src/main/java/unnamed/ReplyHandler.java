package unnamed;

import java.util.List;

/** Reads Dart's reply to the instance manager's removeStrongReference (kind 1) for callback. */
public final class ReplyHandler implements ChannelHandler {
    public final int kind;
    public final RemovalCallback callback;

    public ReplyHandler(int kind, RemovalCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }

    /** A list of more than one element is an error (code, message, details); a non-list means no connection. */
    @Override
    public void onMessageReceived(Object reply) {
        PigeonError error = null;
        if (!(reply instanceof List)) {
            error = new PigeonError("channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.",
                    "");
        } else if (((List<?>) reply).size() > 1) {
            List<?> wrapped = (List<?>) reply;
            error = new PigeonError((String) wrapped.get(0), (String) wrapped.get(1), (String) wrapped.get(2));
        }
        callback.onResult(error);
    }
}
