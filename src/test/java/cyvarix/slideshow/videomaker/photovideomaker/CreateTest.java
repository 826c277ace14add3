/*
 * Encodes a video from the preview with the ffmpeg installed by home, then checks the file, the
 * progress display and the share screen. The PreviewTest helpers run the started services and wait
 * for results. The encoded video is checked with the ffprobe found on the host's PATH, so that
 * tool must be installed. The ffmpeg.path system property swaps in another executable, and it is
 * cleared after each test so an override does not leak into the next one.
 */
package cyvarix.slideshow.videomaker.photovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import unnamed.StorageUtils;

import cyvarix.slideshow.videomaker.photovideomaker.Splash.MyApplication;
import cyvarix.slideshow.videomaker.photovideomaker.Splash.Spalsh_StartActivity;
import cyvarix.slideshow.videomaker.photovideomaker.activity.ProgressActivity;
import cyvarix.slideshow.videomaker.photovideomaker.activity.ShareActivity;
import cyvarix.slideshow.videomaker.photovideomaker.activity.VideoPreviewActivity;

/**
 * Creating the video from the preview with ffmpeg, its progress, and the share screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateTest {
    final PreviewTest preview = new PreviewTest();

    @Before
    public void setUp() {
        // Each test starts from PreviewTest's reset state, so a selection or temp files left by an
        // earlier test do not change its counts.
        preview.resetState();
    }

    @After
    public void resetFfmpeg() {
        System.clearProperty("ffmpeg.path");
    }

    /** Starts home (which installs ffmpeg), opens a two-photo preview and taps Done. */
    static VideoPreviewActivity createFromPreview(int frame) throws Exception {
        // Storage is granted and home is set up first, since that is what installs ffmpeg before
        // the preview opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(HomeTest.STORAGE);
        Robolectric.buildActivity(Spalsh_StartActivity.class).setup();
        VideoPreviewActivity screen = PreviewTest.openPreview(2);
        // frame is the position tapped in the preview's frame list; the encoding test passes 1 and
        // then checks for a red overlay.
        ArrangeTest.click(screen, R.id.rvFrame, frame);
        screen.findViewById(R.id.iv_done).performClick();
        return screen;
    }

    static String ffprobe(String entries, File video) throws Exception {
        // -of csv=p=0 prints bare values, one per line, with no keys or section names.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", video.getPath()).start();
        // stdout is read to the end before waitFor, so the process cannot block on a full pipe
        // while this waits for it.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        process.waitFor();
        return out;
    }

    @Test
    public void doneEncodesTheVideoAndOpensTheShareScreen() throws Exception {
        VideoPreviewActivity screen = createFromPreview(1);
        // The service started by Done runs here, and the wait lasts until the encode opens the
        // share screen for a result.
        PreviewTest.runStartedServices();
        PreviewTest.waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult share = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(112, share.requestCode);
        // The share screen gets the video's path in EXTRA_TEXT; the file must sit directly in
        // StorageUtils.outputDir.
        File video = new File(share.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(StorageUtils.outputDir, video.getParentFile());
        // The length must be within 1/15 s of 2 seconds, the value asserted for this two-photo
        // preview.
        assertEquals(2.0, Double.parseDouble(ffprobe("format=duration", video)), 1 / 15.0);
        // One codec_type per stream, so index 1 is the second stream, which must be the audio
        // track.
        assertEquals("audio", ffprobe("stream=codec_type", video).split("\\s+")[1]);
        assertEquals("Creating Video 100%", screen.progressText.getText().toString());

        // The red frame overlay is drawn into the frames that were encoded.
        int corner = BitmapFactory.decodeFile(new File(StorageUtils.tempDir, "video_00000.jpg").getPath()).getPixel(2, 2);
        assertTrue(Color.red(corner) > 200 && Color.green(corner) < 80);

        // The share screen's OK closes the preview.
        shadowOf(screen).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void progressScreenFollowsACreationAndOpensTheShareScreen() throws Exception {
        // Frame 0, so no overlay is applied in this run.
        createFromPreview(0);
        // The preview has stopped, and home sent the user to the progress screen.
        new MyApplication().setOnProgressListener(null);
        // The progress screen is built after the listener is cleared, and the service runs only
        // after that, so all reports go to this screen.
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        PreviewTest.runStartedServices();
        PreviewTest.waitUntil(() -> shadowOf(progress).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult share = shadowOf(progress).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        assertTrue(new File(share.intent.getStringExtra(Intent.EXTRA_TEXT)).length() > 0);
        // The progress text is read from the screen's tvProgress view, and it must end at 100%.
        assertEquals("Creating Video 100%", PreviewTest.text(progress, R.id.tvProgress));
        shadowOf(progress).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertTrue(progress.isFinishing());
    }

    @Test
    public void failedEncodeReportsNoVideo() throws Exception {
        // /bin/false exits with failure straight away and writes nothing, so the encode fails.
        System.setProperty("ffmpeg.path", "/bin/false");
        VideoPreviewActivity screen = createFromPreview(0);
        Service service = PreviewTest.runStartedServices();
        // The service's self-stop marks the end of the failed run; the clock is then advanced 100
        // ms so any posted callbacks run.
        PreviewTest.waitUntil(() -> shadowOf(service).isStoppedBySelf());
        PreviewTest.runClock(100);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        String[] videos = StorageUtils.outputDir.list();
        // list() returns null when the folder does not exist, which counts as zero videos.
        assertEquals(0, videos == null ? 0 : videos.length);
    }

    @Test
    public void shareScreenPlaysAndSharesTheVideo() throws Exception {
        // This video is never created here; the path is only handed to the share screen and to the
        // share intents.
        File video = new File(StorageUtils.outputDir, "Video_1.mp4");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra(Intent.EXTRA_TEXT, video.getPath())).setup().get();
        // Play starts the video and posts progressUpdater; tapping the video area pauses it and
        // removes that callback.
        share.findViewById(R.id.ivPlayPause).performClick();
        assertTrue(share.videoView.isPlaying());
        assertTrue(share.progressHandler.hasCallbacks(share.progressUpdater));
        share.findViewById(R.id.list_item_video_clicker).performClick();
        assertFalse(share.videoView.isPlaying());
        assertFalse(share.progressHandler.hasCallbacks(share.progressUpdater));

        // The three arrays line up by index: each button must send to its app's package, with type
        // video/mp4 and the file's URI as the stream.
        int[] buttons = {R.id.llFacebook, R.id.llInsta, R.id.llWhatsapp};
        String[] packages = {"com.facebook.katana", "com.instagram.android", "com.whatsapp"};
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(share).getNextStartedActivity();
            assertEquals(packages[i], sent.getPackage());
            assertEquals("video/mp4", sent.getType());
            assertEquals(Uri.fromFile(video), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        share.findViewById(R.id.llMore).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
        // With activity checking on, Robolectric throws ActivityNotFoundException for intents no
        // installed app resolves. That makes the WhatsApp tap take its not-installed path and show
        // the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        share.findViewById(R.id.llWhatsapp).performClick();
        assertEquals("WhatsApp doesn't installed", ShadowToast.getTextOfLatestToast());

        // Home closes the share screen with RESULT_OK, which the earlier screens take as their cue
        // to finish.
        share.findViewById(R.id.txtHome).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertTrue(share.isFinishing());
    }
}
