package unnamed;

/** A callback that takes arity arguments. */
public abstract class CallbackBase {
    public final int arity;

    protected CallbackBase(int arity) {
        this.arity = arity;
    }
}
