/*
 * Each start increments generation and launches a thread carrying that number. A thread keeps
 * working only while its number is still current, so an older thread stops at its next check and
 * cannot add a file. The next frame index is always videoImages.size(), which lets a new run
 * resume where the list ends. Frame files are named by run and index, so two runs never write the
 * same file. The thread that ends as the current run sets isImageComplete, which
 * CreateVideoService waits for, and then stops the service.
 */
package cyvarix.slideshow.videomaker.photovideomaker.photo_video.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ImageItem;
import unnamed.StorageUtils;
import unnamed.ThemeAdapter;

import cyvarix.slideshow.videomaker.photovideomaker.Splash.MyApplication;

/**
 * Renders the preview frames: for each pair of consecutive selected pictures, FRAMES_PER_IMAGE
 * frames of the theme's transition, written as JPEG files and appended to
 * MyApplication.videoImages one by one. It carries on from the frames the list already holds, so
 * a cleared list renders everything again. A newer start replaces a running one.
 */
public class ImageCreatorService extends Service {
    /**
     * Side length of the square frames, in pixels.
     */
    public static final int VIDEO_SIZE = 480;
    /**
     * Number of frames in one transition between two pictures.
     */
    public static final int FRAMES_PER_IMAGE = 30;

    /** False while a render runs; true once it has ended, complete or stopped early. */
    public static boolean isImageComplete;
    /**
     * volatile, so a running thread sees a newer start at its next loop check.
     */
    private static volatile int generation;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String theme = intent.getStringExtra("selected_theme");
        // isImageComplete is cleared here, before the thread starts, so a waiting encoder cannot
        // act on the previous run's flag.
        final int run = ++generation;
        isImageComplete = false;
        new Thread() {
            public void run() {
                createFrames(theme, run);
            }
        }.start();
        return START_NOT_STICKY;
    }

    public final void createFrames(String theme, int run) {
        // The selection is copied so that edits made on the UI thread do not change this render.
        List<ImageItem> images = new ArrayList<>(new MyApplication().getSelectedImages());
        // Three pictures give (3 - 1) * 30 = 60 frames.
        int total = (images.size() - 1) * FRAMES_PER_IMAGE;
        StorageUtils.tempDir.mkdirs();
        int loadedGap = -1;
        Bitmap from = null;
        Bitmap to = null;
        int index;
        // The loop also ends when needRestart is set or frameLimit is reached, and either case
        // still counts as ended for isImageComplete.
        while (run == generation && (index = MyApplication.videoImages.size()) < total
                && !MyApplication.needRestart && index < MyApplication.frameLimit) {
            // Index 45 falls in gap 1, between pictures 1 and 2, at step 15 of 30.
            int gap = index / FRAMES_PER_IMAGE;
            if (gap != loadedGap) {
                // The next gap starts from the picture that the last one ended on.
                from = to != null && gap == loadedGap + 1 ? to : loadSquare(images.get(gap).imagePath);
                to = loadSquare(images.get(gap + 1).imagePath);
                loadedGap = gap;
            }
            // t runs from 0 at step 0 to exactly 1 at step 29; step 15 gives 15/29, about 0.52.
            float t = (index % FRAMES_PER_IMAGE) / (FRAMES_PER_IMAGE - 1f);
            File file = new File(StorageUtils.tempDir, "frame_" + run + "_" + index + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                drawFrame(theme, from, to, t).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                // A write failure ends the loop, and the run is still marked as ended.
                break;
            }
            synchronized (MyApplication.videoImages) {
                // Checked under the list's lock: if a newer run has started or the size has
                // changed, this file is out of date and is not added.
                if (run == generation && MyApplication.videoImages.size() == index) {
                    MyApplication.videoImages.add(file.getAbsolutePath());
                }
            }
            MyApplication.reportPreparing(100f * (index + 1) / total);
        }
        if (run == generation) {
            isImageComplete = true;
            stopSelf();
        }
    }

    /**
     * The picture scaled to fit a black VIDEO_SIZE square.
     */
    public static Bitmap loadSquare(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample size is the shorter side divided by 480, and at least 1, so a 4000x3000
        // picture asks for a sample size of 3000 / 480 = 6.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / VIDEO_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap picture = BitmapFactory.decodeFile(path, options);
        Bitmap square = Bitmap.createBitmap(VIDEO_SIZE, VIDEO_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        canvas.drawColor(Color.BLACK);
        // The smaller of the two scales fits the whole picture and leaves black bars. For example,
        // a 480x320 decode scales by 1 and sits 80 pixels from the top.
        float scale = Math.min((float) VIDEO_SIZE / picture.getWidth(), (float) VIDEO_SIZE / picture.getHeight());
        float width = picture.getWidth() * scale;
        float height = picture.getHeight() * scale;
        float left = (VIDEO_SIZE - width) / 2;
        float top = (VIDEO_SIZE - height) / 2;
        canvas.drawBitmap(picture, null, new RectF(left, top, left + width, top + height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return square;
    }

    /**
     * One frame of the transition from one picture to the next, t going from 0 to 1.
     */
    public static Bitmap drawFrame(String theme, Bitmap from, Bitmap to, float t) {
        Bitmap frame = Bitmap.createBitmap(VIDEO_SIZE, VIDEO_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // THEMES[1] slides the new picture in from the right while the old one moves out to the
        // left.
        if (ThemeAdapter.THEMES[1].equals(theme)) {
            canvas.drawBitmap(from, -t * VIDEO_SIZE, 0, paint);
            canvas.drawBitmap(to, (1 - t) * VIDEO_SIZE, 0, paint);
        } else if (ThemeAdapter.THEMES[2].equals(theme)) {
            canvas.drawBitmap(from, 0, 0, paint);
            // The new picture grows from the centre, from nothing at t = 0 to full size at t = 1.
            canvas.scale(t, t, VIDEO_SIZE / 2f, VIDEO_SIZE / 2f);
            canvas.drawBitmap(to, 0, 0, paint);
        } else {
            canvas.drawBitmap(from, 0, 0, paint);
            // Every other theme, THEMES[0] included, fades the new picture in over the old one.
            paint.setAlpha(Math.round(255 * t));
            canvas.drawBitmap(to, 0, 0, paint);
        }
        return frame;
    }
}
