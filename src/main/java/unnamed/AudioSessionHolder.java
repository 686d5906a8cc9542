package unnamed;

import java.util.function.IntConsumer;

/** An audio session id, once generated, and where it is reported: listener, on handler's thread. */
public final class AudioSessionHolder {
    public volatile Integer audioSessionId;
    public final AudioHandler handler;
    public final IntConsumer listener;

    public AudioSessionHolder(AudioHandler handler, IntConsumer listener) {
        this.handler = handler;
        this.listener = listener;
    }
}
