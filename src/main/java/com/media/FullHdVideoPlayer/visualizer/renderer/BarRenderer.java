/*
 * Draws bars along the width of the rectangle. The bar for level i sits at the fraction i / length
 * of the width, so with 64 levels, divisions 4 and a width of 640 the bars stand at x = 0, 40,
 * ..., 600. divisions must be at least 1 for the loop to move on.
 */
package com.media.FullHdVideoPlayer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws every divisions-th level as a bar as high as the level is loud, hanging from the top edge
 * when top is set and standing on the bottom edge otherwise.
 */
public class BarRenderer extends Renderer {
    private Paint paint;
    private int divisions;
    private boolean top;

    public BarRenderer(Paint paint, int divisions, boolean top) {
        this.paint = paint;
        this.divisions = divisions;
        this.top = top;
    }

    @Override
    protected void onRender(Canvas canvas, float[] levels, Rect rect) {
        for (int i = 0; i < levels.length; i += divisions) {
            float x = rect.left + rect.width() * i / (float) levels.length;
            // The absolute value lets negative waveform levels draw bars too; a level of -0.5 in a
            // rectangle 200 high gives a bar 100 high.
            float height = Math.abs(levels[i]) * rect.height();
            if (top) {
                canvas.drawLine(x, rect.top, x, rect.top + height, paint);
            } else {
                canvas.drawLine(x, rect.bottom, x, rect.bottom - height, paint);
            }
        }
    }
}
