package unnamed;

/** A message for a player: a type and its payload; delivered once handled. */
public final class PlayerMessage {
    public final Player player;
    public final int type;
    public final Object payload;
    public volatile boolean delivered;

    public PlayerMessage(Player player, int type, Object payload) {
        this.player = player;
        this.type = type;
        this.payload = payload;
    }
}
