/*
 * onStartCommand moves the work to a new thread, which calls stopSelf when it ends, whether it
 * succeeded or not. createVideo waits for ImageCreatorService.isImageComplete and takes a snapshot
 * of videoImages. It then copies or overlays each frame into tempDir as video_00000.jpg,
 * video_00001.jpg and so on, which is the sequence ffmpeg's %05d input pattern reads. Encoding
 * progress is parsed from ffmpeg's -progress lines on stdout. The created video is reported only
 * after a zero exit status; any failure is only logged.
 */
package cyvarix.slideshow.videomaker.photovideomaker.photo_video.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppPaths;
import unnamed.StorageUtils;

import cyvarix.slideshow.videomaker.photovideomaker.Splash.MyApplication;

/**
 * Makes the video from MyApplication's state: waits for the preview frames, draws the chosen frame
 * overlay on each, then encodes them with ffmpeg, with the selected music looped and cut to the
 * video's length, into a new .mp4 in StorageUtils.outputDir.
 */
public class CreateVideoService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread() {
            public void run() {
                createVideo();
                stopSelf();
            }
        }.start();
        return START_NOT_STICKY;
    }

    public final void createVideo() {
        try {
            // Polls every 100 ms. A render that stopped early also sets this flag, so fewer frames
            // than expected may follow.
            while (!ImageCreatorService.isImageComplete) {
                Thread.sleep(100);
            }
            // A copy, so frames added later do not change this run.
            List<String> frames = new ArrayList<>(MyApplication.videoImages);
            int frameId = new MyApplication().getFrame();
            // The overlay is loaded once and redrawn on every frame with new bounds.
            Drawable overlay = frameId == -1 ? null : getDrawable(frameId);
            for (int i = 0; i < frames.size(); i++) {
                File prepared = new File(StorageUtils.tempDir, String.format("video_%05d.jpg", i));
                if (overlay == null) {
                    Files.copy(Paths.get(frames.get(i)), prepared.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } else {
                    // decodeFile returns an immutable bitmap, so the mutable ARGB_8888 copy is
                    // needed before a Canvas can draw on it.
                    Bitmap frame = BitmapFactory.decodeFile(frames.get(i)).copy(Bitmap.Config.ARGB_8888, true);
                    overlay.setBounds(0, 0, frame.getWidth(), frame.getHeight());
                    overlay.draw(new Canvas(frame));
                    try (FileOutputStream out = new FileOutputStream(prepared)) {
                        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                }
                MyApplication.reportPreparing(100f * (i + 1) / frames.size());
            }
            // Each gap of FRAMES_PER_IMAGE frames lasts secondsPerImage, so 60 frames at 2.0
            // seconds give 60 * 2 / 30 = 4 seconds.
            float seconds = frames.size() * MyApplication.secondsPerImage / ImageCreatorService.FRAMES_PER_IMAGE;
            StorageUtils.outputDir.mkdirs();
            File video = new File(StorageUtils.outputDir, "Video_" + System.currentTimeMillis() + ".mp4");
            List<String> command = new ArrayList<>(Arrays.asList(AppPaths.getExecutablePath(this), "-y",
                    "-framerate", String.valueOf(ImageCreatorService.FRAMES_PER_IMAGE / MyApplication.secondsPerImage),
                    "-i", new File(StorageUtils.tempDir, "video_%05d.jpg").getAbsolutePath()));
            if (MyApplication.selectedMusic != null) {
                // -stream_loop -1 repeats the song endlessly, and the -t option below cuts it to
                // the video's length. The two maps take video from the pictures and audio from the
                // song.
                command.addAll(Arrays.asList("-stream_loop", "-1", "-i", MyApplication.selectedMusic.path, "-map", "0:v", "-map", "1:a", "-c:a", "aac"));
            }
            command.addAll(Arrays.asList("-t", String.valueOf(seconds), "-c:v", "libx264", "-pix_fmt", "yuv420p",
                    "-progress", "pipe:1", "-nostats", video.getAbsolutePath()));
            // Merging stderr into stdout lets a single reader drain both streams, so the ffmpeg
            // log also lands in lastLines.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            ArrayDeque<String> lastLines = new ArrayDeque<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // ffmpeg can write N/A as this value, which parseLong would reject.
                if (line.startsWith("out_time_ms=") && !line.endsWith("N/A")) {
                    // ffmpeg writes out_time_ms in microseconds.
                    float done = Long.parseLong(line.substring(12)) / 1e6f;
                    // For example, out_time_ms=2000000 is 2 seconds, which is 50 percent of a
                    // 4-second video. min caps any overshoot at 100.
                    MyApplication.reportCreating(Math.min(100f, 100f * done / seconds));
                }
                lastLines.addLast(line);
                // Keeps only the last 20 lines for the failure log.
                if (lastLines.size() > 20) {
                    lastLines.removeFirst();
                }
            }
            if (process.waitFor() != 0) {
                Log.e("CreateVideoService", "ffmpeg failed:\n" + String.join("\n", lastLines));
                return;
            }
            MyApplication.reportCreating(100f);
            MyApplication.reportCreated(video.getAbsolutePath());
        } catch (Exception e) {
            Log.e("CreateVideoService", "video not created", e);
        }
    }
}
