// Stand-in for dsp.fft.real.transform.RealFft (not served): an in-place real FFT handed to
// JTransforms.
package dsp.fft.real.transform;

import org.jtransforms.fft.DoubleFFT_1D;

public class RealFft {
    private final DoubleFFT_1D fft;

    public RealFft(int n) {
        fft = new DoubleFFT_1D(n);
    }

    /** Replaces the n samples with their spectrum, packed as JTransforms' realForward packs it. */
    public void forward(double[] data) {
        fft.realForward(data);
    }
}
