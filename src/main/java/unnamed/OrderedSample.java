/*
 * Decoder buffer with a total ordering: end-of-stream buffers sort after all others, then by
 * timeUs, then by sequenceNumber to break ties.
 */
package unnamed;

public final class OrderedSample extends DecoderInputBuffer implements Comparable {

    public long sequenceNumber;

    @Override
    public final int compareTo(Object rhs) {
        OrderedSample s = (OrderedSample) rhs;
        if (this.isEndOfStream() != s.isEndOfStream()) {
            return this.isEndOfStream() ? 1 : -1;
        }

        long timeUsDelta = this.timeUs - s.timeUs;
        if (timeUsDelta == 0) {
            timeUsDelta = sequenceNumber - s.sequenceNumber;
            if (timeUsDelta == 0) {
                return 0;
            }
        }

        // Only the sign of the difference matters; for example, timeUs 500 against 300 returns 1.
        return timeUsDelta > 0 ? 1 : -1;
    }

    public OrderedSample(int bufferReplacementMode) {
        super(bufferReplacementMode);
    }
}
