package unnamed;

/** A player message its player could not handle. */
public class MessageException extends Exception {
    public MessageException(String message) {
        super(message);
    }
}
