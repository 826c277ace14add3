/*
 * Exercises VideoPreviewActivity as the photo editor opens it, with frames rendered by
 * ImageCreatorService on the app's threads. Robolectric only records started services, so
 * runStartedServices builds and runs them, and waitUntil pumps the main looper while background
 * threads work until a flag or count says rendering is done. openPreview keeps the order the code
 * needs: select pictures, click the editor's done button, build the preview from the intent it
 * started, wait for the media player, run the services, then wait for
 * ImageCreatorService.isImageComplete. MyApplication keeps the selection, music, timing and frame
 * across instances, so resetState puts them back before every case.
 */
package cyvarix.slideshow.videomaker.photovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.ImageItem;
import unnamed.StorageUtils;

import cyvarix.slideshow.videomaker.photovideomaker.Splash.MyApplication;
import cyvarix.slideshow.videomaker.photovideomaker.activity.ImageEditActivity;
import cyvarix.slideshow.videomaker.photovideomaker.activity.ImageSelectionActivity;
import cyvarix.slideshow.videomaker.photovideomaker.activity.SongEditActivity;
import cyvarix.slideshow.videomaker.photovideomaker.activity.VideoPreviewActivity;
import cyvarix.slideshow.videomaker.photovideomaker.photo_video.services.ImageCreatorService;

/**
 * The preview, opened as the photo editor opens it, with its frames rendered for real.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * Picture i takes COLORS[i], so at most three pictures can be selected; asking for more runs
     * past the array.
     */
    static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN};

    @Before
    public void resetState() {
        // Every media source reports 3000 ms with no preparation delay, so the preview's
        // MediaPlayer can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MyApplication.songSelected = false;
        MyApplication.selectedMusic = null;
        MyApplication.secondsPerImage = 2f;
        // new MyApplication() is only a way in: the frame and selection it touches are shared
        // across instances, which startPreview relies on as well; -1 means no frame overlay.
        new MyApplication().setFrame(-1);
        new MyApplication().getSelectedImages().clear();
    }

    /** Runs every service that was started, as the system would; returns the last one. */
    static Service runStartedServices() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Service service = null;
        // Keeps draining until no intent is left, so a service started by another service during
        // this loop is run as well; each one is created and given a single start command.
        for (Intent intent; (intent = shadowOf((android.app.Application) app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        }
        return service;
    }

    /** Lets the main looper and the app's threads run until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws Exception {
        // Fails after 60 seconds; each round runs the main looper's posted work, then sleeps 10 ms
        // to give background threads time.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Selects pictures of the given colours, opens the preview from the editor and renders it. */
    static VideoPreviewActivity openPreview(int pictures) throws Exception {
        final VideoPreviewActivity preview = startPreview(pictures);
        // The preview's player exists only once the song is ready, and the rendering service is
        // started around then, so running services before this wait could find none.
        waitUntil(() -> preview.mediaPlayer != null);
        runStartedServices();
        waitUntil(() -> ImageCreatorService.isImageComplete);
        return preview;
    }

    /** Selects pictures of the given colours and opens the preview from the editor. */
    static VideoPreviewActivity startPreview(int pictures) throws Exception {
        for (int i = 0; i < pictures; i++) {
            ImageItem item = new ImageItem();
            // The pictures live in the app's files folder and go straight into the selection,
            // bypassing MediaStore.
            item.setData(picture("photo" + i + ".jpg", COLORS[i]).getAbsolutePath());
            new MyApplication().getSelectedImages().add(item);
        }
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class).setup().get();
        editor.findViewById(R.id.icDone).performClick();
        // The done button starts the preview for result; that same intent is replayed to build the
        // preview.
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
    }

    static File picture(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Runs the host's clock on, in small steps. */
    static void runClock(long millis) {
        // Ten-millisecond steps let each periodic tick fire at its own due time; runClock(1600),
        // for example, takes 160 steps.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int pixel(int frame, int x) {
        // Samples the decoded frame at column x on its middle row.
        return BitmapFactory.decodeFile(MyApplication.videoImages.get(frame)).getPixel(x, ImageCreatorService.VIDEO_SIZE / 2);
    }

    @Test
    public void framesAreRenderedAndAThemeTapRendersThemAgain() throws Exception {
        VideoPreviewActivity preview = openPreview(2);
        // Two pictures at 2 seconds each render 30 frames, and the seek bar's maximum follows that
        // count.
        assertEquals(30, MyApplication.videoImages.size());
        assertEquals(30, ((SeekBar) preview.findViewById(R.id.sbPlayTime)).getMax());
        assertNotNull(BitmapFactory.decodeFile(MyApplication.videoImages.get(29)));
        // Read under the default theme, to be compared with the same pixel after the theme
        // changes.
        int crossFade = pixel(15, 10);

        // The bundled song became the music.
        File song = new File(MyApplication.selectedMusic.path);
        assertEquals("temp.mp3", song.getName());
        try (InputStream raw = preview.getResources().openRawResource(R.raw.default_song)) {
            // A byte count equal to the bundled raw song shows the whole file was copied.
            assertEquals(raw.readAllBytes().length, song.length());
        }

        ArrangeTest.click(preview, R.id.rvThemes, 1);
        assertEquals("Slide", new MyApplication().getSelectedTheme(preview));
        // The theme tap restarts rendering asynchronously, so a started service must show up
        // before it can be run.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runStartedServices();
        // The size check keeps a partly rebuilt frame list from passing as done.
        waitUntil(() -> ImageCreatorService.isImageComplete && MyApplication.videoImages.size() == 30);
        assertNotEquals(crossFade, pixel(15, 10));
    }

    @Test
    public void frameTapLaysTheOverlayOverThePreview() throws Exception {
        VideoPreviewActivity preview = openPreview(2);
        ArrangeTest.click(preview, R.id.rvFrame, 1);
        // Row 1 chooses the red frame and shows it on the overlay; row 0 clears it back to -1.
        assertEquals(R.drawable.frame_red, new MyApplication().getFrame());
        assertNotNull(((android.widget.ImageView) preview.findViewById(R.id.ivFrame)).getDrawable());
        ArrangeTest.click(preview, R.id.rvFrame, 0);
        assertEquals(-1, new MyApplication().getFrame());
    }

    @Test
    public void playbackMovesTheSeekBarAndTheTimeAndDurationSetsTheTick() throws Exception {
        VideoPreviewActivity preview = openPreview(2);
        SeekBar seekBar = preview.findViewById(R.id.sbPlayTime);
        runClock(1600);
        // After 1600 ms the bar has moved 16 steps, one per 100 ms when each picture lasts 2
        // seconds.
        assertEquals(16, seekBar.getProgress());
        assertEquals("00:01", text(preview, R.id.tvTime));
        assertEquals("00:02", text(preview, R.id.tvEndTime));

        // Paused, it shows the tick already due and stops.
        preview.findViewById(R.id.video_clicker).performClick();
        runClock(1000);
        // One more step arrives after the pause and then none: 17 instead of the 26 that 1000 more
        // ms would bring.
        assertEquals(17, seekBar.getProgress());

        preview.findViewById(R.id.ibAddDuration).performClick();
        runClock(1000);
        // Row 4 of the duration list sets 3 seconds per picture, as checked below.
        ArrangeTest.click(preview, R.id.rvDuration, 4);
        // Paused and played again within a tick, it keeps a single chain of ticks.
        preview.findViewById(R.id.video_clicker).performClick();
        preview.findViewById(R.id.video_clicker).performClick();
        assertEquals(3f, MyApplication.secondsPerImage, 0f);
        runClock(300);
        int progress = seekBar.getProgress();
        runClock(600);
        // At 3 seconds per picture a tick comes every 150 ms, so 600 ms gives 4 steps; two
        // parallel tick chains would give 8.
        assertEquals(progress + 4, seekBar.getProgress());
        assertEquals("00:03", text(preview, R.id.tvEndTime));
    }

    @Test
    public void withoutTheBundledSongThePreviewPlaysSilently() throws Exception {
        // A file stands where the temp folder goes, so the bundled song cannot be copied.
        StorageUtils.tempDir.getParentFile().mkdirs();
        // createNewFile must succeed, so the temp folder path is a plain file and copying the song
        // there fails.
        assertTrue(StorageUtils.tempDir.createNewFile());
        VideoPreviewActivity preview = startPreview(2);
        // The play button's animation marks that the preview went on to start even though the song
        // copy failed.
        waitUntil(() -> preview.playPauseButton.getAnimation() != null);
        assertNull(preview.mediaPlayer);
    }

    @Test
    public void chosenSongBecomesTheMusic() throws Exception {
        VideoPreviewActivity preview = openPreview(2);
        File tune;
        try (InputStream raw = preview.getResources().openRawResource(R.raw.default_song)) {
            // The bundled song's bytes make the MediaStore entry a real playable audio file.
            tune = HomeTest.addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "tune.mp3", "audio/mpeg", "Music", raw.readAllBytes());
        }

        preview.findViewById(R.id.ibAddMusic).performClick();
        ShadowActivity.IntentForResult songs = shadowOf(preview).getNextStartedActivityForResult();
        // The music button opens SongEditActivity for result with code 101; picking its first row
        // sets the chosen path before the preview gets the result.
        assertEquals(101, songs.requestCode);
        SongEditActivity songEditor = Robolectric.buildActivity(SongEditActivity.class, songs.intent).setup().get();
        shadowOf((ListView) songEditor.findViewById(R.id.lvSongs)).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(songEditor).getResultCode());
        assertEquals(tune.getAbsolutePath(), MyApplication.selectedMusic.path);
        shadowOf(preview).receiveResult(songs.intent, Activity.RESULT_OK, null);
        assertTrue(MyApplication.songSelected);
    }

    @Test
    public void addedPhotoIsRenderedAndLengthensThePreview() throws Exception {
        VideoPreviewActivity preview = openPreview(2);
        File third = HomeTest.addPicture("green.jpg", Color.GREEN, 64, 48);
        // Reloading the gallery lets the selection screen list the picture added just before.
        new MyApplication().loadData(preview);
        preview.findViewById(R.id.ibAddImages).performClick();
        ShadowActivity.IntentForResult add = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(102, add.requestCode);
        ImageSelectionActivity selection = Robolectric.buildActivity(ImageSelectionActivity.class, add.intent).setup().get();
        ArrangeTest.click(selection, R.id.rvImages, 0);
        selection.findViewById(R.id.btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        // The new picture is appended after the two already selected, at index 2.
        assertEquals(third.getAbsolutePath(), new MyApplication().getSelectedImages().get(2).imagePath);

        shadowOf(preview).receiveResult(add.intent, Activity.RESULT_OK, null);
        runStartedServices();
        waitUntil(() -> ImageCreatorService.isImageComplete);
        // Three pictures render 60 frames, and both the seek bar and the end time grow with them.
        assertEquals(60, MyApplication.videoImages.size());
        assertEquals(60, ((SeekBar) preview.findViewById(R.id.sbPlayTime)).getMax());
        assertEquals("00:04", text(preview, R.id.tvEndTime));
    }
}
