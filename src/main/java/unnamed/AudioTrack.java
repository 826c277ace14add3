/*
 * A plain mutable holder: both fields are public and set directly, and only path has a getter.
 */
package unnamed;

/**
 * A song file and its duration in milliseconds.
 */
public class AudioTrack {
    public String path;
    public long duration;

    public String getPath() {
        return path;
    }
}
