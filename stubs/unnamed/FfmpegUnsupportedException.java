// Stand-in for the ffmpeg-loader library's exception for a device it has no binary for.
package unnamed;

public class FfmpegUnsupportedException extends Exception {
    public FfmpegUnsupportedException(String message) {
        super(message);
    }
}
