/*
 * Abstract base combining CallbackBase and EventCallback; it always passes zero to the
 * CallbackBase constructor.
 */
package unnamed;

public abstract class BaseCallbackHolder extends CallbackBase implements EventCallback {
    protected BaseCallbackHolder() {
        super(0);
    }
}
