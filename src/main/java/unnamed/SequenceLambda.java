package unnamed;

import java.io.File;

/** The step functions of the lazy sequences: 4 and 6 test that a File is a file; 5 gives a Throwable's cause. */
public final class SequenceLambda {
    public final int kind;

    public SequenceLambda(int kind) {
        this.kind = kind;
    }

    public Object invoke(Object value) {
        if (kind == 5) return ((Throwable) value).getCause();
        return ((File) value).isFile();
    }
}
