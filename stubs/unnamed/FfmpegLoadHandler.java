// Stand-in for the ffmpeg-loader library's load handler.
package unnamed;

public interface FfmpegLoadHandler {
    void onStart();

    void onFailure(String message);

    void onFinish();

    void onSuccess(String message);

    void onLoaded();
}
