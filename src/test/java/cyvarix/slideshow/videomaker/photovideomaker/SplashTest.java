/*
 * Launches the app's manifest launcher, the splash, and follows it to the home screen on the main
 * looper's fake clock. The splash reads its config from a cloud database file chosen by the system
 * property cloud.database.file; each case can point it at a missing or empty file, and the
 * property is cleared afterwards. A successful fetch is saved into the admodel SharedPreferences,
 * and the home screen is started with fromSplash unless the device is offline. startedWithin runs
 * the clock on and then reads the screens the splash started.
 */
package cyvarix.slideshow.videomaker.photovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import cyvarix.slideshow.videomaker.photovideomaker.Splash.Spalsh_StartActivity;

/**
 * The launch job: the splash, as the manifest starts it, leads to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @After
    public void resetDatabase() {
        // Clearing the property stops a database file chosen in one case from leaking into the
        // next one run in the same JVM.
        System.clearProperty("cloud.database.file");
    }

    /** Starts the manifest's launcher activity. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolving the launcher through the package manager follows the manifest instead of
        // naming the splash class.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** The first screen that the activity starts while the clock runs on by the given time. */
    static Intent startedWithin(Activity activity, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Intent first = null;
        // Drains every recorded start and keeps the last one read, or null when nothing was
        // started in that time.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            first = next;
        }
        return first;
    }

    @Test
    public void fetchedConfigIsSavedAndHomeOpensAfterTheAdFails() throws Exception {
        Activity splash = launch();
        assertNull(startedWithin(splash, 1999));
        // Nothing starts within 1999 ms and home starts with one more, so the splash waits exactly
        // 2000 ms before opening it.
        Intent home = startedWithin(splash, 1);
        assertEquals(Spalsh_StartActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("fromSplash", false));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("admodel", Context.MODE_PRIVATE);
        // The ad flag, the interstitial unit and the privacy address are the fetched config as
        // saved.
        assertEquals(1, prefs.getInt("isAdmobEnable", 0));
        assertEquals("ca-app-pub-0000000000000000/0000000002", prefs.getString("adMobInter", ""));
        assertEquals("https://example.com/privacy-policy", prefs.getString("privacy", ""));
        // Building the home screen from that intent shows it sets up with its start button.
        Activity started = Robolectric.buildActivity(Spalsh_StartActivity.class, home).setup().get();
        assertNotNull(started.findViewById(R.id.ivStart));
    }

    @Test
    public void withoutNetworkHomeOpensWithoutTheExtra() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the splash skips the fetch and still opens home after 2000 ms,
        // only without the extra.
        shadowOf(manager).setActiveNetworkInfo(null);
        Intent home = startedWithin(launch(), 2000);
        assertEquals(Spalsh_StartActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(home.hasExtra("fromSplash"));
    }

    @Test
    public void cancelledFetchStillOpensHome() throws Exception {
        // Pointing at a file that does not exist makes the fetch fail, so home still opens with
        // fromSplash but no ad unit is saved.
        System.setProperty("cloud.database.file", "no/such/database.json");
        Intent home = startedWithin(launch(), 2000);
        assertTrue(home.getBooleanExtra("fromSplash", false));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("admodel", Context.MODE_PRIVATE);
        assertFalse(prefs.contains("adMobInter"));
    }

    @Test
    public void fetchWithoutTheUserNodeStillOpensHome() throws Exception {
        File empty = File.createTempFile("cloud", ".json");
        // An empty JSON object holds no user node, and the splash still goes on to home.
        Files.write(empty.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        System.setProperty("cloud.database.file", empty.getPath());
        Intent home = startedWithin(launch(), 2000);
        assertTrue(home.getBooleanExtra("fromSplash", false));
    }
}
