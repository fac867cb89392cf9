/*
 * Draws audio visualizations for a linked MediaPlayer. linkPlayer attaches a Visualizer to the
 * player's audio session, and its callbacks store the latest waveform and FFT bytes and invalidate
 * the view. Each onDraw hands those frames to every added renderer. They draw into an offscreen
 * bitmap that is kept between frames and darkened a little each time, so earlier drawings leave
 * fading trails before the bitmap is copied to the screen.
 */
package com.media.FullHdVideoPlayer.visualizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.media.FullHdVideoPlayer.visualizer.renderer.Renderer;

import java.util.HashSet;
import java.util.Set;

public class VisualizerView extends View {

    private Rect bounds = new Rect();
    private Paint fadePaint = new Paint();
    private Paint multiplyPaint = new Paint();
    /**
     * When true, the next onDraw washes the buffer once with fadePaint and resets the flag.
     */
    boolean clearRequested = false;
    /**
     * Created on the first draw at the canvas size and never recreated, so drawings accumulate
     * across frames.
     */
    Bitmap buffer;
    Canvas bufferCanvas;
    private Visualizer visualizer;
    private Set<Renderer> renderers;
    private byte[] waveform;
    private byte[] fft;

    public VisualizerView(Context context) {
        this(context, null, 0);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyleAttribute) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        waveform = null;
        fft = null;

        fadePaint.setColor(Color.argb(122, 255, 255, 255));
        // With MULTIPLY, alpha 238 scales every buffered pixel by about 238/255, or 0.93, per
        // frame. A drawing therefore drops to about half its strength after ten frames.
        multiplyPaint.setColor(Color.argb(238, 255, 255, 255));
        multiplyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        // A set, so adding the same renderer twice has no effect, and the order in which renderers
        // draw is not defined.
        renderers = new HashSet<>();
    }


    public void linkPlayer(MediaPlayer player) {
        if(player == null) {
            throw new NullPointerException("Cannot link to null MediaPlayer");
        }

        // A visualizer from an earlier link is released before it is replaced.
        if (visualizer != null) visualizer.release();
        visualizer = new Visualizer(player.getAudioSessionId());
        // Index 1 of the range is the largest capture size allowed.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

        Visualizer.OnDataCaptureListener listener = new Visualizer.OnDataCaptureListener() {
            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                setFft(bytes);
            }

            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                setWaveform(bytes);
            }
        };

        // Asks for both waveform and FFT captures at half the maximum capture rate.
        visualizer.setDataCaptureListener(listener, Visualizer.getMaxCaptureRate() / 2, true, true);
        visualizer.setEnabled(true);
        // This replaces any completion listener already set on the player, and it stops capture
        // when playback ends.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                visualizer.setEnabled(false);
            }
        });
    }

    public void addRenderer(Renderer renderer) {
        if(renderer != null) {
            renderers.add(renderer);
        }
    }

    public void setWaveform(byte[] waveform) {
        this.waveform = waveform;
        invalidate();
    }

    public void setFft(byte[] fft) {
        this.fft = fft;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (visualizer != null) visualizer.release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.set(0, 0, getWidth(), getHeight());
        if (buffer == null) {
            buffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        }
        if (bufferCanvas == null) {
            bufferCanvas = new Canvas(buffer);
        }
        // The waveform pass runs before the FFT pass, so FFT drawings land on top.
        if (waveform != null) {
            WaveformData waveformData = new WaveformData(waveform);
            for (Renderer r : renderers) {
                r.render(bufferCanvas, waveformData, bounds);
            }
        }
        if (fft != null) {
            FftData fftData = new FftData(fft);
            for (Renderer r : renderers) {
                r.render(bufferCanvas, fftData, bounds);
            }
        }
        // Darken the buffered frames so older drawings fade out
        bufferCanvas.drawPaint(multiplyPaint);

        if (clearRequested) {
            clearRequested = false;
            bufferCanvas.drawPaint(fadePaint);
        }
        canvas.drawBitmap(buffer, new Matrix(), null);
    }
}
