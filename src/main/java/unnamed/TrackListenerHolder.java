package unnamed;

/** Holds the TrackListener that CallbackNotifier calls, or null. */
public class TrackListenerHolder {
    public TrackListener listener;
}
