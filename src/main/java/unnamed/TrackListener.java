/*
 * Callback given an int event code when the track changes.
 */
package unnamed;

public interface TrackListener {
    void onTrackChanged(int event);
}
