/*
 * Callbacks for one video creation. onVideoCreated receives the finished file's path, and the
 * progress floats are passed through as given.
 */
package unnamed;

/**
 * Progress of a video creation, each phase 0-100: frames prepared, then encoded.
 */
public interface ProgressListener {
    void onImageProgress(float progress);

    void onVideoCreated(String path);

    void onVideoProgress(float progress);
}
