package unnamed;

/** Options handed to UriStreamLoader.load with a request. */
public interface LoadRequestOptions {
}
