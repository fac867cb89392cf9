/*
 * Draws a polyline through the levels from the left edge to the right edge. When cycleColor is
 * set, each frame shifts the hue of the shared paint, and the paint keeps that colour between
 * frames.
 */
package com.media.FullHdVideoPlayer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Joins the levels into one line across the rectangle, level 0 on its middle. With cycleColor the
 * paint's hue moves on by one degree each frame.
 */
public class LineRenderer extends Renderer {
    private Paint paint;
    private boolean cycleColor;

    public LineRenderer(Paint paint, boolean cycleColor) {
        this.paint = paint;
        this.cycleColor = cycleColor;
    }

    @Override
    protected void onRender(Canvas canvas, float[] levels, Rect rect) {
        if (cycleColor) {
            float[] hsv = new float[3];
            Color.colorToHSV(paint.getColor(), hsv);
            // The hue wraps around, so 359 becomes 0.
            hsv[0] = (hsv[0] + 1) % 360;
            paint.setColor(Color.HSVToColor(paint.getAlpha(), hsv));
        }
        float middle = rect.exactCenterY();
        // n levels give n - 1 segments whose ends touch both edges; fewer than two levels draw
        // nothing.
        for (int i = 0; i + 1 < levels.length; i++) {
            // y = middle - level * height / 2, so level 1 reaches the top and -1 the bottom. With
            // a height of 200 and the middle at 100, a level of 0.5 lands at y = 50.
            canvas.drawLine(rect.left + rect.width() * i / (float) (levels.length - 1),
                    middle - levels[i] * rect.height() / 2,
                    rect.left + rect.width() * (i + 1) / (float) (levels.length - 1),
                    middle - levels[i + 1] * rect.height() / 2, paint);
        }
    }
}
