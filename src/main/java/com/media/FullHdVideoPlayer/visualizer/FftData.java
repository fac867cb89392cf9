/*
 * Holds one captured FFT frame; the array is kept, not copied.
 */
package com.media.FullHdVideoPlayer.visualizer;

public class FftData {
    public byte[] data;
    public FftData(final byte[] fft) {
        data = fft;
    }
}
