/*
 * Static helpers for storage space, file size, running services, durations and MIME types;
 * duration lookups go through MediaUtil with the application context.
 */
package com.gallanex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class AppUtil {
    /**
     * 20 MiB, that is 20,971,520 bytes.
     */
    private static final long MIN_FREE_BYTES = 20L * 1024 * 1024;

    public static boolean isStorageLow() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Counts only the bytes on the external storage volume that are available to apps.
        return statFs.getAvailableBytes() < MIN_FREE_BYTES;
    }

    public static long getFileSize(String path) {
        // A missing file gives 0 rather than an error.
        return new File(path).length();
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name of the service.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Milliseconds as "mm:ss"; hours are dropped.
     */
    public static String formatDuration(long ms) {
        // Keeps whole seconds only: 125,999 ms becomes 125 seconds before formatting.
        return TimeFormatter.formatMinutesSeconds(ms / 1000);
    }

    /**
     * Milliseconds, or 0 when the file can't be read.
     */
    public static long getDuration(String path) {
        return MediaUtil.getDuration(MyApplication.getAppContext(), path);
    }

    /**
     * In milliseconds, as the time bar that takes it counts milliseconds.
     */
    public static int getDurationMillis(String path) {
        // The narrowing to int holds durations up to 2,147,483,647 ms, about 24.8 days.
        return (int) getDuration(path);
    }

    /**
     * Never null: "" when the extension is unknown. Wav comes out as "audio/wav".
     */
    public static String getMimeType(String path) {
        // The root locale makes lowercasing the same on every device, so "MP3" always becomes
        // "mp3".
        String extension = MediaUtil.getFileExtension(path).toLowerCase(Locale.ROOT);
        if (extension.equals("wav")) {
            return "audio/wav";
        }
        // The lookup takes the extension without its dot.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : "";
    }
}
