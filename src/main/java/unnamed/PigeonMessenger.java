package unnamed;

/** The Flutter engine's binary messenger: channels between native code and Dart. */
public interface PigeonMessenger {
    /** Registers the handler of the calls Dart makes on a channel; null removes it. */
    void setMessageHandler(String channel, MethodCallHandler handler);

    /** Sends a message to Dart on a channel; Dart's reply goes to callback, if any. */
    void send(String channel, Object message, ChannelHandler callback);
}
