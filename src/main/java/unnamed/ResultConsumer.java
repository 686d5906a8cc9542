package unnamed;

/** Takes a value and returns nothing. */
public interface ResultConsumer {
    void accept(Object value);
}
