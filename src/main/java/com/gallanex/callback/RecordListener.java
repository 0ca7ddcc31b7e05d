/*
 * Callbacks through which a recording reports failure, elapsed seconds, spectrum data and the
 * saved path.
 */
package com.gallanex.callback;

public interface RecordListener {
    void onError();

    void onElapsedTime(String sec);

    void onWaveform(double[] waveform);

    void onFileSaved(String outputFilePath);
}
