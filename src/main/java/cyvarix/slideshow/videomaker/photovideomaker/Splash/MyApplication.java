/*
 * Activities and services communicate through these statics. The selection screens fill
 * selectedImages, selectedMusic and frame; ImageCreatorService appends rendered frames to
 * videoImages; CreateVideoService reads all of them to encode the video. The report methods send
 * progress to whichever of the two listeners is set, and either listener may be null. Only
 * onCreate relies on the real Application instance. The other instance methods just read or write
 * statics, so any new MyApplication() sees the same state.
 */
package cyvarix.slideshow.videomaker.photovideomaker.Splash;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppPaths;
import unnamed.AudioTrack;
import unnamed.ImageItem;
import unnamed.ProgressListener;
import unnamed.SongResource;
import unnamed.ThemeAdapter;
import unnamed.VideoProgressListener;

import cyvarix.slideshow.videomaker.photovideomaker.R;

/**
 * The app's shared state. Screens create their own instances with new, so every field is static
 * and the instance methods work on that static state.
 */
public class MyApplication extends Application {
    public static boolean isEditMode;
    /**
     * Starts at Integer.MAX_VALUE, which is above any list index.
     */
    public static int minMovedPosition = Integer.MAX_VALUE;
    public static boolean orderChanged;
    /** Paths of the rendered preview frames, written by a service thread. */
    public static final List<String> videoImages = Collections.synchronizedList(new ArrayList<String>());
    /**
     * While this is true, ImageCreatorService's render loop stops at its next check.
     */
    public static boolean needRestart;
    /**
     * ImageCreatorService renders a frame only while its index is below this value;
     * Integer.MAX_VALUE sets no cap.
     */
    public static int frameLimit = Integer.MAX_VALUE;
    /**
     * Seconds each picture-to-picture gap lasts in the video. CreateVideoService divides
     * FRAMES_PER_IMAGE (30) by it to get the input frame rate, so 2.0 gives 15 frames per second.
     */
    public static float secondsPerImage = 2.0f;
    public static boolean songSelected;
    public static SongResource defaultSong = new SongResource(R.raw.default_song);
    /**
     * When this is null, CreateVideoService encodes the video with no audio track.
     */
    public static AudioTrack selectedMusic;
    /** The device's pictures, newest first, as loadData found them. */
    public static final ArrayList<ImageItem> allImages = new ArrayList<>();
    public static ProgressListener progressListener;
    public static VideoProgressListener videoProgressListener;
    /**
     * getSelectedImages hands out this same list, so callers edit the shared selection in place.
     */
    private static final ArrayList<ImageItem> selectedImages = new ArrayList<>();
    /**
     * -1 means no overlay; CreateVideoService checks for it before calling getDrawable.
     */
    private static int frame = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        AppPaths.init();
    }

    /**
     * Scans every service that ActivityManager reports as running and compares class names.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the preparing phase (0-100) to both progress listeners.
     */
    public static void reportPreparing(float progress) {
        if (progressListener != null) {
            progressListener.onImageProgress(progress);
        }
        if (videoProgressListener != null) {
            videoProgressListener.onPreparingProgress(progress);
        }
    }

    /**
     * Reports the encoding phase (0-100) to both progress listeners.
     */
    public static void reportCreating(float progress) {
        if (progressListener != null) {
            progressListener.onVideoProgress(progress);
        }
        if (videoProgressListener != null) {
            videoProgressListener.onCreatingProgress(progress);
        }
    }

    /**
     * Reports the created video to both progress listeners, on the main thread.
     */
    public static void reportCreated(final String path) {
        // Posting to the main looper lets the encoder thread hand the path to listeners that touch
        // views. The listener fields are read when the post runs, not when it is queued.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onVideoCreated(path);
                }
                if (videoProgressListener != null) {
                    videoProgressListener.onVideoCreated(path);
                }
            }
        });
    }

    public void setOnProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void setVideoProgressListener(VideoProgressListener listener) {
        videoProgressListener = listener;
    }

    /**
     * Reads the paths of the device's pictures from MediaStore, newest first.
     */
    public void loadData(Context context) {
        allImages.clear();
        // The projection has only the DATA column, so the loop reads index 0. The LIKE pattern
        // keeps rows whose MIME type starts with image/.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.MIME_TYPE + " LIKE ?",
                new String[]{"image/%"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves allImages empty, because it was cleared above.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            ImageItem item = new ImageItem();
            item.setData(cursor.getString(0));
            allImages.add(item);
        }
        cursor.close();
    }

    /**
     * position must already exist in selectedImages, because set replaces an entry rather than
     * inserting one.
     */
    public void replaceImage(int position, ImageItem item) {
        selectedImages.set(position, item);
    }

    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    public void setFrame(int resId) {
        frame = resId;
    }

    public int getFrame() {
        return frame;
    }

    public void setMusic(AudioTrack track) {
        selectedMusic = track;
    }

    /**
     * The theme that the theme list stored, cross-fade until one is chosen.
     */
    public String getSelectedTheme(Context context) {
        // drawFrame sends any theme name other than THEMES[1] and THEMES[2] to its last branch, so
        // this default lands there.
        return context.getSharedPreferences("theme", Context.MODE_PRIVATE).getString("selected_theme", ThemeAdapter.THEMES[0]);
    }

    public void setSecondsPerImage(float seconds) {
        secondsPerImage = seconds;
    }
}
