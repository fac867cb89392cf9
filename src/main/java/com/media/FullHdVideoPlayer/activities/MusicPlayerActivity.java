/*
 * Plays a list of audio tracks passed in through the launching intent, with play, pause, next,
 * previous and a seek bar, while a Visualizer on the player's audio session feeds waveform bytes
 * to a VisualizerView that draws them through line, wave and bar renderers. onCreate reads the
 * playlist and start index, prepares one MediaPlayer asynchronously, and the prepared listener
 * clicks the play button, which starts playback and schedules progressUpdater to repeat every 100
 * ms. Next and previous wrap around the list and call playTrack, which resets the same player,
 * rebuilds the visualizer and installs new listeners. A banner and an interstitial ad are loaded,
 * and leaving through back may show the interstitial before finishing.
 */
package com.media.FullHdVideoPlayer.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.media.FullHdVideoPlayer.model.VideoItem;
import com.media.FullHdVideoPlayer.util.FileUtils;
import com.media.FullHdVideoPlayer.view_controllers.MarqueeToolbar;
import com.media.FullHdVideoPlayer.visualizer.VisualizerView;
import com.media.FullHdVideoPlayer.visualizer.renderer.BarRenderer;
import com.media.FullHdVideoPlayer.visualizer.renderer.LineRenderer;
import com.media.FullHdVideoPlayer.visualizer.renderer.WaveRenderer;
import com.media.video.videoplayer.HdVideoPlayer.audioplayer.R;

import java.io.IOException;
import java.util.ArrayList;

public class MusicPlayerActivity extends AppCompatActivity {
    VideoItem currentItem;
    /**
     * Replaced in onCreate by the list from the FOLDER_ITEMS extra; currentIndex points into it
     * and the next and previous handlers keep it within 0 to size - 1.
     */
    ArrayList<VideoItem> playlist = new ArrayList<VideoItem>();
    int currentIndex;
    MarqueeToolbar toolbar;

    ImageView playButton;
    ImageView pauseButton;
    ImageView rewindButton;
    ImageView forwardButton;
    TextView startTimeText;
    TextView finalTimeText;
    SeekBar seekBar;

    /**
     * Static, so one field is shared by every instance of this activity; releaseVisualizer
     * disables, releases and nulls it, and each successful initVisualizer creates a new one for
     * the player's current audio session.
     */
    public static Visualizer visualizer = null;
    MediaPlayer mediaPlayer;

    /**
     * Position in milliseconds from getCurrentPosition, used directly as seek bar progress because
     * the bar's maximum is the track duration in the same unit.
     */
    public double currentPosition = 0; //holds the track current position
    /**
     * Created while the activity is constructed on the main thread, so progressUpdater runs on
     * that thread and may touch views.
     */
    private Handler handler = new Handler();
    InterstitialAd interstitialAd;

    LinearLayout playerLayout;
    VisualizerView visualizerView;

    //We will implement a runnable when we will start our track, which will
    // keep seekbar moving along
    private Runnable progressUpdater = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            // The repost sits inside the try, so if the player has been released and set to null
            // the exception is printed and the loop ends instead of rescheduling.
            try {
                currentPosition = mediaPlayer.getCurrentPosition();
                seekBar.setProgress((int) currentPosition);

                // convert start time to hours, minutes, seconds
                int h = (int) (currentPosition / (1000 * 60 * 60));
                // Worked example: 3,725,000 ms gives h = 1, remainder 125,000, m = 2 and s = 5,
                // shown as 01:02:05; 125,000 ms alone has h = 0 and is shown as 02:05.
                int m = (int) (currentPosition % (1000 * 60 * 60) / (1000 * 60));
                int s = (int) (currentPosition % (1000 * 60 * 60) % (1000 * 60) / 1000);

                // set to start time text view
                if (h > 0)
                    startTimeText.setText(String.format("%02d:%02d:%02d", h, m, s));
                else
                    startTimeText.setText(String.format("%02d:%02d", m, s));

                // run again after .1 second
                handler.postDelayed(this, 100); //100 ms for .1 second
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Returns false without creating anything when the record-audio permission is missing, which
     * also starts the permission request; otherwise binds a Visualizer to the player's session
     * with the largest allowed capture size and waveform-only capture at half the maximum rate.
     */
    private boolean initVisualizer() {

        if (hasAudioPermission()) {

            visualizerView = (VisualizerView) findViewById(R.id.mVisualizerView);
            visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
            // Kept off until the play handler enables it, so no capture runs while the track is
            // still preparing or paused.
            visualizer.setEnabled(false); // disable visualizer initially
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            visualizer.setDataCaptureListener(
                    new Visualizer.OnDataCaptureListener() {
                        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                          int samplingRate) {
                            // Each captured waveform goes to the view, which draws it through
                            // whatever renderers have been added to it.
                            visualizerView.setWaveform(bytes);
                        }

                        // Empty because the final flag passed below turns FFT capture off.
                        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                        }
                    }, Visualizer.getMaxCaptureRate() / 2, true, false);
            return true;
        } else {
            return false;
        }


    }

    /**
     * Adds a thick and a thin wave renderer; alpha 200 of 255 makes both strokes partly
     * see-through, so they show over the line drawn before them.
     */
    private void addWaveRenderers() {
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(50f);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.argb(200, 56, 138, 252));
        // Add the renderer to your View.
        visualizerView.addRenderer(new WaveRenderer(16, linePaint, false));

        Paint thinLinePaint = new Paint();
        thinLinePaint.setStrokeWidth(12f);
        thinLinePaint.setAntiAlias(true);
        thinLinePaint.setColor(Color.argb(200, 181, 111, 233));
        // Add the renderer to your View.
        visualizerView.addRenderer(new WaveRenderer(4, thinLinePaint, true));

    }

    private void addBarRenderer() {
        Paint paint = new Paint();
        paint.setStrokeWidth(8f);
        paint.setAntiAlias(true);
        // LIGHTEN keeps the lighter of the bar colour and what is already drawn, so bars brighten
        // overlapping strokes instead of covering them.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        paint.setColor(Color.argb(255, 222, 92, 143));
        BarRenderer barRenderer = new BarRenderer(paint, 32, true);
        visualizerView.addRenderer(barRenderer);
    }


    /**
     * Runs only from onCreate's prepared listener, so each renderer is added once per activity
     * instance.
     */
    private void addVisualizerRenderers() {
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(3f);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.argb(255, 222, 92, 143));
        LineRenderer lineRenderer = new LineRenderer(linePaint, true);
        visualizerView.addRenderer(lineRenderer);

        addWaveRenderers();
        addBarRenderer();

    }

    /**
     * Also run by the close listener set in onCreate, so a fresh interstitial is requested each
     * time one is closed.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);

    }


    /**
     * i must be a valid playlist index; callers pass currentIndex after wrapping it. The interface
     * switches to the playing state at once, but sound starts only when the prepared listener
     * clicks play. Errors from setting the source are printed and the method carries on.
     */
    public void playTrack(int i) {
        currentItem = playlist.get(i);
        toolbar.setTitle(currentItem.getTitle());

        finalTimeText.setText(FileUtils.formatDuration(currentItem.getDuration()));

        try {
            // setDataSource is only accepted in the idle state, so the player used for the
            // previous track is reset first.
            mediaPlayer.reset();

            mediaPlayer.setDataSource(currentItem.getPath());
            // Preparation is asynchronous, so start() is deferred to the prepared listener below.
            mediaPlayer.prepareAsync();
            mediaPlayer.seekTo(100);


        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        seekBar.setEnabled(true);
        // Range 0 to the duration in milliseconds, so a dragged value can be passed straight to
        // seekTo.
        seekBar.setMax(currentItem.getDuration());

        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        // Drops the previous track's visualizer so initVisualizer can bind a new one to the
        // player.
        releaseVisualizer();

        // Without the permission no listener is set here, so whatever prepared listener the player
        // already holds stays in place.
        if (initVisualizer()) {
            visualizerView.linkPlayer(mediaPlayer);
            // performClick calls start() once prepareAsync has finished. The renderers added in
            // onCreate stay on the view.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    visualizerView.setEnabled(true);
                    playButton.performClick();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // disable visualizer when track finishes
                            if (currentIndex + 1 == playlist.size()) /*disable last*/ {
                                playButton.setVisibility(View.VISIBLE);
                                pauseButton.setVisibility(View.INVISIBLE);
                                if (visualizer != null)
                                    visualizer.setEnabled(false);
                            } else /*move forward*/ {
                                forwardButton.performClick();
                            }

                        }
                    });
                }
            });
        }
        currentPosition = mediaPlayer.getCurrentPosition();
        seekBar.setProgress((int) currentPosition);
        // Starts polling for the new track; before preparation ends the position read above may
        // not yet reflect playback.
        handler.postDelayed(progressUpdater, 100);

    }


    /**
     * The banner stays hidden until an ad has loaded and is requested again after it is closed.
     */
    public void loadBannerAd() {
        final AdView adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {


            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adView.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    public void setupToolbar() {
        toolbar = (MarqueeToolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The home arrow shown here is routed to onBackPressed by onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

    }


    /**
     * From Android 6.0 the permission is checked at run time; if it is missing, a request with
     * code 100 goes out and the answer arrives in onRequestPermissionsResult. Earlier versions
     * grant it at install time, so the method returns true.
     */
    public boolean hasAudioPermission() {

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 100);
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing when no visualizer exists; nulling the field makes a second call a no-op.
     */
    public void releaseVisualizer() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When an interstitial is ready it is shown, and the close listener set below finishes the
        // activity and stops the player; otherwise that happens at once. That listener replaces
        // the reloading one from onCreate.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            finish();
            // Only a playing player is stopped here; a paused one is left for onDestroy to
            // release.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (visualizer != null)
                    visualizer.setEnabled(false);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

        }

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finish();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    if (visualizer != null)
                        visualizer.setEnabled(false);
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audioplayercontrols);
        setupToolbar();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstial_ad_unit_id));
        loadInterstitialAd();

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
        loadBannerAd();

        playButton = (ImageView) findViewById(R.id.playy);
        pauseButton = (ImageView) findViewById(R.id.pausee);
        startTimeText = (TextView) findViewById(R.id.starttime);
        finalTimeText = (TextView) findViewById(R.id.final_timing);
        seekBar = (SeekBar) findViewById(R.id.music_seek);
        forwardButton = (ImageView) findViewById(R.id.forward_btn);
        rewindButton = (ImageView) findViewById(R.id.rewind_btn);
        playerLayout = (LinearLayout) findViewById(R.id.linearLayoutPlayer);

        //disable button initially
        seekBar.setEnabled(false);
        pauseButton.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.seekTo(100);

        // The unchecked cast relies on the caller putting an ArrayList of VideoItem under this
        // key; the start position defaults to 0.
        playlist = (ArrayList<VideoItem>) getIntent().getSerializableExtra("FOLDER_ITEMS");
        currentIndex = getIntent().getIntExtra("ITEM_POSITION", 0);
        currentItem = playlist.get(currentIndex);
        finalTimeText.setText(FileUtils.formatDuration(currentItem.getDuration()));


        // Reached both by a user tap and by performClick from the prepared listeners, and every
        // run posts another progress update.
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                seekBar.setEnabled(true);
                seekBar.setMax(currentItem.getDuration());
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                mediaPlayer.start();

                if (visualizer != null)
                    visualizer.setEnabled(true);

                currentPosition = mediaPlayer.getCurrentPosition();
                seekBar.setProgress((int) currentPosition);
                handler.postDelayed(progressUpdater, 100);

            }
        });


        pauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //disable visualizer when track pauses
                if (visualizer != null)
                    visualizer.setEnabled(false);

                pauseButton.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.VISIBLE);

                mediaPlayer.pause();
            }
        });


        forwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With 5 tracks, forward from index 4 goes to 0 and rewind from 0 goes to 4, so
                // both buttons loop around the playlist.
                if (currentIndex + 1 == playlist.size())
                    currentIndex = 0;
                else currentIndex++;

                playTrack(currentIndex);
            }
        });

        rewindButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (currentIndex == 0)
                    currentIndex = playlist.size() - 1;
                else currentIndex--;

                playTrack(currentIndex);

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // store the progress from Seekbar
                if (mediaPlayer != null) {
                    // The updater's setProgress calls arrive with fromUser false, so only a drag
                    // by the user seeks the player.
                    if (fromUser) {
                        progress = progressValue;
                        mediaPlayer.seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Prepares the track chosen by the intent; errors are printed and the activity stays open.
        try {
            mediaPlayer.setDataSource(currentItem.getPath());
            mediaPlayer.prepareAsync();
            mediaPlayer.seekTo(100);


        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Unlike the listener playTrack installs, this one also links the view and adds the
        // renderers.
        if (initVisualizer()) {

            // Runs once the player is prepared, so start() is valid
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    visualizerView.linkPlayer(mediaPlayer);
                    addVisualizerRenderers();
                    playButton.performClick();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // disable visualizer when track finishes
                            if (currentIndex + 1 == playlist.size()) /*disable last*/ {
                                playButton.setVisibility(View.VISIBLE);
                                pauseButton.setVisibility(View.INVISIBLE);
                                if (visualizer != null)
                                    visualizer.setEnabled(false);
                            } else /*move forward*/ {
                                forwardButton.performClick();
                            }
                        }
                    });
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving while paused, or a recreate, also releases the player and its visualizer.
        handler.removeCallbacks(progressUpdater);
        releaseVisualizer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home runs the same ad-or-finish path as the back key; any other item goes to the default
        // handling.
        boolean flag = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }

        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                recreate();
            } else finish();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        toolbar.setTitle(currentItem.getTitle());
    }

}
