// Stand-in for TAndroidLame's AndroidLame (com.naman14.androidlame, a native library): MP3
// encoding handed to jump3r, a Java port of LAME.
package com.naman14.androidlame;

import java.util.Collections;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class AndroidLame {
    private final LameEncoder encoder;
    private final int channels;

    AndroidLame(LameBuilder builder) {
        channels = builder.outChannels;
        AudioFormat pcm = new AudioFormat(builder.inSampleRate, 16, channels, true, false);
        // With outSampleRate 0 the input rate is kept here, whereas LAME itself picks an output
        // rate to suit the bitrate.
        AudioFormat mp3 = new AudioFormat(LameEncoder.MPEG1L3,
                builder.outSampleRate > 0 ? builder.outSampleRate : builder.inSampleRate,
                AudioSystem.NOT_SPECIFIED, channels, AudioSystem.NOT_SPECIFIED,
                AudioSystem.NOT_SPECIFIED, false,
                Collections.singletonMap(LameEncoder.P_BITRATE, (Object) builder.outBitrate));
        encoder = new LameEncoder(pcm, mp3);
    }

    /**
     * Encodes samples per channel (only left when mono) into mp3buf and returns the bytes written.
     */
    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        int i = 0;
        for (int s = 0; s < samples; s++) {
            pcm[i++] = (byte) left[s];
            pcm[i++] = (byte) (left[s] >> 8);
            if (channels == 2) {
                pcm[i++] = (byte) right[s];
                pcm[i++] = (byte) (right[s] >> 8);
            }
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    /** Writes the last frames into mp3buf and returns the bytes written. */
    public int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public void close() {
        encoder.close();
    }
}
