/*
 * Turns a capture into a float array of levels and passes it to onRender, which subclasses
 * implement to draw shapes. A waveform gives signed levels and an FFT capture gives levels from 0
 * to 1, so the subclasses use Math.abs or draw about the middle to handle both.
 */
package com.media.FullHdVideoPlayer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.media.FullHdVideoPlayer.visualizer.FftData;
import com.media.FullHdVideoPlayer.visualizer.WaveformData;

/**
 * Draws one visualizer capture into a rectangle. Both kinds of capture are turned into levels
 * first, so each renderer only draws shapes from a float array.
 */
public abstract class Renderer {

    /**
     * Waveform samples are unsigned 8-bit with 128 as silence; each gives a level of -1 to 1.
     */
    public void render(Canvas canvas, WaveformData data, Rect rect) {
        float[] levels = new float[data.data.length];
        for (int i = 0; i < levels.length; i++) {
            // The & 0xFF reads the signed byte as 0 to 255: the byte 0 gives -1, the byte -128
            // (128 unsigned) gives 0, and the byte -1 (255) gives about 0.99.
            levels[i] = ((data.data[i] & 0xFF) - 128) / 128f;
        }
        onRender(canvas, levels, rect);
    }

    /**
     * FFT bytes come as real and imaginary pairs; each pair gives a magnitude level of 0 to 1.
     */
    public void render(Canvas canvas, FftData data, Rect rect) {
        // An odd trailing byte has no partner and is dropped by the division.
        float[] levels = new float[data.data.length / 2];
        for (int k = 0; k < levels.length; k++) {
            // Bytes are signed here. The pair (90, 90) gives about 127.3 / 128, roughly 0.99,
            // while (127, 127) gives about 1.4 and is clamped to 1.
            levels[k] = Math.min(1f, (float) Math.hypot(data.data[2 * k], data.data[2 * k + 1]) / 128f);
        }
        onRender(canvas, levels, rect);
    }

    protected abstract void onRender(Canvas canvas, float[] levels, Rect rect);
}
