package unnamed;

/** Maps a value to another. */
public interface ResultFunction {
    Object apply(Object value);
}
