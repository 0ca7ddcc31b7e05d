// Stand-in for SoundTouch-Android's audio player (com.smp.soundtouchandroid.s, a native library).
// The DSP is not rebuilt: the player keeps its position, in real time times the tempo, over the
// file's duration and reports the end through its listener on the main thread.
package com.smp.soundtouchandroid;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class s implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int id;
    private final long durationUs;
    private volatile r listener;
    private float tempo;
    private float pitchSemi;
    private long positionUs;
    private long lastNanos;
    private boolean paused = true;
    private boolean finished;
    private boolean initialized;

    public s(int id, String path, float tempo, float pitchSemi) throws IOException {
        this.id = id;
        this.tempo = tempo;
        this.pitchSemi = pitchSemi;
        // Only the duration is read from the file; nothing is decoded or played, unlike
        // SoundTouch, which plays the processed sound.
        durationUs = durationUs(path);
        initialized = true;
    }

    /** The file's duration in microseconds. */
    static long durationUs(String path) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (ms == null) {
                throw new IOException("No duration: " + path);
            }
            return Long.parseLong(ms) * 1000;
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            retriever.release();
        }
    }

    /** Runs until the track ends or i0() stops it. */
    @Override
    public synchronized void run() {
        try {
            while (!finished) {
                advance();
                if (!finished) {
                    wait(paused ? 0 : 10);
                }
            }
        } catch (InterruptedException e) {
            finished = true;
        }
        initialized = false;
    }

    private void advance() {
        long now = System.nanoTime();
        if (!paused && !finished) {
            positionUs = Math.min(durationUs, positionUs + (long) ((now - lastNanos) / 1000.0 * tempo));
            if (positionUs >= durationUs) {
                finished = true;
                handler.post(() -> {
                    r l = listener;
                    if (l != null) {
                        l.e(id);
                    }
                });
            }
        }
        lastNanos = now;
    }

    /** Starts or resumes playback. */
    public synchronized void h0() {
        advance();
        paused = false;
        notifyAll();
    }

    /** Pauses. */
    public synchronized void R() {
        advance();
        paused = true;
    }

    /** Stops for good. */
    public synchronized void i0() {
        finished = true;
        notifyAll();
    }

    public synchronized boolean m0() {
        return initialized;
    }

    public synchronized boolean B() {
        return finished;
    }

    public synchronized boolean D() {
        return paused;
    }

    /** Position in microseconds. */
    public synchronized long q() {
        advance();
        return positionUs;
    }

    /** Duration in microseconds. */
    public long k() {
        return durationUs;
    }

    /** Seeks to a position in microseconds, clamped to the track. */
    public synchronized void V(long us) {
        advance();
        positionUs = Math.max(0, Math.min(durationUs, us));
    }

    /**
     * The pitch is stored but nothing reads it, so it changes no output, unlike SoundTouch, which
     * shifts the pitch of what it plays.
     */
    public synchronized void c0(float pitchSemi) {
        this.pitchSemi = pitchSemi;
    }

    public synchronized void f0(float tempo) {
        advance();
        this.tempo = tempo;
    }

    public void b0(r listener) {
        this.listener = listener;
    }
}
