/*
 * Narrows MediaSource by redeclaring getDurationUs and isSeekable, adding no new members.
 */
package unnamed;

public interface SeekableMediaSource extends MediaSource {
    @Override
    long getDurationUs();

    @Override
    boolean isSeekable();
}
