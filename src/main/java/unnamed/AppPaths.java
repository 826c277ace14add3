/*
 * Builds the app's storage locations and the path of the bundled encoder. init derives everything
 * from the external storage root: the app folder, then its Videos and .temp_image subfolders,
 * which it writes into StorageUtils' static fields. StorageUtils has no folders until init has
 * run, so init must come first.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folder on external storage, and the ffmpeg executable in its private files.
 */
public class AppPaths {
    public static File appDirectory;

    /**
     * Points the app's folders at the current external storage.
     */
    public static void init() {
        appDirectory = new File(Environment.getExternalStorageDirectory(), "SlideshowVideoMaker");
        StorageUtils.outputDir = new File(appDirectory, "Videos");
        StorageUtils.tempDir = new File(appDirectory, ".temp_image");
    }

    /**
     * Only builds the path inside the app's internal files folder; nothing here checks that the
     * executable exists there.
     */
    public static String getExecutablePath(Context context) {
        return new File(context.getFilesDir(), "ffmpeg").getAbsolutePath();
    }
}
