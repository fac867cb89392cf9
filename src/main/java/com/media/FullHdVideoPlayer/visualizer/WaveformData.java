/*
 * Holds one captured waveform frame; the array is kept, not copied.
 */
package com.media.FullHdVideoPlayer.visualizer;

public class WaveformData {
    public byte[] data;
    public WaveformData(final byte[] waveform) {
        data = waveform;
    }
}
