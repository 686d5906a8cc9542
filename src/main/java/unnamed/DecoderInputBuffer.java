package unnamed;

/**
 * A sample buffer: its presentation time and flags, of which FLAG_END_OF_STREAM marks the last.
 */
public class DecoderInputBuffer {
    public static final int FLAG_END_OF_STREAM = 4;

    public final int bufferReplacementMode;
    public long timeUs;
    public int flags;

    public DecoderInputBuffer(int bufferReplacementMode) {
        this.bufferReplacementMode = bufferReplacementMode;
    }

    public final boolean isEndOfStream() {
        return (flags & FLAG_END_OF_STREAM) != 0;
    }
}
