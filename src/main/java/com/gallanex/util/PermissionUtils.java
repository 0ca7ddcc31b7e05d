/*
 * Checks whether runtime permissions are granted. One variant skips WRITE_EXTERNAL_STORAGE on
 * releases after Q.
 */
package com.gallanex.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public static final int VALUE_TEN = 10;
    public static final int VALUE_FIFTEEN = 15;

    public interface PermissionCallback {
        void onPermissionResult(int requestCode);
    }

    private static final int REQUEST_CODE = 1000;

    /**
     * Stops at the first missing permission; an empty list counts as granted.
     */
    private static boolean checkAllPermissionsGranted(Context context, String... permissions) {
        for (String permission: permissions) {
            if (context.checkCallingOrSelfPermission(permission)
                != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the same result as checkAllPermissionsGranted, through ContextCompat. Once one check
     * fails, the condition short-circuits and later permissions are not queried. No arguments
     * gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        boolean granted = true;
        for (String checkingPermission : permissions) {
            if (granted && ContextCompat.checkSelfPermission(context, checkingPermission) == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                granted = false;
            }
        }
        return  granted;
    }

    /**
     * On releases after Q, WRITE_EXTERNAL_STORAGE is dropped before checking. So
     * {WRITE_EXTERNAL_STORAGE, RECORD_AUDIO} checks only RECORD_AUDIO, and
     * {WRITE_EXTERNAL_STORAGE} alone returns true.
     */
    public static boolean hasPermissionsSkippingWriteStorage(
        Context context, String...permissions) {
            // The test is strictly greater than Q, so on Q itself write storage is still checked.
            if (Build.VERSION.SDK_INT >  Build.VERSION_CODES.Q) {
                List<String> required = new ArrayList<>();
                for (String permission : permissions) {
                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) continue;
                    required.add(permission);
                }
                if (required.isEmpty()) {
                    return true;
                }
                String[] newPermissions = new String[required.size()];
                required.toArray(newPermissions);
                return checkAllPermissionsGranted(context, newPermissions);
            } else {
                return checkAllPermissionsGranted(context, permissions);
            }
    }

}
