/*
 * Collects .mp4 paths by walking a folder tree depth-first. Results go into one shared static
 * list, and nothing here clears it between scans.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

/**
 * Paths of the videos found by the last scan.
 */
public class VideoScanner {
    /**
     * Only ever appended to by scan, so a caller scanning again must clear it first or paths
     * repeat.
     */
    public static ArrayList<String> videoPaths = new ArrayList<>();

    /**
     * Adds every .mp4 under the folder, recursively.
     */
    public static void scan(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a path that is not a readable directory, so a missing folder
        // simply adds nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else if (file.getName().endsWith(".mp4")) {
                videoPaths.add(file.getAbsolutePath());
            }
        }
    }
}
