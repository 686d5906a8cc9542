package unnamed;

/** A player: its session controller, and the volume that messages set. */
public final class Player {
    public static final int MSG_SET_VOLUME = 2;

    public final SessionController controller;
    public volatile float volume = 1f;

    public Player(SessionController controller) {
        this.controller = controller;
    }

    /** Applies a message to its player and marks it delivered; an unknown type is a MessageException. */
    public static void deliverMessage(PlayerMessage message) throws MessageException {
        if (message.type != MSG_SET_VOLUME) {
            throw new MessageException("Unknown message type " + message.type);
        }
        message.player.volume = (Float) message.payload;
        message.delivered = true;
    }
}
