package unnamed;

/** Holds one value, or null; the value may be replaced. */
public class Holder {
    public volatile Object value;

    public Holder(Object value) {
        this.value = value;
    }
}
