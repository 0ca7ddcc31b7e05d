/*
 * Helpers for saving audio into shared storage: they classify MIME types, pick and create app
 * folders by SDK level, and manage a MediaStore row. The three MediaStore steps fit in one order.
 * insertAudioIntoMediaStore creates a pending row, copyFileToUri fills the returned Uri, and
 * updateMediaEntry clears IS_PENDING and records size, duration and dates. The row stays pending
 * until that last step has run.
 */
package com.gallanex.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;

public class AudioFileUtils {

    /**
     * Lower-cases the type and compares it against seven exact strings. A null mimeType throws
     * NullPointerException, and a type not listed, such as audio/mp4 or audio/x-wav, returns
     * false.
     */
    public static boolean isAudioMimeType(String mimeType) {
        if (mimeType.toLowerCase().equals("audio/mpeg")) return true;
        if (mimeType.toLowerCase().equals("audio/vorbis")) return true;
        if (mimeType.toLowerCase().equals("audio/flac")) return true;
        if (mimeType.toLowerCase().equals("audio/ogg")) return true;
        if (mimeType.toLowerCase().equals("audio/mp3")) return true;
        if (mimeType.toLowerCase().equals("audio/raw")) return true;
        if (mimeType.toLowerCase().equals("audio/wav")) return true;
        return false;
    }

    /**
     * Overwrites targetUri with the file's contents. Returns true only if the resolver opens a
     * stream and the copy finishes. Any exception, including a missing source file, prints a stack
     * trace and returns false. Both streams are closed either way.
     */
    public static boolean copyFileToUri(Context context, Uri targetUri, File sourceFile) {
        ContentResolver resolver = context.getContentResolver();
        try (OutputStream out = resolver.openOutputStream(targetUri, "w");
             FileInputStream in = new FileInputStream(sourceFile)) {
            if (out != null) {
                // Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requires Q because RELATIVE_PATH and IS_PENDING are MediaStore columns first available at
     * that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static Uri insertAudioIntoMediaStore(Context context,
        File sourceFile, String relativePath, String mimeType) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, sourceFile.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            // While IS_PENDING is 1, other apps do not see the row; updateMediaEntry later sets it
            // to 0.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);

            Uri collection;
            // The test is strictly greater than Q, so on Q itself the legacy EXTERNAL_CONTENT_URI
            // collection is used.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                collection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }

            // Returns the new row's Uri, or null if the insert fails; no file bytes are written
            // here.
            return resolver.insert(collection, values);
    }

    public static boolean isAndroid11OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Returns Music/VoiceChanger on releases after Q, otherwise VoiceChanger at the external
     * storage root, creating the folder if it is absent.
     */
    public static String getRecordDirectory() {
        String dir = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) +
                    File.separator + "VoiceChanger";
        } else {
            dir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + "VoiceChanger";
        }
        ensureDirectoryExists(dir);
        return dir;
    }

    /**
     * After Q the temp folder sits under the app-specific Downloads directory; on Q and earlier it
     * sits under the VoiceChanger folder at the storage root.
     */
    public static String getTempDirectory(Context context) {
        String dir = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            dir = context.getExternalFilesDir(
                    Environment.DIRECTORY_DOWNLOADS) + File.separator + "VoiceChanger" +
                    File.separator + ".temp";
        } else {
            dir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + "VoiceChanger" +
                    File.separator + ".temp";
        }
        ensureDirectoryExists(dir);
        return dir;
    }

    /**
     * A null path is ignored. mkdirs also creates missing parents, and its boolean result is
     * discarded.
     */
    public static void ensureDirectoryExists(String dir) {
        if (dir == null) {
            return;
        }
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Finalizes a row made by insertAudioIntoMediaStore: it clears IS_PENDING, records path, size
     * and duration, stamps dates, saves the row id and sends two broadcasts. Any exception is
     * printed and swallowed, so the caller gets no failure signal.
     */
    public static void updateMediaEntry(Context context,
        Uri uri, String outputPath, long length) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                values.put(MediaStore.MediaColumns.DATA, outputPath);
                values.put(MediaStore.MediaColumns.SIZE, length);
                values.put(MediaStore.MediaColumns.DURATION,
                    AppUtil.getDuration(outputPath));
                // DATE_ADDED and DATE_MODIFIED are stored in seconds, hence the division by 1000,
                // while DATE_TAKEN is stored in milliseconds.
                values.put(
                    MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(
                    MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());

                context.getContentResolver().update(uri, values, null, null);

                try {
                    // The last segment of a MediaStore item Uri is its numeric id, so a Uri ending
                    // in /42 stores 42. A non-numeric or null segment throws, and -1 is stored
                    // under KEY_ID instead.
                    long id = Long.parseLong(uri.getLastPathSegment());
                    PrefKeys.getPrefs(context)
                        .edit().putLong(
                            "KEY_ID", id).apply();
                } catch (Exception e) {
                    PrefKeys.getPrefs(context)
                        .edit().putLong("KEY_ID", -1L).apply();
                    e.printStackTrace();
                }

                // The first broadcast asks the media scanner to index the item, and the second
                // sends the custom action key_add_new_file.
                context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                context.sendBroadcast(new Intent("key_add_new_file"));
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

}
