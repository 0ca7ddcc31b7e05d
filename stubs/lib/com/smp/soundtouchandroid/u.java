// Stand-in for SoundTouch-Android's file writer (com.smp.soundtouchandroid.u, a native library).
// The DSP is not rebuilt: the input is copied to the output while progress is reported on the
// main thread; i0() stops it, after which B() is true and no callback follows.
package com.smp.soundtouchandroid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class u implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int id;
    private final String inPath;
    private final String outPath;
    private final long durationUs;
    private volatile a listener;
    private boolean started;
    private boolean finished;
    private volatile boolean stopped;

    public u(int id, String inPath, String outPath, float tempo, float pitchSemi, Context context)
            throws IOException {
        this.id = id;
        this.inPath = inPath;
        this.outPath = outPath;
        // The tempo, pitchSemi and context arguments are unused, so the output keeps the input's
        // speed and pitch, whereas SoundTouch writes the processed audio.
        durationUs = s.durationUs(inPath);
    }

    public void n0(a listener) {
        this.listener = listener;
    }

    /** Starts writing. */
    public synchronized void h0() {
        started = true;
        notifyAll();
    }

    /** Stops writing. */
    public synchronized void i0() {
        stopped = true;
        notifyAll();
    }

    public synchronized boolean B() {
        return finished || stopped;
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                while (!started && !stopped) {
                    wait();
                }
            }
            copy();
        } catch (InterruptedException e) {
            i0();
        } catch (IOException e) {
            markFinished();
            post(l -> l.d(e.toString()));
        }
    }

    private void copy() throws IOException {
        try (InputStream in = new FileInputStream(inPath);
             OutputStream out = new FileOutputStream(outPath)) {
            long total = Math.max(1, new File(inPath).length());
            long done = 0;
            byte[] buffer = new byte[64 * 1024];
            int n;
            while (!stopped && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                double fraction = Math.min(1.0, (double) done / total);
                post(l -> l.f(id, fraction, (long) (fraction * durationUs)));
            }
        }
        if (!stopped) {
            markFinished();
            post(l -> l.c(true));
        }
    }

    private synchronized void markFinished() {
        finished = true;
    }

    private void post(Callback callback) {
        handler.post(() -> {
            a l = listener;
            if (l != null && !stopped) {
                callback.deliver(l);
            }
        });
    }

    private interface Callback {
        void deliver(a listener);
    }

    public interface a extends r {
        /** Writing finished; the output file is complete. */
        void c(boolean success);

        /** Writing failed. */
        void b();
    }
}
