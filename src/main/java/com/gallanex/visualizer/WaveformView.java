/*
 * Shows nothing until start is called; after that, each setData redraws 32 bars from the latest
 * array.
 */
package com.gallanex.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the last spectrum it got as bars: data holds a real FFT packed as Re/Im pairs.
 */
public class WaveformView extends View {
    private static final int BAR_COUNT = 32;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double[] data;
    private boolean started;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2E7DFF);
    }

    public void start() {
        started = true;
        invalidate();
    }

    void setData(double[] data) {
        this.data = data;
        if (started) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Needs at least 64 values, one Re/Im pair per bar.
        if (!started || data == null || data.length < 2 * BAR_COUNT) {
            return;
        }
        float slot = getWidth() / (float) BAR_COUNT;
        // Samples one bin per group: 1024 values hold 512 pairs, so there are 16 bins per bar and
        // bar i reads indexes 32i and 32i+1.
        int binsPerBar = data.length / 2 / BAR_COUNT;
        for (int i = 0; i < BAR_COUNT; i++) {
            int k = 2 * i * binsPerBar;
            double magnitude = Math.hypot(data[k], data[k + 1]);
            // Full-scale input gives magnitudes near the FFT length (about 10^3).
            float level = (float) Math.min(1.0, Math.log10(1 + magnitude) / 3);
            // Each bar is half its slot wide and centred by the quarter-slot inset.
            float left = i * slot + slot / 4;
            canvas.drawRect(left, getHeight() * (1 - level), left + slot / 2, getHeight(), paint);
        }
    }
}
