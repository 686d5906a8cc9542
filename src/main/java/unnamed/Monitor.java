package unnamed;

/** Counts the milliseconds since the last update; at 300000 the held Settings keep the screen on. */
public final class Monitor {
    public volatile long lastUpdate;
    /** Holds the Settings. */
    public final Holder holder;

    public Monitor(Holder holder) {
        this.holder = holder;
    }
}
