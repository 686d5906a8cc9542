package unnamed;

/** A named channel to Dart on a messenger. */
public class PigeonChannel {
    public final PigeonMessenger messenger;
    public final String name;
    public final PigeonCodec codec;
    public final Object taskQueue;

    public PigeonChannel(PigeonMessenger messenger, String name, PigeonCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.taskQueue = taskQueue;
    }

    /** Sends the message to Dart; its reply goes to callback. */
    public void send(Object message, ChannelHandler callback) {
        messenger.send(name, message, callback);
    }
}
