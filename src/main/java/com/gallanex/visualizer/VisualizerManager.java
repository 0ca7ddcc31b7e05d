/*
 * Lazily created, process-wide relay between the recorder's updates and whichever waveform view
 * attached last.
 */
package com.gallanex.visualizer;

import java.lang.ref.WeakReference;

/**
 * Hands the recorder's spectrum to the attached view; the view is held weakly, as each new
 * fragment view attaches its own.
 */
public class VisualizerManager {
    private static VisualizerManager instance;
    private WeakReference<WaveformView> waveformView = new WeakReference<>(null);

    public static synchronized VisualizerManager getInstance() {
        if (instance == null) {
            instance = new VisualizerManager();
        }
        return instance;
    }

    public void attachWaveform(WaveformView view) {
        // Replaces any earlier view, which then simply stops receiving data.
        waveformView = new WeakReference<>(view);
    }

    /**
     * The caller keeps writing into data, so the view gets a copy.
     */
    public void updateWaveform(double[] data) {
        WaveformView view = waveformView.get();
        // Dropped silently when no view is attached, the view was collected or data is null.
        if (view != null && data != null) {
            view.setData(data.clone());
        }
    }
}
