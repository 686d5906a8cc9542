package unnamed;

/** Takes the reply to a pigeon message from Dart. */
public interface ResultCallback {
    void reply(Object reply);
}
