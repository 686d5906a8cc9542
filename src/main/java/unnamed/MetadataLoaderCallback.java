package unnamed;

/** Receives the emoji metadata load's outcome: keeps the repo or the failure. */
public class MetadataLoaderCallback {
    public volatile MetadataRepo repo;
    public volatile Throwable failure;

    public void onSuccess(MetadataRepo repo) {
        this.repo = repo;
    }

    public void onFailure(Throwable t) {
        this.failure = t;
    }
}
