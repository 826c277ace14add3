/*
 * Holds the output and temporary folders as shared static fields; both stay null until
 * AppPaths.init runs.
 */
package unnamed;

import java.io.File;

/**
 * Folders of the created videos and of the temporary files (frames and the copied song); AppPaths
 * sets them.
 */
public class StorageUtils {
    public static File outputDir;
    public static File tempDir;

    /**
     * Deletes only the direct children of tempDir. A subfolder that still holds files fails
     * File.delete and stays. A missing folder makes listFiles return null, which is skipped.
     */
    public static void clearTemp() {
        File[] files = tempDir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }
}
