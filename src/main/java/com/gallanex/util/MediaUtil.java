/*
 * Links the app's recordings to the MediaStore audio table: it registers new files, reads saved
 * recordings back as ModelSave rows with day headers, renames, deletes and updates entries, and
 * formats durations and sizes. addAudioFile stores the media id under the shared preference KEY_ID
 * and broadcasts key_add_new_file after either an insert or an update. getRecordsWithDateFlags
 * builds on getSavedRecords, which drops rows outside the record directory and the file
 * RecordService is still writing. On Android 11 or later, a RecoverableSecurityException from
 * deleteUri or updateUriData is handed to the caller's RecoverableErrorListener rather than
 * thrown.
 */
package com.gallanex.util;

import android.annotation.TargetApi;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.gallanex.callback.RecoverableErrorListener;
import com.gallanex.model.ModelSave;
import com.gallanex.service.RecordService;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaUtil {

    /**
     * Written into the artist column of every row addAudioFile inserts or updates.
     */
    public static final String ARTIST = "voicechanger";
    private static final int STATE_IDLE = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_STOPPED = 4;
    private static final int STATE_SAVED = 5;
    public static ArrayList<String> selectedPaths;
    public static String defaultDir = "/storage/emulated/0/VoiceChanger";

    /**
     * Returns true only when a new MediaStore row is inserted. A missing file, or a duration of 0
     * or less (getDuration yields 0 when the file cannot be read), returns false at once; a path
     * that already has a row is updated in place and also returns false, though KEY_ID and the
     * broadcast are still set.
     */
    public static boolean addAudioFile(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) return false;

        long duration = getDuration(context, path);
        if (duration <= 0) return false;

        String fileName = file.getName();
        long longtime = System.currentTimeMillis();

        ModelSave modelSave = new ModelSave();

        modelSave.duration = duration;
        modelSave.title = fileName;
        modelSave.path = path;
        modelSave.durationText = TimeFormatter.formatDate(duration, TimeFormatter.DURATION_FORMAT);
        modelSave.dateText = TimeFormatter.formatDate(System.currentTimeMillis(), TimeFormatter.DATE_FORMAT);
        modelSave.savedTime = System.currentTimeMillis();
        String fileSize = MediaUtil.formatFileSize(file.length());
        if (fileSize != null) modelSave.sizeText = fileSize;
        String date = TimeFormatter.formatDate(longtime, "EEE, MMM dd, yyyy");

        modelSave.dayLabel = date;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.TITLE, fileName);
        // Both dates are in milliseconds here; getSavedRecords leaves values of 13 or more digits
        // unscaled, so these are read back as given.
        values.put(MediaStore.Audio.Media.DATE_ADDED, longtime);
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, longtime);
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.ARTIST, ARTIST);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        ContentResolver cr = context.getContentResolver();
        // Looks for an existing row with the same DATA path, so registering a file twice updates
        // rather than duplicates it.
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.AudioColumns.DATA + " = ?", new String[]{path}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cr.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.AudioColumns.DATA + " = ?", new String[]{path});
                // The id is looked up again through getMediaId because update returns only a row
                // count; -1 is stored when no row matches.
                long media_id = getMediaId(context, path);
                PrefKeys.getPrefs(context).edit().putLong("KEY_ID", media_id).apply();

                Intent intentAddFile = new Intent("key_add_new_file");
                context.sendBroadcast(intentAddFile);
                cursor.close();
                return false;
            }
            cursor.close();
        }
        Uri uri = cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        AppLog.logErrorDefaultTag(uri + "");
        if (uri != null) {
            try {
                // The inserted row's id is the last URI segment, e.g. a URI ending in /42 stores
                // 42; a non-numeric segment stores -1 instead.
                Long id = Long.parseLong(uri.getLastPathSegment());
                PrefKeys.getPrefs(context).edit().putLong("KEY_ID", id).apply();
            } catch (Exception ex) {
                PrefKeys.getPrefs(context).edit().putLong("KEY_ID", -1L).apply();
                ex.printStackTrace();
            }
        }

        // Requests a media scan of the inserted item, then notifies in-app listeners through the
        // key_add_new_file action.
        Intent scanInt = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(scanInt);
        Intent intentAddFile = new Intent("key_add_new_file");
        context.sendBroadcast(intentAddFile);

        return true;

    }

    /**
     * Divides size by channels, multiplies by 1000 and divides by the rate, all in int arithmetic
     * that truncates: size 88200, rate 44100, channels 2 gives 88200/2 = 44100, times 1000 =
     * 44,100,000, over 44100 = 1000 ms. Zero channels or rate throws ArithmeticException, and size
     * / channels above 2,147,483 overflows the product.
     */
    public static int scaleToMillis(int size, int samplingRate, int channels) {
        return size / channels * 1000 / samplingRate;
    }

    /**
     * Deletes rows in the external Files collection whose DATA equals path, then the file itself;
     * returns the deleted row count, or 0 if the resolver throws, in which case the file is left
     * on disk.
     */
    public static int deleteFile(Context context, String path) {
        Uri uri = MediaStore.Files.getContentUri("external");
        String where = MediaStore.Files.FileColumns.DATA + "=?";
        String[] whereVal = {path};
        int deletedRow = 0;
        try {
            ContentResolver resolver = context.getContentResolver();
            deletedRow = resolver.delete(uri, where, whereVal);
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return deletedRow;
    }

    /**
     * Returns the resolver's deleted row count, or -1 on any exception. Only a
     * RecoverableSecurityException on Android 11 or later reaches errorListener; an exception from
     * the listener call itself, including a null listener, is caught and printed.
     */
    public static int deleteUri(Context context, Uri uri, RecoverableErrorListener errorListener) {
        try {
            ContentResolver resolver = context.getContentResolver();
            return resolver.delete(uri, null, null);
        } catch (SecurityException securityException) {
            try {
                if (AudioFileUtils.isAndroid11OrLater() && securityException instanceof RecoverableSecurityException) {
                    errorListener.onRecoverableError(((RecoverableSecurityException) securityException));
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Reads the duration metadata in milliseconds; a source that cannot be opened, or has no
     * duration key, yields 0.
     */
    public static long getDuration(Context context, String pathFile) {
        Uri uri = Uri.parse(pathFile);
        MediaMetadataRetriever retriever;
        long timeInmillisec = 0;

        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            if (duration != null) {
                timeInmillisec = Long.parseLong(duration);
            }
            return timeInmillisec;
        } catch (Exception e) {
            return timeInmillisec;
        }
    }

    /**
     * Returns the text after the last dot, e.g. song.mp3 gives mp3; with no dot lastIndexOf is -1,
     * so the whole string comes back, and an empty string returns empty.
     */
    public static String getFileExtension(String pathFile) {
        if (pathFile.length() > 0) {
            return pathFile.substring(pathFile.lastIndexOf(".") + 1);
        } else {
            return "";
        }
    }

    /**
     * Queries the external Files collection, not only audio, by exact DATA path and returns the
     * first matching _ID, or -1 when nothing matches or the query returns null.
     */
    public static long getMediaId(Context context, String path) {
        Cursor cur = null;
        ContentResolver cr = null;
        Uri uri = null;
        cr = context.getContentResolver();

        uri = MediaStore.Files.getContentUri("external");

        String[] projection = {BaseColumns._ID};
        cur = cr.query(uri, projection, MediaStore.Audio.AudioColumns.DATA + " = ?", new String[]{path}, null);
        long id = -1;
        if (cur != null && cur.moveToFirst()) {
            int idColumn = cur.getColumnIndexOrThrow(BaseColumns._ID);
            id = cur.getLong(idColumn);
            AppLog.logErrorDefaultTag("oooooo      id= " + id);
        } else {
            AppLog.logErrorDefaultTag("oooooo      id= " + id);
        }
        if (cur != null) cur.close();
        return id;
    }

    public static void clearSelection(List<ModelSave> list) {
        if (list == null || list.size() == 0) return;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).isSelected = false;
        }
    }

    /**
     * Selects only the item at position and clears the rest; a position outside the list leaves
     * every item unselected.
     */
    public static void setSelection(List<ModelSave> list, int position) {
        if (list == null || list.size() == 0) return;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).isSelected = position == i;
        }
    }

    public static List<ModelSave> getSavedRecords(Context context) {
        // The cursor is read by index below, so this order fixes the meaning: 0 title, 1 path, 2
        // duration, 3 size, 4 date added, 5 id.
        String[] projection = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media._ID,
        };

        List<ModelSave> savedRecords = new ArrayList<>();

        // Rows arrive newest-modified first, and that order is kept in the returned list.
        String sortOrder = MediaStore.Audio.Media.DATE_MODIFIED + " DESC";

        Cursor savedCursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                sortOrder);

        if (savedCursor != null) {
            ModelSave modelSave;
            String dir = AudioFileUtils.getRecordDirectory();
            while (savedCursor.moveToNext()) {
                // Rows with a null path, or whose file no longer exists on disk, are skipped.
                if (savedCursor.getString(1) != null) {
                    File fileExist = new File(savedCursor.getString(1));
                    if (fileExist.exists()) {
                        modelSave = new ModelSave();
                        modelSave.id = (savedCursor.getLong(5));
                        modelSave.title = (savedCursor.getString(0) == null ? "" : savedCursor.getString(0));
                        modelSave.path = savedCursor.getString(1);
                        long duration = savedCursor.getLong(2);
                        // A stored duration of 0 falls back to reading the file via AudioLoader;
                        // if that also gives 0 the row is dropped entirely.
                        if (duration == 0) {
                            duration = AudioLoader.getAudioDuration(modelSave.path);
                        }
                        if (duration != 0) {
                            modelSave.duration = duration;
                            modelSave.durationText = AppUtil.formatDuration(duration);

                            File sizefile = new File(modelSave.path);
                            String fileSize = MediaUtil.formatFileSize(sizefile.length());
                            if (fileSize != null) modelSave.sizeText = fileSize;

                            // date_added may be stored in seconds; normalize to milliseconds
                            long milisecond = savedCursor.getLong(4);
                            // A date with fewer than 13 digits, such as a 10-digit seconds value,
                            // is multiplied by 1000; a 13-digit value stays as is.
                            if (String.valueOf(milisecond).length() < 13) {
                                milisecond = milisecond * 1000;
                            }
                            modelSave.dateAdded = milisecond;
                            if (modelSave.dateAdded > 0) {
                                modelSave.dateText = TimeFormatter.formatDate(modelSave.dateAdded, TimeFormatter.DATE_FORMAT);
                            } else {
                                modelSave.dateText = "";
                            }
                            // dayLabel is the key getRecordsWithDateFlags groups on, so records
                            // sharing this formatted day share one header.
                            modelSave.dayLabel = TimeFormatter.formatDate(milisecond, "EEE, MMM dd, yyyy");

                            modelSave.uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, modelSave.id);

                            // The stored key_file_path_recording together with whether
                            // RecordService is running identifies the file currently being
                            // written.
                            SharedPreferences preferences = PrefKeys.getPrefs(context);
                            String path = preferences.getString("key_file_path_recording", null);
                            boolean isRunningRecording = AppUtil.isServiceRunning(RecordService.class, context);

                            // skip the file that is still being recorded and files outside the record directory
                            if (TextUtils.isEmpty(path) || !isRunningRecording || !modelSave.path.equals(path)) {
                                if (modelSave.path.startsWith(dir))
                                    savedRecords.add(modelSave);
                            }

                        }


                    }
                }
            }
            savedCursor.close();

        }


        return savedRecords;
    }

    /**
     * Strips text from the last dot on, e.g. a.b.mp3 gives a.b; a name with no dot, or whose only
     * dot is its first character such as .temp, is returned unchanged.
     */
    public static String removeExtension(String fileName) {
        int lastDot = fileName.lastIndexOf(".");
        if (lastDot > 0) {
            return fileName.substring(0, lastDot);
        }
        return fileName;
    }

    /**
     * Sorts by ModelSave's own ordering, then marks the first record of each distinct dayLabel
     * with showHeader true and every later one with false, giving one header per day.
     */
    public static List<ModelSave> getRecordsWithDateFlags(Context context) {
        List<ModelSave> savedRecords = MediaUtil.getSavedRecords(context);

        // Add date-based flags
        List<String> dateFlags = new ArrayList<>();

        Collections.sort(savedRecords);
        for (int i = 0; i < savedRecords.size(); i++) {
            ModelSave modelSave = savedRecords.get(i);
            String savedDate = modelSave.dayLabel;
            if (!dateFlags.contains(savedDate)) {
                modelSave.showHeader = true;
                dateFlags.add(savedDate);
            } else {
                modelSave.showHeader = false;
            }
        }
        return savedRecords;
    }

    /**
     * Picks the unit by the truncated base-1024 logarithm: 1536 gives log1024 about 1.06, so group
     * 1, and 1536 / 1024 = 1.5 kB. One decimal place and grouping separators are used; sizes of 0
     * or less return "0" with no unit.
     */
    public static String formatFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Does nothing for a missing file. Above API 18 it both starts a MediaScannerConnection scan,
     * which only logs its result, and broadcasts a scan request for the file URI; otherwise it
     * broadcasts ACTION_MEDIA_MOUNTED for the whole external storage root.
     */
    public static void scanMediaFile(final Context context, String pathFile) {
        final File file = new File(pathFile);
        if (file.exists()) {
            if (Build.VERSION.SDK_INT > 18) {
                MediaScannerConnection.scanFile(context, new String[]{
                                file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                AppLog.logErrorTagged("ExternalStorage", "Scanned " + path + ":");
                                AppLog.logErrorTagged("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        }
    }

    /**
     * stop and reset return an existing player to the idle state that setDataSource requires;
     * prepare then blocks until the source is ready before start. Failures are printed, not
     * thrown, and a null player only logs the path.
     */
    public void playFile(MediaPlayer mediaPlayer, String path) {

        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            if (mediaPlayer != null) {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }

            AppLog.logError("VOICECALLLLFRAGMETN " + path);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Updates the row matching item.path to point at newName inside the record directory, setting
     * TITLE only below API 29, then renames the file on disk to that same location. The target is
     * always the record directory, whatever folder item.path was in, and the disk rename runs even
     * when no row matches.
     */
    public static void renameAudioFile(final Context context, String newName, ModelSave item) {

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.AudioColumns.DATA + " = ?",
                new String[]{
                        item.path
                },
                null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                if (Build.VERSION.SDK_INT < 29) {
                    values.put(MediaStore.Audio.Media.TITLE, newName);
                }
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, newName);
                values.put(MediaStore.Audio.Media.DATA, AudioFileUtils.getRecordDirectory() + File.separator + newName);
                contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.AudioColumns.DATA + " = ?", new String[]{item.path});

            }
            cursor.close();
        }

        File oldFile = new File(item.path);
        if (oldFile.exists())
            oldFile.renameTo(new File(AudioFileUtils.getRecordDirectory() + File.separator + newName));

    }

    /**
     * Sets title, display name and DATA on the single row at uri and returns the updated count.
     * Any failure returns 0, the same value as an update matching no row, whereas deleteUri
     * returns -1; recoverable security errors on Android 11 or later go to errorListener as in
     * deleteUri.
     */
    @TargetApi(29)
    public static int updateUriData(Context context, Uri uri, String title, String path, RecoverableErrorListener errorListener) {
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, title);
            values.put(MediaStore.Audio.Media.DATA, path);
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, title);
            return resolver.update(uri, values, null, null);
        } catch (SecurityException securityException) {
            try {
                if (AudioFileUtils.isAndroid11OrLater() && securityException instanceof RecoverableSecurityException) {
                    errorListener.onRecoverableError(((RecoverableSecurityException) securityException));
                }
            } catch (Exception error) {
                error.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
