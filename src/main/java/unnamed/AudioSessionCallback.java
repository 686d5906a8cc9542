package unnamed;

/** Kind 0: reports a new audio session id to its holder's listener. */
public final class AudioSessionCallback implements Runnable {
    private final AudioSessionHolder holder;
    private final int id;
    private final int kind;

    public AudioSessionCallback(AudioSessionHolder holder, int id, int kind) {
        this.holder = holder;
        this.id = id;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            holder.listener.accept(id);
        }
    }
}
