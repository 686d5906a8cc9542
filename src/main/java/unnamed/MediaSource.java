package unnamed;

/** A source of media with a duration that may be seekable. */
public interface MediaSource {
    long getDurationUs();

    boolean isSeekable();
}
