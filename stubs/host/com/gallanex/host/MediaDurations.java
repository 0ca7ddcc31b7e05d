// Stand-in for the platform's media metadata extractor behind MediaMetadataRetriever (a Robolectric
// shadow replacing ShadowMediaMetadataRetriever): the duration is read from the file itself, WAV
// with javax.sound.sampled and MP3 with mp3agic. Also gives ShadowMediaPlayer its durations.
package com.gallanex.host;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.mpatric.mp3agic.Mp3File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

@Implements(MediaMetadataRetriever.class)
public class MediaDurations {
    private String source;

    @Implementation
    protected void setDataSource(String path) {
        // Any path is stored without a check, and a missing file only shows later as a null
        // duration, whereas the platform's setDataSource throws IllegalArgumentException for a
        // path it cannot open.
        source = path;
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        source = uri.toString();
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        // Every key other than the duration gives null here, whereas the platform also returns the
        // title, artist, MIME type and other keys it finds in the file.
        long ms = keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION ? duration(source) : -1;
        return ms < 0 ? null : String.valueOf(ms);
    }

    /** The duration in ms of a path, file: or content: source, or -1 if it cannot be read. */
    static long duration(String source) {
        File file = file(source);
        if (file == null || !file.isFile()) {
            return -1;
        }
        try (AudioInputStream wav = AudioSystem.getAudioInputStream(file)) {
            if (wav.getFrameLength() > 0) {
                return (long) (wav.getFrameLength() * 1000 / wav.getFormat().getFrameRate());
            }
        } catch (Exception notWav) {
            // not a format javax.sound.sampled reads
        }
        try {
            return new Mp3File(file).getLengthInMilliseconds();
        } catch (Exception notMp3) {
            return -1;
        }
    }

    private static File file(String source) {
        if (source == null) {
            return null;
        }
        Uri uri = Uri.parse(source);
        if (!"content".equals(uri.getScheme())) {
            return new File("file".equals(uri.getScheme()) ? uri.getPath() : source);
        }
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{"_data"}, null, null, null)) {
            return row != null && row.moveToFirst() ? new File(row.getString(0)) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
