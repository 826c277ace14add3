/*
 * Mirrors ProgressListener under other method names; onVideoCreated receives the path of the
 * finished video.
 */
package unnamed;

/**
 * Progress of a video creation, each phase 0-100: frames prepared, then encoded.
 */
public interface VideoProgressListener {
    void onPreparingProgress(float progress);

    void onCreatingProgress(float progress);

    void onVideoCreated(String path);
}
