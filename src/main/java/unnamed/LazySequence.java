package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * A sequence computed as it is iterated: a walk of a file tree (the root first, links not
 * followed), kind 2 the items of another sequence that pass a test, kind 3 a seed followed by
 * the function applied to the previous item until it gives null.
 */
public final class LazySequence implements Iterable<Object> {
    public final int kind;
    public final SequenceLambda function;
    public final Object source;
    public final WalkDirection direction;

    public LazySequence(File root, WalkDirection direction) {
        this.kind = 0;
        this.function = null;
        this.source = root;
        this.direction = direction;
    }

    public LazySequence(int kind, SequenceLambda function, Object source) {
        this.kind = kind;
        this.function = function;
        this.source = source;
        this.direction = null;
    }

    @Override
    public Iterator<Object> iterator() {
        if (kind == 2) return new FilteringIterator(this);
        if (kind == 3) return new GeneratorIterator(this);
        ArrayDeque<File> pending = new ArrayDeque<>();
        pending.push((File) source);
        return new Iterator<Object>() {
            @Override
            public boolean hasNext() {
                return !pending.isEmpty();
            }

            @Override
            public Object next() {
                File file = pending.pop();
                File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
                if (children != null) {
                    for (int i = children.length - 1; i >= 0; i--) pending.push(children[i]);
                }
                return file;
            }
        };
    }
}
