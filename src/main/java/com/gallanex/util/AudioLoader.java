/*
 * Queries MediaStore for audio rows, filters them and turns them into ModelAvaiableAudio items;
 * two helpers set the selection flag on lists of those items. loadAudioFiles reads each row and
 * fills a zero duration from the file itself. It keeps only wav, mp3, flac and ogg files of at
 * least one second, skips the file the recording service is writing, and returns the list sorted
 * by the model's natural ordering.
 */
package com.gallanex.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.mtp.MtpConstants;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.gallanex.model.ModelAvaiableAudio;
import com.gallanex.service.RecordService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioLoader {
    /**
     * Indexes into the projection array built in loadAudioFiles; they must follow its order.
     */
    private final static int COLUMN_DATE_ADDED = 4;
    private final static int COLUMN_SIZE = 3;
    private final static int COLUMN_DURATION = 2;
    private final static int COLUMN_PATH = 1;
    private final static int COLUMN_TITLE = 0;
  /**
   * Read once at class load, and MEDIA_SELECTION is built from it.
   */
  private static String storagePath = Environment.getExternalStorageDirectory().getPath();
  
  /**
   * Returns the duration in milliseconds from the file's metadata. If the file cannot be read or
   * the value cannot be parsed, it returns -1. The retriever is released in every case.
   */
  public static int getAudioDuration(String path) {
    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    try {
      mmr.setDataSource(path);
      String dur = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      return Integer.valueOf(dur);

    } catch (Exception ex) {
        ex.printStackTrace();
      return -1;
    } finally {
      try {
        mmr.release();
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Excludes folder rows and files under Android/ or any dot-prefixed folder at the
   * external storage root. MEDIA_SELECTION also requires an audio/ MIME type.
   */
  private static String selectionPlaylist =
      "format!=" + MtpConstants.FORMAT_ASSOCIATION + "  and (_data not like '" + storagePath + "/Android/%' and _data not like '" + storagePath + "/."+ "%') and ";

  /**
   * Not passed to the query in loadAudioFiles, which uses a null selection.
   */
  public static String MEDIA_SELECTION = selectionPlaylist + "( ( mime_type like 'audio/%') )";

  public static boolean isSupportedFormat(String format) {
        return false;
    }

  public static List<ModelAvaiableAudio> loadAudioFiles(Context mContext) {
    List<ModelAvaiableAudio> list = new ArrayList<>();
    String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
    String[] projection = new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.MIME_TYPE };
    ModelAvaiableAudio info;
    // With a null selection every audio row is returned, and all filtering happens in the loop
    // below.
    final Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
    if (cursor != null) {
      while (cursor.moveToNext()) {
        info = new ModelAvaiableAudio();
        info.title = (cursor.getString(COLUMN_TITLE) != null) ? cursor.getString(COLUMN_TITLE) : "";
        info.path = (cursor.getString(COLUMN_PATH) != null) ? cursor.getString(COLUMN_PATH) : "";

        if (info.path == null) continue;

        String format = MediaUtil.getFileExtension(info.path);
        long duration = cursor.getLong(COLUMN_DURATION);
        // A zero MediaStore duration falls back to reading the file; a -1 result then fails the
        // 1000 ms test below and drops the row.
        if (duration == 0) {
            duration = getAudioDuration(info.path);
        }

        // Every step from here to the add belongs to this check, so a row with another extension,
        // or one shorter than 1000 ms, is never added.
        if ((format.equals("wav") || format.equals("mp3")
                || format.equals("flac") || format.equals("ogg")) &&
                        duration >= 1000) {
            info.duration = duration;
            info.durationText = AppUtil.formatDuration(duration);

            String fileSize = MediaUtil.formatFileSize(new File(info.path).length());
            if (fileSize != null) {
              info.sizeText = fileSize;
}
        long dateAdded = cursor.getLong(COLUMN_DATE_ADDED);
        // Seconds are detected by digit count: a 10-digit seconds value is multiplied by 1000 to
        // give 13-digit milliseconds, and a 13-digit value is kept as is.
        if (String.valueOf(dateAdded).length() < 13) {
            dateAdded = dateAdded * 1000;
        }
        info.dateAdded = dateAdded;

        if (dateAdded > 0) {
            info.dateText = TimeFormatter.formatDate(dateAdded, TimeFormatter.DATE_FORMAT);
        } else {
            info.dateText = "";
        }

            // The path saved under key_file_path_recording is excluded only while RecordService is
            // running. Both lookups run once for each kept row.
            String pathFileRecording = PrefKeys.getPrefs(mContext).getString(
                        "key_file_path_recording", null);
            boolean isServiceRunning = AppUtil.isServiceRunning(RecordService.class, mContext);
            if (!TextUtils.isEmpty(pathFileRecording) && isServiceRunning
                    && info.path.equals(pathFileRecording)) {
                continue;
            }
            // Column 5 is MIME_TYPE from the projection; the row is kept only if it contains
            // audio/ and the file still exists on disk.
            if ((cursor.getString(5)).contains("audio/") && (new File(info.path)).exists()) {
              list.add(info);
            }
        }
      }
      // Re-sorts by the model's natural ordering after the query's DATE_ADDED DESC order.
      Collections.sort(list);
      cursor.close();
    }
    return list;
  }

  public static void clearSelection(List<ModelAvaiableAudio> listAudio, List<ModelAvaiableAudio> listAudioAll) {
    for (ModelAvaiableAudio a : listAudio) {
      a.isSelected = false;
    }

    for (ModelAvaiableAudio a : listAudioAll) {
      a.isSelected = false;
    }
  }

  /**
   * Selects only the item at pos and clears all others; a pos outside the range leaves nothing
   * selected.
   */
  public static void selectItem(int pos, List<ModelAvaiableAudio> listAudio) {
    if (listAudio == null || listAudio.size() == 0) return;
    for (int i=0; i<listAudio.size(); i++) {
      listAudio.get(i).isSelected = i == pos;
    }
  }
}
