/*
 * Hands out track ids in an arithmetic sequence along with a string form, optionally prefixed by a
 * group index. Until generateNewId is first called, both getters report through Preconditions.fail
 * instead of returning an id.
 */
package unnamed;

public final class TrackIdGenerator {
    public final String formatPrefix;
    public final int startId;
    public final int increment;

    public String formatId;
    public int trackId;

    public TrackIdGenerator(int trackIdOffset, int trackIdIncrement) {
        this(Integer.MIN_VALUE, trackIdOffset, trackIdIncrement);
    }

    public TrackIdGenerator(int groupIndex, int trackIdOffset, int trackIdIncrement) {
        // Integer.MIN_VALUE means there is no group, so no prefix is added; group 2 gives the
        // prefix "2/".
        this.formatPrefix = groupIndex != Integer.MIN_VALUE ? groupIndex + "/" : "";
        this.startId = trackIdOffset;
        this.increment = trackIdIncrement;
        // Integer.MIN_VALUE marks "no id generated yet".
        this.trackId = Integer.MIN_VALUE;
        this.formatId = "";
    }

    public final void generateNewId() {
        // The first call yields startId, and each later call adds increment; for example, group 2,
        // offset 1 and increment 10 give "2/1", then "2/11".
        int newTrackId = this.trackId == Integer.MIN_VALUE ? this.startId : this.trackId + this.increment;
        this.trackId = newTrackId;
        this.formatId = formatPrefix + newTrackId;
    }

    public String getFormatId() {
        if (this.trackId != Integer.MIN_VALUE) {
            return this.formatId;
        } else {
            Preconditions.fail("generateNewId() must be called before retrieving ids.");
            return null;
        }
    }

    public int getTrackId() {
        if (this.trackId != Integer.MIN_VALUE) {
            return this.trackId;
        } else {
            Preconditions.fail("generateNewId() must be called before retrieving ids.");
            return 0;
        }
    }
}
