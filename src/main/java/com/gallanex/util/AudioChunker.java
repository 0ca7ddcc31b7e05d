/*
 * Reduces a sample buffer to one peak pair per segment, the kind of data a waveform view draws.
 */
package com.gallanex.util;

import java.util.Arrays;

public class AudioChunker {
    public static short[][] chunkMinMax(short[] data, int parts) {
        short[][] result = new short[parts][];
        // Integer division drops the remainder, so 10 samples in 3 parts gives step 3 and segments
        // [0,3), [3,6), [6,9), and sample 9 is never read.
        int step = data.length / parts;
        for (int i = 0; i < parts; ++i) {
            short min = Short.MAX_VALUE;
            short max = Short.MIN_VALUE;
            short[] subArray = Arrays.copyOfRange(data, i * step, Math.min(
                            (i + 1) * step, data.length));
            for (short n : subArray) {
                min = (short) Math.min(min, n);
                max = (short) Math.max(max, n);
            }
            // The pair is stored max first, then min.
            result[i] = new short[]{ max, min };
        }
        return result;
    }
}
