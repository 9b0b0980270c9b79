package app.dorrato.support;

/**
 * One track of a saved project (JSON through Gson): its audio file, its time offset in ms, its
 * volume (50 is unit gain) and its 20 effect knob values in hundredths.
 */
public final class TrackItem {
    public String path;
    public int offset;
    public int volume;
    public int[] effects = new int[20];
}
