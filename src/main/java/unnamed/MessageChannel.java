package unnamed;

/** The instance manager's name for PigeonChannel. */
public final class MessageChannel extends PigeonChannel {
    public MessageChannel(PigeonMessenger messenger, String name, PigeonCodec codec, Object taskQueue) {
        super(messenger, name, codec, taskQueue);
    }
}
