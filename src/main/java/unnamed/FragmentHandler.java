package unnamed;

/** What FragmentClassCache.createFragmentHandler makes for a class id. */
public interface FragmentHandler {
}
