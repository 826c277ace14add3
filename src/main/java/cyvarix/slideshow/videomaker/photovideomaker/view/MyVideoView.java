/*
 * The listener is notified only of calls to start() and pause(), each after VideoView has handled
 * it. With no listener set, both methods behave like plain VideoView.
 */
package cyvarix.slideshow.videomaker.photovideomaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells its listener when it starts or pauses.
 */
public class MyVideoView extends VideoView {
    private PlayPauseListener listener;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPlayPauseListener(PlayPauseListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (listener != null) {
            listener.onVideoPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (listener != null) {
            listener.onVideoPause();
        }
    }

    public interface PlayPauseListener {
        void onVideoPause();

        void onVideoPlay();
    }
}
