package unnamed;

/** A function with no argument that gives back the value it holds (the seed of a generated sequence). */
public final class ValueLambda {
    public final int kind;
    public final Object value;

    public ValueLambda(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public Object invoke() {
        return value;
    }
}
