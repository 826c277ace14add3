/*
 * Drives the home screen, Spalsh_StartActivity, by clicking its layout's buttons and reading the
 * intents, permission requests and results Robolectric records. setUp puts a fresh AdConfig in the
 * static Splash_Activity.adConfig before any home screen is built, because the more-apps and
 * policy buttons read their addresses from it. The static helpers are shared with the other screen
 * checks: STORAGE and answerPermissions stand in for the system permission dialog, and addPicture
 * and addMedia put files into MediaStore the way another app saving them would. Each recorded
 * intent is consumed when it is read, so a later null read means nothing new was started.
 */
package cyvarix.slideshow.videomaker.photovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;

import unnamed.AdConfig;
import unnamed.AppPaths;

import cyvarix.slideshow.videomaker.photovideomaker.Splash.Exit_Activity;
import cyvarix.slideshow.videomaker.photovideomaker.Splash.MyApplication;
import cyvarix.slideshow.videomaker.photovideomaker.Splash.PolicyActivity;
import cyvarix.slideshow.videomaker.photovideomaker.Splash.Spalsh_StartActivity;
import cyvarix.slideshow.videomaker.photovideomaker.Splash.Splash_Activity;
import cyvarix.slideshow.videomaker.photovideomaker.activity.ImageSelectionActivity;
import cyvarix.slideshow.videomaker.photovideomaker.activity.MyCreationActivity;
import cyvarix.slideshow.videomaker.photovideomaker.activity.ProgressActivity;
import cyvarix.slideshow.videomaker.photovideomaker.photo_video.services.CreateVideoService;

/**
 * The home screen's jobs, clicked through its layout.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * STORAGE[1], the write permission, is the one whose rationale flag the permission case
     * switches to tell a plain refusal from a permanent one.
     */
    static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Replaced before each case so every home screen sees the same two addresses, which the
        // policy and more-apps cases then compare against.
        Splash_Activity.adConfig = new AdConfig();
        Splash_Activity.adConfig.setMoreApps("https://example.com/apps");
        Splash_Activity.adConfig.setPrivacy("https://example.com/privacy");
    }

    static Spalsh_StartActivity home() {
        return Robolectric.buildActivity(Spalsh_StartActivity.class).setup().get();
    }

    /** Adds a picture of the given colour to the device's MediaStore and returns its file. */
    static File addPicture(String name, int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A solid colour at JPEG quality 90 gives each picture pixels that can be told apart after
        // rendering.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, "image/jpeg", "Pictures", jpeg.toByteArray());
    }

    /** Adds a file to the device's MediaStore, as an app saving it would, and returns it. */
    static File addMedia(Uri collection, String name, String mimeType, String folder, byte[] content) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = context.getContentResolver().insert(collection, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write(content);
        }
        // Reads back the DATA column so the caller gets the same filesystem path that the app sees
        // when it scans MediaStore, for example to compare with an image's imagePath.
        try (android.database.Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return new File(cursor.getString(0));
        }
    }

    /**
     * Each call removes the intent it returns, so two calls in a row see two successive starts.
     */
    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Answers the permission dialog that the activity has open, as the system does, granting
     * each permission whose result is 0; returns the request's permissions.
     */
    static String[] answerPermissions(Activity activity, int... results) {
        // The permission dialog is recorded as an activity started for result; taking it here
        // removes it, which is why a later null read proves no new dialog was opened.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // results needs at least one entry per requested name, or the index runs past its end;
        // each grant is made before the result is delivered so the activity's own permission check
        // already sees it.
        for (int i = 0; i < names.length; i++) {
            if (results[i] == 0) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[i]);
            }
        }
        // A result carrying the names and results extras is routed by the framework to
        // onRequestPermissionsResult, just as a real dialog's answer would be.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return names;
    }

    @Test
    public void startAsksForStorageAndOpensSelectionOnceGranted() {
        Spalsh_StartActivity home = home();
        // The home screen asks as soon as it is created, with code 13; answering 0 and -1 grants
        // only the first requested permission.
        assertEquals(13, shadowOf(home).getLastRequestedPermission().requestCode);
        answerPermissions(home, 0, -1);
        home.findViewById(R.id.ivStart).performClick();
        // With one permission still missing, the start button asks again, this time with code 11.
        assertEquals(11, shadowOf(home).getLastRequestedPermission().requestCode);

        // Interrupted, the system answers with no results: nothing happens.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled answer with no data leads to neither a new dialog nor the selection screen.
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        // Refused: it asks again and opens nothing.
        home.findViewById(R.id.ivStart).performClick();
        // While the system would still show a rationale, a refusal counts as an ordinary one, so
        // the screen asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], true);
        answerPermissions(home, -1);
        assertEquals(11, shadowOf(home).getLastRequestedPermission().requestCode);
        // peekNextStartedActivity leaves the new dialog in place so the next answerPermissions
        // call can answer it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).peekNextStartedActivity().getAction());

        // Refused for good ("don't ask again"): it stops asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], false);
        answerPermissions(home, -1);
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        // After the permanent refusal a fresh tap still opens a request, which the next line
        // answers.
        home.findViewById(R.id.ivStart).performClick();

        // Set before the grant so the check afterwards shows the granted path turns edit mode off.
        MyApplication.isEditMode = true;
        answerPermissions(home, 0);
        ShadowActivity.IntentForResult selection = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ImageSelectionActivity.class.getName(), selection.intent.getComponent().getClassName());
        // The selection screen is started for result with code 12, so the home screen hears back
        // when it closes.
        assertEquals(12, selection.requestCode);
        assertFalse(MyApplication.isEditMode);
    }

    @Test
    public void creationAndPolicyButtonsOpenTheirScreens() {
        Spalsh_StartActivity home = home();
        home.findViewById(R.id.btn_creation).performClick();
        assertEquals(MyCreationActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        home.findViewById(R.id.btn_policy).performClick();
        Intent policy = nextStarted(home);
        assertEquals(PolicyActivity.class.getName(), policy.getComponent().getClassName());
        // Building PolicyActivity from the recorded intent shows that the page its WebView loads
        // is the privacy address set in setUp.
        PolicyActivity screen = Robolectric.buildActivity(PolicyActivity.class, policy).setup().get();
        assertEquals("https://example.com/privacy", shadowOf(findWebView(screen)).getLastLoadedUrl());
    }

    static WebView findWebView(Activity activity) {
        // Relies on the WebView being the first child of the content root; any other layout makes
        // this cast throw.
        return (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void linksOpenTheStoreOrToastWhenNoAppCanOpenThem() {
        Spalsh_StartActivity home = home();
        home.findViewById(R.id.btn_moreapp).performClick();
        Intent more = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("https://example.com/apps", more.getDataString());

        home.findViewById(R.id.btn_rate).performClick();
        // The rate button points at the Google Play listing for the app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), nextStarted(home).getDataString());

        // With activity checks on, startActivity throws when no app resolves the intent, as on a
        // device without Google Play, and the screen answers with the toast.
        shadowOf(app).checkActivities(true);
        home.findViewById(R.id.btn_rate).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheIconThroughTheFileProvider() throws Exception {
        Spalsh_StartActivity home = home();
        home.findViewById(R.id.btn_share).performClick();
        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The shared picture goes through the app's FileProvider authority as a content Uri rather
        // than a file path.
        assertEquals("cyvarix.slideshow.videomaker.photovideomaker.provider", uri.getAuthority());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app.getPackageName()));
        File icon = new File(app.getExternalCacheDir(), "image.png");
        assertTrue(icon.length() > 0);
        try (java.io.InputStream in = app.getContentResolver().openInputStream(uri)) {
            // Reading through the Uri yields as many bytes as the icon cached in the external
            // cache folder, which shows the provider maps to that very file.
            assertEquals(icon.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void backAsksBeforeClosingHome() {
        Spalsh_StartActivity home = home();
        home.onBackPressed();
        // Back does not finish the screen; it opens Exit_Activity for result with code 1010 and
        // waits for the answer.
        ShadowActivity.IntentForResult exit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Exit_Activity.class.getName(), exit.intent.getComponent().getClassName());
        assertEquals(1010, exit.requestCode);

        Exit_Activity declined = Robolectric.buildActivity(Exit_Activity.class, exit.intent).setup().get();
        declined.findViewById(R.id.btnNo).performClick();
        assertTrue(declined.isFinishing());
        // The code the exit screen set on No is passed back, and the home screen stays open; the
        // same round trip after Yes closes it.
        shadowOf(home).receiveResult(exit.intent, shadowOf(declined).getResultCode(), null);
        assertFalse(home.isFinishing());

        Exit_Activity confirmed = Robolectric.buildActivity(Exit_Activity.class, exit.intent).setup().get();
        confirmed.findViewById(R.id.btnYes).performClick();
        shadowOf(home).receiveResult(exit.intent, shadowOf(confirmed).getResultCode(), null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void startUpInstallsFfmpegLoadsPicturesAndCleansTempImages() throws Exception {
        File picture = addPicture("one.jpg", Color.RED, 64, 48);
        // The temp folder holds a 2048-byte frame and an empty file; after startup only the frame
        // is gone, so the cleanup removes some files and keeps others.
        File temp = new File(AppPaths.appDirectory, ".temp_image");
        temp.mkdirs();
        File staleFrame = new File(temp, "frame_1_0.jpg");
        try (FileOutputStream out = new FileOutputStream(staleFrame)) {
            out.write(new byte[2048]);
        }
        File smallFile = new File(temp, "small.jpg");
        smallFile.createNewFile();

        Spalsh_StartActivity home = home();
        // Before storage is granted no pictures are loaded, even though one is already in
        // MediaStore.
        assertTrue(MyApplication.allImages.isEmpty());
        // Startup also installs the ffmpeg binary at the app's executable path and marks it
        // runnable.
        assertTrue(new File(AppPaths.getExecutablePath(home)).canExecute());
        assertFalse(staleFrame.exists());
        assertTrue(smallFile.exists());

        // Granting both permissions triggers the load, which finds exactly the one picture added
        // above.
        answerPermissions(home, 0, 0);
        assertEquals(1, MyApplication.allImages.size());
        assertEquals(picture.getAbsolutePath(), MyApplication.allImages.get(0).imagePath);
    }

    @Test
    public void runningCreationRedirectsToProgress() {
        // A running CreateVideoService is faked in ActivityManager, so the home screen on creation
        // hands over to ProgressActivity and finishes itself.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, CreateVideoService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
        Spalsh_StartActivity home = home();
        assertEquals(ProgressActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
