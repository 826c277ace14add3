/*
 * Checks and requests read and write storage access together. needsPermission returns true as soon
 * as either one is not granted, so it returns false only when both are. requestPermission asks for
 * both at once with request code 13, and the activity gets the answer under that code.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Storage access that the home screen needs to load the pictures; it asks with request code 13.
 */
public class PermissionManager {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Activity activity;

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public boolean needsPermission() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public void requestPermission() {
        // The answer arrives asynchronously in the activity's permission-result callback, so
        // callers must not assume access right after this returns.
        activity.requestPermissions(PERMISSIONS, 13);
    }
}
