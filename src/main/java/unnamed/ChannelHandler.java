package unnamed;

/** Takes Dart's reply to a message native code sent on a channel. */
public interface ChannelHandler {
    void onMessageReceived(Object reply);
}
