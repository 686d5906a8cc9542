package unnamed;

/** The completion of a callback sent to Dart. */
public final class ReplyHandle extends CallbackBase {
    public ReplyHandle(int arity) {
        super(arity);
    }
}
