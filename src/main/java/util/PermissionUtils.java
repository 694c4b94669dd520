/*
 * Checks and requests the camera and storage runtime permissions, picking the permission set by
 * API level: 33 and above, 30 to 32, and below 30. Each request method asks only for the
 * permissions not yet granted and returns true when nothing is missing. Otherwise it opens the
 * system dialog and returns false, and the outcome reaches the activity's
 * onRequestPermissionsResult with the same requestCode, where allGranted can read the
 * grantResults. The has methods check the same sets without asking.
 */
package util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public abstract class PermissionUtils {

    /**
     * A true result means the caller can go ahead now; false means a dialog is showing and the
     * work must wait for the result callback.
     */
    public static boolean requestCameraAndStorage(Activity activity, int requestCode) {
        // On API 33 and above the pair is CAMERA plus READ_MEDIA_IMAGES, on API 30 to 32 only CAMERA
        // (storage counts as granted there), and below it CAMERA plus
        // WRITE_EXTERNAL_STORAGE. hasCameraAndStorage uses the same split and must stay in step
        // with it.
        if (android.os.Build.VERSION.SDK_INT >= 33)
            return requestMissingPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, requestCode);
        else if (android.os.Build.VERSION.SDK_INT >= 30)
            return requestMissingPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
        else
            return requestMissingPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    private static boolean requestMissingPermissions(
            Activity activity, String[] permissions, int requestCode) {
        // Collecting only the ungranted entries keeps the dialog from asking again for something
        // already allowed; e.g. with CAMERA granted and READ_MEDIA_IMAGES not, only
        // READ_MEDIA_IMAGES is requested.
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.size() > 0) {
            activity.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
            return false;
        }
        return true;
    }

    public static boolean requestStoragePermission(Activity activity, int requestCode) {
        // From API 30 on this returns true without any check or dialog, matching
        // hasStoragePermission.
        if (android.os.Build.VERSION.SDK_INT >= 30)
            return true;
        else
            return requestMissingPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * True when every request result is granted. An empty array, as from an interrupted request,
     * counts as denied.
     */
    public static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // Worked cases: {GRANTED, GRANTED} gives true, while {GRANTED, DENIED} stops at the second
        // entry and gives false.
        return grantResults.length > 0;
    }

    /**
     * Only checks and never requests; an empty array returns true.
     */
    private static boolean hasAllPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasCameraAndStorage(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= 33)
            return hasAllPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES});
        else if (android.os.Build.VERSION.SDK_INT >= 30)
            return hasAllPermissions(activity, new String[]{Manifest.permission.CAMERA});
        else
            return hasAllPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    public static boolean hasStoragePermission(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= 30)
            return true;
        else
            return hasAllPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }
}
