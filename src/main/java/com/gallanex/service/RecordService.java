/*
 * Records microphone audio in a foreground service, encoding PCM to MP3 with LAME as it goes, and
 * writes the result to a file, through MediaStore on Android 11 and later. A start intent picks
 * the first sample rate, format and channel combination the device accepts, opens the output, then
 * starts a writer thread and a one-second timer. A stop intent only clears the shared isRecording
 * flag, which the writer loop and the timer both poll. The writer thread then closes the file,
 * registers it, clears the saved in-progress path, reports through the listener held by
 * ListenerHolder and stops the service.
 */
package com.gallanex.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fennero.voicechanger.ResultActivity;
import com.audio.voicechanger.music.editor.R;
import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;
import com.gallanex.customview.CustomToast;
import com.gallanex.callback.ListenerHolder;
import com.gallanex.callback.RecordListener;
import com.gallanex.util.AppLog;
import com.gallanex.util.AppUtil;
import com.gallanex.util.AudioFileUtils;
import com.gallanex.util.MediaUtil;
import com.gallanex.util.PrefKeys;
import com.gallanex.util.RecordNotifications;

import org.jtransforms.fft.DoubleFFT_1D;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RecordService extends Service {

    public static final String ACTION_START_RECORD = "action_start_record"; //bat dau record
    public static final String ACTION_STOP_RECORD = "action_stop_record";       //ngung record
    /**
     * Written by the start and stop paths and by the writer on low storage, and read by the writer
     * loop and the timer thread; volatile so the writer sees a stop made on the main thread.
     */
    public static volatile boolean isRecording;
    /**
     * Seconds reported to the listener; reset to 0 on stop.
     */
    public static int elapsedSeconds;
    private static final String PLAYER_CHANNEL_ID = "music_player";
    private static final String NOTIFICATION_CHANNEL_ID = "music_notification";
    /**
     * These four are filled by createRecorder from the first configuration that initialises, and
     * are later used by the encoder and by read.
     */
    private int sampleRate;
    private int bufferSize;
    private int bitrate;
    private short channelConfig;
    private String extension;
    private String filePath;
    private AudioRecord recorder = null;
    private AndroidLame mp3Encoder;
    private OutputStream outputStream;
    private Uri outputUri;
    private Timer timer;
    private long startTime = 0;
    private int[] sampleRates;
    /**
     * Set by the writer loop when storage runs low, so the no-space toast is shown only after the
     * file is closed.
     */
    private boolean storageFull = false;
    private DoubleFFT_1D fft;

    private void startNotification() {
        // Makes the service foreground with the record notification under id 999;
        // stopForeground(true) in the writer removes it.
        startForeground(999, RecordNotifications.buildRecordNotification(getApplicationContext()));
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The output name is timestamped when the service is created, not when recording begins.
        initSettings();
    }


    private void startTimer() {
        // First tick comes after one second and then every second, on the Timer's own thread.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // After a stop the timer cancels itself and sets the count to -1, so the increment
                // below makes the final tick report "0".
                if (!isRecording) {
                    timer.cancel();
                    timer.purge();
                    elapsedSeconds = -1;
                }
                elapsedSeconds++;
                RecordListener listener = ListenerHolder.getInstance().getListener();
                if (listener != null) {
                    listener.onElapsedTime("" + elapsedSeconds);
                }
            }
        }, 1000, 1000);
    }

    /**
     * Tries rates from highest to lowest, 16-bit before 8-bit and mono before stereo, and returns
     * the first AudioRecord that reaches STATE_INITIALIZED, storing its rate, channel mask and
     * minimum buffer size. Recorders that fail to initialise are released, and exceptions are
     * logged before the search goes on. Returns null if no combination works.
     */
    private AudioRecord createRecorder() {
        for (int sampleRate : sampleRates) {
            for (short audioFormat : new short[]{
                    AudioFormat.ENCODING_PCM_16BIT,
                    AudioFormat.ENCODING_PCM_8BIT}) {
                for (short channelConfig : new short[]{
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.CHANNEL_IN_STEREO})
                    try {
                        AppLog.logError("RECORDDDDDDDDDDD rate " + sampleRate + "Hz, bits: " + audioFormat + ", channel: "
                                + channelConfig);
                        int bufferSize =
                                AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
                        // Combinations that getMinBufferSize rejects are skipped without building
                        // a recorder.
                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            AudioRecord recorder =
                                    new AudioRecord(
                                            MediaRecorder.AudioSource.DEFAULT,
                                            sampleRate,
                                            channelConfig,
                                            audioFormat,
                                            bufferSize);
                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                                this.channelConfig = channelConfig;
                                this.sampleRate = sampleRate;
                                this.bufferSize = bufferSize;
                                return recorder;
                            }
                            recorder.release();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.logErrorWithTag(sampleRate + "Exception, keep trying", e.toString());
                    }
            }
        }
        return null;
    }

    /**
     * The name is local time in yyyy_MM_dd_HH_mm_ss plus the extension, so two recordings in the
     * same second get the same name. A missing record directory is made with a single mkdir, and
     * an empty .nomedia file is created; failures there are only logged.
     */
    private String buildFilePath() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
        String fileName = simpleDateFormat.format(new Date()) + extension;
        File folder = new File(AudioFileUtils.getRecordDirectory());
        if (!folder.exists()) {
            folder.mkdir();
            File file = new File(AudioFileUtils.getRecordDirectory() + ".nomedia");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return AudioFileUtils.getRecordDirectory() + File.separator + fileName;
    }

    /**
     * Sets 128 kbps, the rate list that createRecorder walks and the .mp3 extension; extension
     * must be set before buildFilePath uses it.
     */
    private void initSettings() {
        bitrate = 128;
        sampleRates = new int[]{44100, 22050, 11025, 8000};
        extension = ".mp3";
        filePath = buildFilePath();
    }

    private void writeAudioData() {
        // Encoding runs on its own thread because read blocks until audio arrives.
        new Thread(() -> {
            writeAudioDataToFile();
        }, "AudioRecorder Thread").start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.logError("RECORDDDDDĐ onStartCommand " + intent.getAction());
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_START_RECORD:
                    startRecording();
                    startNotification();
                    break;
                case ACTION_STOP_RECORD:
                    stopRecording();
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    public void startRecording() {
        // A start request while already recording is ignored.
        if (!isRecording) {
            beginRecording();
        }
    }

    private void showNoSpaceToast() {
        // The 20 MB figure appears only as text in the message.
        Toast.makeText(getApplicationContext(), getString(R.string.no_space_left_on_device1) + " " + 20 + "MB "
                + getString(R.string.no_space_left_on_device2), Toast.LENGTH_SHORT).show();
    }

    private void showBusyToast() {
        CustomToast.display(getApplicationContext(), getApplicationContext().getString(R.string.voice_change_is_busy));
    }

    private void beginRecording() {
        startTime = System.currentTimeMillis();
        recorder = createRecorder();
        if (recorder != null) {
            try {
                // On Android 11+ a MediaStore entry is inserted under Music/VoiceChanger and
                // opened for writing; older versions write straight to filePath.
                if (AudioFileUtils.isAndroid11OrLater()) {
                    outputUri = AudioFileUtils.insertAudioIntoMediaStore(getApplicationContext(), new File(filePath), Environment.DIRECTORY_MUSIC + File.separator+"VoiceChanger", "audio/*");
                    ContentResolver resolver = getApplicationContext().getContentResolver();
                    outputStream = resolver.openOutputStream(outputUri, "w");
                } else {
                    outputStream = new FileOutputStream(new File(filePath));
                }
                // The path stays under key_file_path_recording until the writer clears it at the
                // end.
                PrefKeys.getPrefs(getApplicationContext()).edit().putString("key_file_path_recording", filePath).apply();
            } catch (Exception e) {
                e.printStackTrace();
                // With no file to write to, the recorder is let go and the start fails below.
                recorder.release();
                recorder = null;
            }
        }
        if (recorder != null) {
            // Input and output use the recorder's chosen rate, with one output channel for a mono
            // mask and two otherwise.
            mp3Encoder =
                    new LameBuilder()
                            .setInSampleRate(sampleRate)
                            .setOutChannels(channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2)
                            .setOutBitrate(bitrate)
                            .setOutSampleRate(sampleRate)
                            .build();
            recorder.startRecording();
            // Must be true before the writer thread and the timer start, since both stop as soon
            // as they see it false.
            isRecording = true;
            writeAudioData();
            startTimer();
        } else {
            // Without a recorder or an output stream, the listener gets onError, the user sees a
            // toast and the service stops.
            RecordListener listener = ListenerHolder.getInstance().getListener();
            if (listener != null) {
                listener.onError();
            }
            CustomToast.display(getApplicationContext(), getString(R.string.msg_not_support_record));
            stopSelf();
        }
    }

    /**
     * Loops until isRecording is false. Each pass reads up to bufferSize samples, sends a
     * 1024-point transform of the first samples to the listener, and appends the encoded MP3 bytes
     * to the output.
     */
    private void writeAudioDataToFile() {
        AppLog.logError("RECORDDDDDDDDDDD writeAudioDataToFile " + outputStream);
        // Five seconds of room at 2 per sample, e.g. 44100 * 2 * 1 * 5 = 441000 shorts; each read
        // uses only bufferSize entries of it.
        short[] buffer = new short[sampleRate * (16 / 8) * 1 * 5];
        // 7200 bytes plus 1.25 times the sample count; for 441000 shorts that is 7200 + 1102500 =
        // 1109700 bytes.
        byte[] mp3buffer = new byte[(int) (7200 + (buffer.length * 2 * 1.25))];
        int PACKET_SIZE = 1024;
        double[] toTransform = new double[PACKET_SIZE];
        if (fft == null) {
            fft = new DoubleFFT_1D(PACKET_SIZE);
        }
        while (isRecording) {
            // stop recording when the device runs out of free space
            if (AppUtil.isStorageLow()) {
                // The flag lets the finish code below show the no-space toast once the file is
                // closed.
                storageFull = true;
                isRecording = false;
                break;
            }
            int readSize = recorder.read(buffer, 0, bufferSize);
            for (int i = 0; i < PACKET_SIZE && i < readSize; i++) {
                // Scales signed 16-bit samples into the range -1 to 1.
                toTransform[i] = buffer[i] / 32768.0;
            }
            // realForward works in place, so the listener gets the packed spectrum rather than
            // samples, and the same array is reused on every pass.
            fft.realForward(toTransform);
            RecordListener listener = ListenerHolder.getInstance().getListener();
            if (listener != null) {
                listener.onWaveform(toTransform);
            }
            if (readSize > 0) {
                // The same buffer is passed as both left and right input, with readSize samples
                // per channel; a read that returns 0 or a negative code encodes nothing.
                int encodedSize = mp3Encoder.encode(buffer, buffer, readSize, mp3buffer);
                if (encodedSize > 0) {
                    try {
                        outputStream.write(mp3buffer, 0, encodedSize);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // flush emits the encoder's remaining frames before the stream is flushed and closed.
        int flushResult = mp3Encoder.flush(mp3buffer);
        try {
            if (flushResult > 0) {
                outputStream.write(mp3buffer, 0, flushResult);
            }
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The recorder stops only after the loop, so a stop request takes effect once the current
        // read returns.
        recorder.stop();
        recorder.release();
        mp3Encoder.close();
        if (AudioFileUtils.isAndroid11OrLater()) {
            // Hands the MediaStore entry made at start, the path and the file's length to
            // updateMediaEntry; older versions register the path with MediaUtil.
            File file = new File(filePath);
            AudioFileUtils.updateMediaEntry(getApplicationContext(), outputUri, filePath, file.length());
        } else {
            MediaUtil.addAudioFile(this, filePath);
        }
        // Clearing the saved path marks the recording as finished.
        PrefKeys.getPrefs(getApplicationContext()).edit().putString("key_file_path_recording", null).apply();
        if (storageFull) {
            storageFull = false;
            new Handler(Looper.getMainLooper()).post(() -> {
                showNoSpaceToast();
            });
        }
        Thread effectThread = ResultActivity.effectThread;
        // The saved file goes to the listener only when ResultActivity shows no effect processing
        // running; otherwise a busy toast is posted instead.
        if (!ResultActivity.libIsRunning && (effectThread == null || !effectThread.isAlive())) {
            RecordListener listener = ListenerHolder.getInstance().getListener();
            if (listener != null) {
                listener.onFileSaved(filePath);
            }
        } else {
            new Handler(Looper.getMainLooper()).post(() -> {
                showBusyToast();
            });
        }

        // Removes the notification and ends the service from the writer thread once everything is
        // closed.
        stopForeground(true);
        stopSelf();
    }

    public void stopRecording() {
        // Only clears the flag, and the writer thread does the saving; elapsedSeconds is reset
        // here and again by the timer's last tick.
        if (isRecording) {
            isRecording = false;
            elapsedSeconds = 0;
            CustomToast.display(getApplicationContext(), getString(R.string.stop_record));
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service that returns no binder.
        return null;
    }
}
