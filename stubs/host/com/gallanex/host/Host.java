// Installs the host stand-ins (public folders under external storage, disk space, MediaStore,
// MediaPlayer durations, microphone) and starts the app as a user does: permissions granted,
// SplashActivity, then the MainActivity it starts.
package com.gallanex.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.gallanex.activity.MainActivity;
import com.gallanex.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public final class Host {
    private Host() {
    }

    public static void install() {
        // A new start is a new process: no voice engine of an earlier start is left running.
        VoiceEngine.endAll();
        RunningServices.clear();
        // As on a device, the public folders (Music...) lie under the external storage root.
        File storage = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        // StatFs reports the real disk's space at install time.
        ShadowStatFs.registerStats(storage, blocks(storage.getTotalSpace()), blocks(storage.getFreeSpace()),
                blocks(storage.getUsableSpace()));
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Uris that name the user (content://0@media/...), as RingtoneManager writes them.
        ShadowContentResolver.registerProviderInternal("0@" + MediaStore.AUTHORITY, media);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            long ms = MediaDurations.duration(ReflectionHelpers.getField(source, "dataSource"));
            return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) ms, 0);
        });
        ShadowAudioRecord.setSourceProvider(new Microphone());
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    /** Installs the stand-ins, grants the runtime permissions and starts the app up to MainActivity. */
    public static MainActivity start() {
        install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
