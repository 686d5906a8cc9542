package unnamed;

/** Order of a file-tree walk: TOP_DOWN gives a directory before its contents. */
public enum WalkDirection {
    TOP_DOWN
}
