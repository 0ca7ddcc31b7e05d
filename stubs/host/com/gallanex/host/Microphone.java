// Stand-in for the microphone behind AudioRecord (ShadowAudioRecord's source): a 440 Hz 16-bit
// sine tone, delivered at real-time pace.
package com.gallanex.host;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

class Microphone implements ShadowAudioRecord.AudioRecordSourceProvider,
        ShadowAudioRecord.AudioRecordSource {
    private AudioRecord record;
    private int rate;
    private int channels;
    private long frames;
    private long start;

    @Override
    public synchronized ShadowAudioRecord.AudioRecordSource get(AudioRecord audioRecord) {
        if (audioRecord != record) {
            record = audioRecord;
            rate = audioRecord.getSampleRate();
            channels = audioRecord.getChannelCount();
            frames = 0;
            start = System.nanoTime();
        }
        return this;
    }

    @Override
    public synchronized int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
        for (int i = 0; i < size; i++) {
            buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (frames + i / channels) / rate));
        }
        frames += size / channels;
        long wait = start + frames * 1_000_000_000L / rate - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Every read fills the whole size and waits for it, even when blocking is false, whereas a
        // non-blocking AudioRecord read returns only the samples already captured.
        return size;
    }
}
