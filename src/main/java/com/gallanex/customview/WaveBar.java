/*
 * Animates four bars by redrawing itself every 60 ms while playing; setPlaying starts or stops
 * that loop.
 */
package com.gallanex.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A few equaliser bars that move while playing and rest low otherwise.
 */
public class WaveBar extends View {
    private static final int BAR_COUNT = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;

    public WaveBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2E7DFF);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Four bars with three equal gaps need seven widths: at width 140 each bar is 20 wide,
        // starting at 0, 40, 80 and 120.
        float barWidth = getWidth() / (BAR_COUNT * 2f - 1);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < BAR_COUNT; i++) {
            // While playing, a level swings between 0.2 and 1.0 of the height, each bar shifted in
            // phase by 1.7 radians.
            float level = playing ? 0.6f + 0.4f * (float) Math.sin(now / 120.0 + i * 1.7) : 0.25f;
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), paint);
        }
        if (playing) {
            // Schedules the next frame; after playing turns false, one last draw at rest level
            // ends the chain.
            postInvalidateDelayed(60);
        }
    }
}
