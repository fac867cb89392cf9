/*
 * Draws strokes from the middle line, one for every divisions-th level, placed across the width in
 * the same way as BarRenderer. divisions must be at least 1.
 */
package com.media.FullHdVideoPlayer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws every divisions-th level as a stroke from the middle of the rectangle, upwards when top is
 * set and downwards otherwise, as long as the level is loud.
 */
public class WaveRenderer extends Renderer {
    private int divisions;
    private Paint paint;
    private boolean top;

    public WaveRenderer(int divisions, Paint paint, boolean top) {
        this.divisions = divisions;
        this.paint = paint;
        this.top = top;
    }

    @Override
    protected void onRender(Canvas canvas, float[] levels, Rect rect) {
        float middle = rect.exactCenterY();
        for (int i = 0; i < levels.length; i += divisions) {
            float x = rect.left + rect.width() * i / (float) levels.length;
            // At most half the height, so a level of 1 reaches the edge; a level of -0.5 in a
            // height of 200 gives a stroke of 50.
            float length = Math.abs(levels[i]) * rect.height() / 2;
            canvas.drawLine(x, middle, x, top ? middle - length : middle + length, paint);
        }
    }
}
