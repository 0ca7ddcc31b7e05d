/*
 * Shared Robolectric helpers that write real MP3 and WAV tones, register files in the MediaStore,
 * open the voice-effect screen, fetch list rows, dialogs and toasts, and advance the main looper.
 * The waiting helpers mix short real sleeps with looper time, so work on other threads and posts
 * to the main thread both move forward.
 */
package com.gallanex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.audio.voicechanger.music.editor.R;
import com.fennero.voicechanger.ResultActivity;
import com.gallanex.activity.MainActivity;
import com.gallanex.fragment.BaseFragment;
import com.gallanex.fragment.HomeFragment;
import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

public final class TestSupport {
    private TestSupport() {
    }

    /** Writes a mono 440 Hz tone of the given length as MP3 through the app's encoder. */
    public static File mp3(File file, int ms) throws Exception {
        // 16 kHz mono, encoded at 32 kbps.
        int rate = 16000;
        AndroidLame lame = new LameBuilder().setInSampleRate(rate).setOutChannels(1).setOutBitrate(32)
                .setOutSampleRate(rate).build();
        // One sample per tick, so 2000 ms gives 32,000 samples.
        short[] pcm = new short[rate * ms / 1000];
        for (int i = 0; i < pcm.length; i++) {
            // Amplitude 8000, about a quarter of the 16-bit range.
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
        }
        byte[] buf = new byte[pcm.length + 8192];
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The same buffer goes in as both left and right; encode and flush return the number
            // of bytes to write.
            out.write(buf, 0, lame.encode(pcm, pcm, pcm.length, buf));
            out.write(buf, 0, lame.flush(buf));
        }
        lame.close();
        return file;
    }

    /** Writes a mono 8 kHz 16-bit 440 Hz tone of the given length as WAV. */
    public static File wav(File file, int ms) throws Exception {
        // At 8 kHz there are 8 samples per ms: 2000 ms gives 16,000 samples, 32,000 data bytes and
        // a 32,044-byte file.
        int samples = 8 * ms;
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        // Standard 44-byte PCM header, little-endian: RIFF size of 36 plus the data, a 16-byte fmt
        // chunk, format 1, one channel, 8000 Hz, 16000 bytes per second, 2-byte frames and 16
        // bits, then the data size.
        wav.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), wav.array());
        return file;
    }

    /** Dates the file and adds its MediaStore row as the media scanner does. */
    public static void addToMediaStore(File file, String mimeType, long dateMillis) {
        file.setLastModified(dateMillis);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, file.getPath());
        row.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
        row.put(MediaStore.Audio.Media.SIZE, file.length());
        // File times are in milliseconds while the DATE_ columns take seconds, hence the division
        // by 1000.
        row.put(MediaStore.Audio.Media.DATE_ADDED, dateMillis / 1000);
        row.put(MediaStore.Audio.Media.DATE_MODIFIED, dateMillis / 1000);
        // Inserted through the application's content resolver, so a query on the same URI by path
        // finds the row.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** The text of the last toast (CustomToast's tvToast). */
    public static String toastText() {
        // Throws if no toast was shown or if its view lacks tvToast.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    /** Opens the voice-effect screen on a file the way the Open tab's effect button does. */
    public static ResultActivity openVoiceScreen(MainActivity main, File file) {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        ResultActivity screen = ResultActivity.newInstance();
        Bundle args = new Bundle();
        args.putString("key_path_file_change_voice", file.getPath());
        args.putString("key_title", file.getName());
        screen.setArguments(args);
        ((BaseFragment) home.getPageFragment(2)).addMainFragment(screen);
        // Runs pending main-looper work so the added screen is in place on return.
        idle();
        return screen;
    }

    /** The row of the list at position, laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        // A list being reloaded lays its rows out again on a later frame.
        for (int i = 0; i < 100 && list.findViewHolderForAdapterPosition(position) == null; i++) {
            // Each of up to 100 rounds sleeps 10 ms of real time and advances the looper 20 ms, so
            // the wait gives up after about a second.
            LockSupport.parkNanos(10_000_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // If the row is still missing after those rounds, this throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    public static View dialogView(int id) {
        // Always the most recent dialog, so call this after the step that shows the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(id);
    }

    public static void idle() {
        // Runs only the tasks already due, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // The timeout is measured in wall-clock time, not looper time.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // The real sleep and the looper advance together move both background work and
            // main-thread work along.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
