/*
 * Walks the app from its launcher screen the way a user would, without asserting anything, and
 * saves a picture of where it ends up. SplashTest.launch gives the first activity. Each intent
 * that screen starts within 5000 ms is then built into the next activity, until none comes.
 * Finally the last screen's decor view is drawn into a bitmap and written as a PNG.
 */
package cyvarix.slideshow.videomaker.photovideomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric: the manifest's launcher activity, then each screen it opens
 * while the host's clock runs, printing the way and writing the last screen to
 * target/screens/NAME.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity screen = SplashTest.launch();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        // The walk stops at a null intent or an intent without an explicit component, because only
        // a named component gives a class to build.
        for (Intent next; (next = SplashTest.startedWithin(screen, 5000)) != null && next.getComponent() != null; ) {
            // asSubclass fails fast if the named class is not an Activity, instead of letting the
            // later build fail.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("screen: " + type.getSimpleName());
        }
        View root = screen.getWindow().getDecorView();
        // Sized to the decor view's laid-out width and height; the qualifiers set a 360x640 dp
        // screen at xhdpi.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // Relative to the working directory; mkdirs creates target/screens on the first run.
        File file = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        // try-with-resources closes the stream even when compress throws, so the file handle is
        // never left open.
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }
}
