/*
 * Plays a list of videos handed over in the launching intent and layers touch controls on top:
 * horizontal drags seek, vertical drags change window brightness (left half) or music volume
 * (right half), and there is a lock mode, a three-step display size cycle, audio-track selection
 * and a hand-off to a floating-window service. onCreate runs bindViews to read the intent and
 * views, then setupListeners to wire everything, then clicks the center play button to start
 * playback from a passed or saved position. While playing, progressRunnable repeats every 100 ms,
 * mirroring the position into the seek bar and persisting it through PreferenceHelper, and
 * hideControlsRunnable hides the overlay after a delay. Horizontal and vertical gestures share the
 * lastScrollTime and lastForwardTime timestamps, so each kind blocks the other for one second.
 */
package com.media.FullHdVideoPlayer.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.media.FullHdVideoPlayer.model.VideoItem;
import com.media.FullHdVideoPlayer.settings.PreferenceHelper;
import com.media.FullHdVideoPlayer.util.FileUtils;
import com.media.FullHdVideoPlayer.services.FloatingViewService;
import com.media.video.videoplayer.HdVideoPlayer.audioplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoViewActivity extends Activity {

    Context context;
    /**
     * Replaced in bindViews by the list read from the "FOLDER_ITEMS" intent extra; every index
     * stored in itemPosition refers to that list.
     */
    ArrayList<VideoItem> itemList = new ArrayList<>();
    // Creating a Google Api Client
    private GoogleApiClient apiClient;
    /**
     * Static, so it is shared by every instance in the process: the first center-play start sets
     * it to 1, and the extra setMax guarded by it then never runs again until the process
     * restarts.
     */
    public static int maxInitialized = 0;
    /**
     * Last target position, in milliseconds, that seekByGesture passed to the video view.
     */
    int seekPosition;
    /**
     * Refreshed from the music stream's maximum by updateMaxVolume at the start of each scroll
     * event; adjustVolume scales by it and the volume listener divides by it.
     */
    private int maxVolume;
    /**
     * Filled once in setupListeners from the system brightness setting; it stays 0 if that setting
     * cannot be read.
     */
    private int savedBrightness;
    /**
     * -1 means no baseline for the current drag yet: adjustBrightness captures the window's
     * brightness on the first move and adds offsets to it, and ACTION_UP in onTouchEvent resets
     * it, so each drag is relative to where it started rather than cumulative.
     */
    private float savedScreenBrightness = -1f;
    /**
     * Same sentinel scheme as savedScreenBrightness, holding the music stream volume captured at
     * the start of a vertical drag on the right half.
     */
    private int savedVolume = -1;
    /**
     * Runs progressRunnable; hideControlsRunnable goes through hideHandler instead.
     */
    private Handler handler = new Handler();
    private Handler hideHandler = new Handler();
    private ContentResolver contentResolver;
    private AudioManager audioManager;
    /**
     * Hides the control overlay and header and switches the window to fullscreen; it is posted
     * after delays by taps, play, reload and setup, and posted immediately to hide at once.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            controlsVisible = false;
            controlsView.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Drops any still-queued delayed copy, so an earlier postDelayed cannot fire again
            // after an immediate hide (for example a double tap after a single tap scheduled a 5 s
            // hide).
            hideHandler.removeCallbacks(hideControlsRunnable);

        }
    };

    /**
     * Restores sound after gesture seeking: once a full second has passed since lastScrollTime it
     * unmutes, hides the position label and, if playing, hides the controls; otherwise it checks
     * again a second later.
     */
    private Runnable unmuteRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: last seek at t=0 sets lastScrollTime to 0 and seekByGesture posts this for
            // t=1000, so 1000 >= 0 + 1000 and sound returns; a later seek would have removed and
            // reposted it.
            if (System.currentTimeMillis() >= lastScrollTime + 1000) {
                Log.e("Scroll", "Stopped");
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                scrollPositionText.setVisibility(View.GONE);
                if (videoView.isPlaying()) {
                    controlsView.setVisibility(View.GONE);
                }

                videoView.removeCallbacks(unmuteRunnable);

            } else {
                // Not yet a second since the last seek, so poll again; muting stays in place
                // meanwhile.
                videoView.postDelayed(unmuteRunnable, 1000);
            }
        }
    };
    /**
     * Set to this in bindViews; adjustBrightness reads the window through it.
     */
    private Activity activity;
    /**
     * Set only when an ad finishes loading; showAd reveals the ad view just after that.
     */
    boolean adShown = false;

    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public boolean onDoubleTap(MotionEvent e) {
            // Hides only while playing with the overlay up; a double tap on paused video leaves
            // the controls visible. Returning true consumes the event.
            if (videoView.isPlaying() && controlsVisible) {
                hideHandler.post(hideControlsRunnable);

            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Totals are measured from the drag's first event (e1), not per step, so the 20 and 60
            // px thresholds apply to the whole drag; a positive X total means the finger moved
            // left, a positive Y total means it moved up.
            float totalDistanceX = e1.getRawX() - e2.getRawX();
            float totalDistanceY = e1.getRawY() - e2.getRawY();
            Long milliSeconds = System.currentTimeMillis();

            // Re-read each event so the volume scaling matches the current stream maximum.
            updateMaxVolume();
            // The dominant axis of the whole drag picks seeking versus brightness or volume.
            if (Math.abs(totalDistanceX) > Math.abs(totalDistanceY)) {
                // Scroll left/right

                if (Math.abs(totalDistanceX) > 20) {
                    // Seeking is blocked for a second after any vertical adjustment
                    // (lastForwardTime is stamped by the vertical branch). Each qualifying scroll
                    // event seeks once by 700 ms, and stamping lastScrollTime both blocks vertical
                    // adjustments for a second and tells unmuteRunnable when seeking stopped.
                    if (milliSeconds >= lastForwardTime + 1000) {
                        lastScrollTime = milliSeconds;
                        // A negative totalDistanceX means the finger moved right, which seeks forward.
                        if (totalDistanceX < 0) {
                            seekByGesture(true);
                        } else {
                            seekByGesture(false);
                        }
                    }
                }

            } else {
                // Scroll up/down: left half changes brightness, right half changes volume

                if (Math.abs(totalDistanceY) > 60) {
                    // Vertical adjustments are blocked for a second after any gesture seek.
                    if (milliSeconds >= lastScrollTime + 1000) {
                        // Which half the drag started in picks the target; a start exactly on the
                        // center line matches neither branch and does nothing.
                        if (e1.getX() < getScreenWidth(context) * 0.5) {
                            lastForwardTime = milliSeconds;
                            // totalDistanceY is positive when the finger moves up. For example, a 540
                            // px upward drag on a 1080 px tall screen gives 0.5, which
                            // adjustByGesture doubles to 1.0.
                            float ratio = totalDistanceY / getScreenHeight(context);
                            adjustByGesture(ratio, 1);
                        } else if (e1.getX() > getScreenWidth(context) * 0.5) {
                            // Right half: the same up-positive ratio drives the volume (type 2).
                            lastForwardTime = milliSeconds;
                            float ratio = totalDistanceY / getScreenHeight(context);
                            adjustByGesture(ratio, 2);
                        }
                    }
                }


            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Cancelling first means a tap on a visible overlay hides it now instead of leaving an
            // older delayed hide queued; when locked, taps only cancel and nothing is shown.
            hideHandler.removeCallbacks(hideControlsRunnable);
            if (!locked) {
                if (!controlsVisible) {
                    controlsVisible = true;
                    controlsView.setVisibility(View.VISIBLE);
                    headerView.setVisibility(View.VISIBLE);
                    // Shown controls hide themselves after 5 s unless another tap toggles them
                    // first.
                    hideHandler.postDelayed(hideControlsRunnable, 5000);
                } else {
                    hideHandler.post(hideControlsRunnable);
                }
            }

            return super.onSingleTapConfirmed(e);
        }
    };
    /**
     * Built at field initialization from gestureListener and fed every touch by onTouchEvent.
     */
    GestureDetector gestureDetector = new GestureDetector(gestureListener);
    /**
     * Boxed Longs that stay null until onCreate stamps them; onScroll unboxes both, so no scroll
     * may be handled before onCreate has run.
     */
    Long lastForwardTime = null;
    Long lastScrollTime = null;
    /**
     * Periodic progress updater: it removes every queued copy of itself and posts one new copy 100
     * ms later, so the several places that post it (center play, reloadVideo, onResume) collapse
     * into a single repeating chain.
     */
    private Runnable progressRunnable = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            handler.removeCallbacks(progressRunnable);


            // Only a position above zero sets the seek bar's range and progress and is persisted,
            // so a stopped or not-yet-started player never overwrites the saved position with 0.
            // While playing this saves about ten times a second.
            if (videoView.getCurrentPosition() > 0) {
                videoSeekBar.setMax(videoView.getDuration());
                videoSeekBar.setProgress(videoView.getCurrentPosition());
                currentVideo.setLastPosition(videoView.getCurrentPosition());
                PreferenceHelper.savePreference(VideoViewActivity.this, currentVideo);
            }

            // The time labels update on every tick, including at position 0; the scroll label
            // copies the same text.
            currentPositionText.setText(FileUtils.formatDuration(videoView.getCurrentPosition()));
            scrollPositionText.setText(currentPositionText.getText());
            handler.postDelayed(this, 100);
        }
    };
    AdView adView;
    /**
     * True while the lock is on; single taps ignore it, and playItem keeps controlsEnabled false
     * while it stays set.
     */
    boolean locked = false;
    /**
     * -1 until onPause records a position; onResume restores only positive values.
     */
    int savedPosition = -1;
    /**
     * Index of currentVideo in itemList; forward and rewind wrap it around both ends.
     */
    int itemPosition;
    /**
     * Whether the video was playing when onPause ran, so onResume knows whether to restart it.
     */
    boolean wasPlaying = false;
    /**
     * Gates gesture seeking only; lock clears it, and forward/rewind clear it until playItem sets
     * it back to !locked.
     */
    boolean controlsEnabled = true;
    /**
     * Index into the player's full track array (video tracks included), not into the audio-only
     * lists; -1 means no audio track was found.
     */
    int selectedTrack;
    /**
     * Parallel to audioTrackIndexes: entry i names the track whose player index is
     * audioTrackIndexes.get(i).
     */
    List<String> audioTrackNames;
    List<Integer> audioTrackIndexes;
    /**
     * The player handed to onPrepared, kept so the audio dialog can call selectTrack on it.
     */
    MediaPlayer trackPlayer;
    /**
     * Makes the saved position apply once per item; playItem clears it and the first resume sets
     * it.
     */
    boolean resumedFromSaved = false;
    /**
     * Intent extras captured in bindViews; center play reads "START_FROM" from here.
     */
    Bundle extras;
    TextView currentPositionText;
    SeekBar leftPressSeekBar;
    SeekBar videoSeekBar;
    SeekBar rightPressSeekBar;
    VideoItem currentVideo;
    TextView titleText;
    ImageView popUpButton;
    ImageButton centerPlayButton;
    ImageButton switchToPortraitButton;
    ImageButton switchToLandscapeButton;
    TextView volumeText;
    TextView brightnessText;
    TextView leftTimeText;
    ImageView forwardButton;
    ImageView rewindButton;
    ImageView unlockButton;
    View controlsView;
    private SeekBar volumeSeekBar;
    private SeekBar brightnessSeekBar;
    boolean controlsVisible = false;
    ImageView playButton;
    ImageView pauseButton;
    View controlsPanel;
    View headerView;
    /**
     * Together with hundredPercentButton these form a cycle where only one is visible:
     * sizeScreenButton (CROP) leads to sizeScreenBackButton (FIT TO SCREEN), which leads to
     * hundredPercentButton (100%), which leads back to sizeScreenButton.
     */
    ImageView sizeScreenButton, sizeScreenBackButton;
    TextView screenSizeText;
    ImageView hundredPercentButton;

    LinearLayout lockLayout;
    ImageView lockButton;

    VideoView videoView;
    TextView scrollPositionText;

    /**
     * Width in pixels of the default display in its current orientation; onScroll uses it to split
     * the screen into halves.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        return displaymetrics.widthPixels;
    }

    /**
     * Sets this window's brightness to the drag's baseline plus offset, clamped to 0.01..1, and
     * mirrors the result as a 0-100 value. Example: baseline 0.3 with offset 0.5 gives 0.8, shown
     * as 80; offset 0.9 gives 1.2, clamped to 1 and shown as 100.
     */
    private void adjustBrightness(float offset) {
        if (savedScreenBrightness == -1f) {
            // A negative window brightness means the window follows the system setting; the clamp
            // below turns such a value into 0.01 so offsets have a real starting point.
            savedScreenBrightness = activity.getWindow().getAttributes().screenBrightness;
            if (savedScreenBrightness <= 0.01f)
                savedScreenBrightness = 0.01f;
        }
        brightnessSeekBar.setVisibility(View.VISIBLE);
        brightnessText.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
        layout.screenBrightness = savedScreenBrightness + offset;
        if (layout.screenBrightness >= 1f)
            layout.screenBrightness = 1f;
        else if (layout.screenBrightness <= 0.01f)
            layout.screenBrightness = 0.01f;
        // Applies to this activity's window only; the system brightness setting is left unchanged.
        activity.getWindow().setAttributes(layout);
        float currentBrightness = layout.screenBrightness * 100f;
        brightnessSeekBar.setProgress((int) currentBrightness);
        // The cast truncates, so 0.805 becomes 80.
        brightnessText.setText("Brightness: " + String.valueOf((int) currentBrightness));
    }

    /**
     * controlsEnabled ends up true here unless the controls are locked, which is what the forward
     * and rewind handlers rely on after setting it false. resumedFromSaved is cleared so the saved
     * position is applied once to the new item.
     */
    private void playItem(int currentPosition) {
        // Switches playback to the item at the given index: stops the current video, loads the new
        // path, and fetches its stored position through PreferenceHelper, given the item's
        // duration. It does not start playback; reloadVideo does that afterwards.
        currentVideo = itemList.get(currentPosition);
        // Disabled only for touch; gesture adjustments still move these bars through setProgress,
        // and unlocking enables them again.
        volumeSeekBar.setEnabled(false);
        brightnessSeekBar.setEnabled(false);
        controlsEnabled = !locked;
        videoView.stopPlayback();
        videoView.setVideoPath(currentVideo.getPath());
        currentVideo.setLastPosition(PreferenceHelper.getIntPreferenceIfBelow(this, currentVideo.getPath(), currentVideo.getDuration()));
        titleText.setText(currentVideo.getTitle());
        videoView.seekTo(100);
        currentPositionText.setText("00:00");
        leftTimeText.setText(FileUtils.formatDuration(currentVideo.getDuration()));
        // Until progressRunnable runs, the scroll label shows the full duration.
        scrollPositionText.setText(FileUtils.formatDuration(currentVideo.getDuration()));
        resumedFromSaved = false;

    }

    /**
     * Height in pixels of the default display in its current orientation; onScroll divides
     * vertical drag distances by it.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        return displaymetrics.heightPixels;
    }

    /**
     * Sets the music volume to the drag's baseline plus v times the stream maximum, clamped to
     * 0..max, by moving volumeSeekBar, whose listener applies the value. Example: max 15, baseline
     * 5, v 0.6 gives 9 + 5 = 14; v 1.0 gives 20, clamped to 15.
     */
    private void adjustVolume(float v) {
        volumeSeekBar.setVisibility(View.VISIBLE);
        volumeText.setVisibility(View.VISIBLE);
        if (savedVolume == -1) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (savedVolume < 0.01f)
                savedVolume = 0;
        }
        // The cast truncates toward zero, so small drags add nothing: 15 × 0.05 = 0.75 becomes 0.
        int amount = (int) (maxVolume * v);
        amount += savedVolume;
        if (amount > maxVolume)
            amount = maxVolume;
        if (amount < 0.01f)
            amount = 0;
        // Changing progress in code still calls the bar's onProgressChanged, which is what
        // actually sets the stream volume and the label.
        volumeSeekBar.setProgress(amount);
    }

    /**
     * Wires every button, bar and player callback, and performs some start-up actions: it
     * schedules the first auto-hide, forces landscape, sets bar ranges and reads the system
     * brightness. It needs the views, itemList and audioManager that onCreate and bindViews set up
     * first.
     */
    private void setupListeners() {


        popUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On Android 6.0 and later, drawing over other apps needs a runtime grant: without
                // it the settings screen opens with request code 2084, and onActivityResult clicks
                // this button again once the grant is present.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(VideoViewActivity.this))
                {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 2084);
                }
                else
                {
                    // Stops the progress loop so nothing else is saved from this screen, then
                    // gives the service the current position, index and list, goes to the home
                    // screen and finishes.
                    handler.removeCallbacks(progressRunnable);
                    Intent intent = new Intent(VideoViewActivity.this, FloatingViewService.class);
                    intent.putExtra("START_FROM", videoView.getCurrentPosition());
                    intent.putExtra("ITEM_POSITION", itemPosition);
                    intent.putExtra("FOLDER_ITEMS", itemList);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startService(intent);
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(homeIntent);
                    finish();
                }

            }
        });


        //Handler to post the hiding controls call after a delay
        hideHandler.postDelayed(hideControlsRunnable, 3000);

        //Lock the controls on click

        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locking disables gesture seeking through controlsEnabled and disables every
                // control. Tapping unlockButton is the only way to undo it.
                controlsEnabled = false;

                locked = true;
                controlsView.setVisibility(View.GONE);
                headerView.setVisibility(View.GONE);
                unlockButton.setVisibility(View.VISIBLE);
                // Only lock disables the size controls; unlock does not re-enable those three.
                lockLayout.setEnabled(false);
                sizeScreenBackButton.setEnabled(false);
                hundredPercentButton.setEnabled(false);
                screenSizeText.setEnabled(false);
                leftPressSeekBar.setEnabled(false);
                rightPressSeekBar.setEnabled(false);
                volumeSeekBar.setEnabled(false);
                brightnessSeekBar.setEnabled(false);
                videoSeekBar.setEnabled(false);
                rewindButton.setEnabled(false);
                playButton.setEnabled(false);
                forwardButton.setEnabled(false);
                lockButton.setTag("a");
                controlsView.setEnabled(false);
            }
        });

        // 100% mode: width becomes 1000 dp converted to pixels (2000 px at density 2) with 150 px
        // side margins; height keeps its previous value.
        hundredPercentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenSizeText.setVisibility(View.VISIBLE);
                screenSizeText.setText("100%");
                // Each size mode shows its label for 2 seconds.
                screenSizeText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        screenSizeText.setVisibility(View.GONE);
                    }
                }, 2000);
                sizeScreenBackButton.setVisibility(View.GONE);
                hundredPercentButton.setVisibility(View.GONE);
                sizeScreenButton.setVisibility(View.VISIBLE);
                DisplayMetrics dm = new DisplayMetrics();

                getWindowManager().getDefaultDisplay().getMetrics(dm);

                int width = 1000;
                RelativeLayout.LayoutParams newLayoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                newLayoutParams.width = (int) (width * dm.density);
                newLayoutParams.leftMargin = 150;
                newLayoutParams.rightMargin = 150;
                newLayoutParams.topMargin = 0;
                newLayoutParams.bottomMargin = 0;
                videoView.setLayoutParams(newLayoutParams);
            }
        });

        // Fit mode: the video view takes the display's full pixel size in the current orientation
        // with no margins.
        sizeScreenBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenSizeText.setVisibility(View.VISIBLE);
                screenSizeText.setText("FIT TO SCREEN");
                screenSizeText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        screenSizeText.setVisibility(View.GONE);
                    }
                }, 2000);
                sizeScreenBackButton.setVisibility(View.GONE);
                sizeScreenButton.setVisibility(View.GONE);
                hundredPercentButton.setVisibility(View.VISIBLE);
                DisplayMetrics dm = new DisplayMetrics();

                getWindowManager().getDefaultDisplay().getMetrics(dm);

                int width = dm.widthPixels;
                int height = dm.heightPixels;

                RelativeLayout.LayoutParams newLayoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                newLayoutParams.width = width;
                newLayoutParams.height = height;
                newLayoutParams.leftMargin = 0;
                newLayoutParams.rightMargin = 0;
                newLayoutParams.topMargin = 0;
                newLayoutParams.bottomMargin = 0;
                videoView.setLayoutParams(newLayoutParams);
            }
        });

        // Crop mode: a 400 × 300 dp box (1200 × 900 px at density 3) with 150 px margins on every
        // side.
        sizeScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenSizeText.setVisibility(View.VISIBLE);
                screenSizeText.setText("CROP");
                screenSizeText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        screenSizeText.setVisibility(View.GONE);
                    }
                }, 2000);
                sizeScreenBackButton.setVisibility(View.VISIBLE);
                sizeScreenButton.setVisibility(View.GONE);
                hundredPercentButton.setVisibility(View.GONE);
                DisplayMetrics dm = new DisplayMetrics();

                getWindowManager().getDefaultDisplay().getMetrics(dm);

                int width = 400;
                int height = 300;
                RelativeLayout.LayoutParams newLayoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                newLayoutParams.width = (int) (width * dm.density);
                newLayoutParams.height = (int) (height * dm.density);
                newLayoutParams.leftMargin = 150;
                newLayoutParams.rightMargin = 150;
                newLayoutParams.topMargin = 150;
                newLayoutParams.bottomMargin = 150;
                videoView.setLayoutParams(newLayoutParams);
            }
        });

        // Reverses the lock: enables the controls, clears locked so taps work again, and shows the
        // overlay with play or pause chosen by the player's state.
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlsEnabled = true;
                lockLayout.setEnabled(true);
                unlockButton.setVisibility(View.GONE);
                leftPressSeekBar.setEnabled(true);
                rightPressSeekBar.setEnabled(true);
                volumeSeekBar.setEnabled(true);
                brightnessSeekBar.setEnabled(true);
                controlsView.setEnabled(true);
                videoSeekBar.setEnabled(true);
                rewindButton.setEnabled(true);
                playButton.setEnabled(true);
                forwardButton.setEnabled(true);
                locked = false;
                unlockButton.setTag("b");
                videoSeekBar.setVisibility(View.VISIBLE);
                rewindButton.setVisibility(View.VISIBLE);
                forwardButton.setVisibility(View.VISIBLE);
                controlsView.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.VISIBLE);
                if (videoView.isPlaying()) {
                    pauseButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.INVISIBLE);
                } else {
                    pauseButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                }

            }
        });


        // Pausing keeps the overlay on screen by cancelling the pending auto-hide, and shows a
        // banner ad if one has loaded.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlsPanel.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                hideHandler.removeCallbacks(hideControlsRunnable);
                showAd();
                videoView.pause();
            }
        });
        // Playing hides the overlay after 1 s and hides the ad.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                centerPlayButton.setVisibility(View.GONE);
                hideHandler.postDelayed(hideControlsRunnable, 1000);
                hideAd();
                videoView.start();
            }
        });

        // Next item with wrap-around: with 3 items, index 2 goes to 0. controlsEnabled is false
        // until playItem sets it back to !locked.
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlsEnabled = false;
                if (itemPosition + 1 == itemList.size()) {
                    itemPosition = 0;
                } else {
                    itemPosition = itemPosition + 1;
                }
                reloadVideo();
            }
        });

        // Previous item with wrap-around: index 0 goes to the last index.
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlsEnabled = false;
                if (itemPosition == 0) {
                    itemPosition = itemList.size() - 1;
                } else {
                    itemPosition = itemPosition - 1;
                }
                reloadVideo();
            }
        });

        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int lastProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the progress that progressRunnable sets is ignored here.
                // Every change while dragging issues a seek.
                if (videoView != null && fromUser) {
                    lastProgress = progress;

                    videoView.seekTo(lastProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // On completion the full duration is stored as the item's position. On the last item
        // playback stops with the play controls shown, so finishing does not loop even though the
        // forward button wraps; otherwise it advances by clicking forward.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                currentVideo.setLastPosition(currentVideo.getDuration());
                PreferenceHelper.savePreference(VideoViewActivity.this, currentVideo);
                if (itemPosition + 1 == itemList.size()) {
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                    centerPlayButton.setVisibility(View.VISIBLE);
                    hideHandler.post(hideControlsRunnable);
                } else {
                    forwardButton.performClick();
                }
            }
        });

        // Keeps the screen from sleeping while the video view is shown.
        videoView.setKeepScreenOn(true);

        //Switch to portrait button
        switchToPortraitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToLandscapeButton.setVisibility(View.VISIBLE);
                switchToPortraitButton.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        //Switch to landscape button
        switchToLandscapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToLandscapeButton.setVisibility(View.GONE);
                switchToPortraitButton.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        //Make the video view landscape at starting
        switchToLandscapeButton.performClick();

        //Brightness and volume seekbars

        brightnessSeekBar.setMax(100);
        // Brightness uses 0-100 to match the percentage adjustBrightness writes; volume uses the
        // stream's own step range.
        rightPressSeekBar.setMax(100);
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                // Flag 0 changes the volume without showing the system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                // Integer percentage: progress 7 of max 15 gives 700 / 15 = 46; progress 0 gives 0
                // without dividing.
                int volumePercentage = progress > 0 ? progress * 100 / maxVolume : progress;
                volumeText.setText("Volume: " + String.valueOf(volumePercentage));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        volumeSeekBar.setKeyProgressIncrement(1);
        brightnessSeekBar.setKeyProgressIncrement(1);
        //Reading the current system brightness
        try {
            // Throws if the setting is missing, in which case savedBrightness keeps its previous
            // value.
            savedBrightness = Settings.System.getInt(contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }

        videoView.requestFocus();

        //Preventing the contorols to bubble up
        controlsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Preventing showing up on controlsView click
            }
        });


        //Play listening listener
        centerPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If playing, this stops playback entirely and puts the video surface on top.
                // Otherwise it starts playback, resumes from a passed or saved position, shows the
                // controls and starts the progress loop.
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                    videoView.setZOrderOnTop(true);
                } else {
                    videoSeekBar.setMax(currentVideo.getDuration());
                    centerPlayButton.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    playButton.setVisibility(View.INVISIBLE);
                    pauseButton.setVisibility(View.VISIBLE);
                    videoSeekBar.setVisibility(View.VISIBLE);
                    videoView.setZOrderOnTop(false);
                    videoView.start();
                    // A "START_FROM" position in the intent wins and is removed after use, so a
                    // later click resumes from the saved position instead.
                    if (getIntent().hasExtra("START_FROM")) {
                        videoView.seekTo(extras.getInt("START_FROM"));
                        getIntent().removeExtra("START_FROM");
                    } else {
                        // The saved position is applied once per item; resumedFromSaved blocks it
                        // afterwards.
                        if (currentVideo.getLastPosition() > 0 && !resumedFromSaved) {
                            videoView.seekTo(currentVideo.getLastPosition());
                            resumedFromSaved = true;
                        }
                    }
                    videoSeekBar.setProgress(videoView.getCurrentPosition());
                    // Starts the progress loop almost at once; later ticks repeat every 100 ms.
                    handler.postDelayed(progressRunnable, 10);
                    controlsPanel.setVisibility(View.VISIBLE);
                    headerView.setVisibility(View.VISIBLE);
                    if (maxInitialized == 0) {
                        videoSeekBar.setMax(currentVideo.getDuration());
                        maxInitialized = 1;
                    }
                }

            }

        });

        //Clears the background and collects the audio tracks once prepared
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Once the player is prepared, the view's background is cleared and the audio
                // tracks are listed. The lists are rebuilt on each prepare, so each item gets its
                // own.
                videoView.setBackgroundColor(Color.TRANSPARENT);
                audioTrackNames = new ArrayList<String>();
                audioTrackIndexes = new ArrayList<>();
                selectedTrack = -1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    findViewById(R.id.ic_audio_tracks).setVisibility(View.VISIBLE);
                    MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
                    int count = 0;
                    String language;

                    for (int i = 0; i < trackInfo.length; i++) {
                        if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                            language = trackInfo[i].getLanguage();
                            // "und" (undetermined) or an empty code gets a numbered label counted
                            // over unlabeled tracks only. Example: tracks [video, audio "en",
                            // audio "und", audio ""] give "English", "Audio track #1", "Audio
                            // track #2" with indexes 1, 2, 3.
                            if (language.equals("und") || language.isEmpty()) {
                                count++;
                                language = "Audio track #" + count;
                            } else {
                                Locale locale = new Locale(language);
                                // Shows the language in its own language, e.g. "fr" becomes
                                // "français".
                                language = locale.getDisplayLanguage(locale);
                            }
                            audioTrackNames.add(language);
                            // Stores the position in the full track array, because selectTrack
                            // expects that index.
                            audioTrackIndexes.add(i);
                            Log.d("AudioTrack", i + " : " + language);
                        }
                    }

                    // The first audio track is marked as selected by default.
                    if (!audioTrackIndexes.isEmpty())
                        selectedTrack = audioTrackIndexes.get(0);
                    trackPlayer = mediaPlayer;
                }
            }
        });

    }

    /**
     * Reads the intent ("FOLDER_ITEMS" list and "ITEM_POSITION", default 0), binds the views and
     * sets the first item's path, title and duration plus the starting visibilities. The list
     * extra must be present and hold that index, since it is dereferenced at once.
     */
    private void bindViews() {

        headerView = findViewById(R.id.video_header);
        titleText = (TextView) findViewById(R.id.video_title);
        popUpButton = (ImageView) findViewById(R.id.open_pop_up_video);

        context = this;
        activity = this;
        extras = getIntent().getExtras();
        itemList = (ArrayList<VideoItem>) getIntent().getSerializableExtra("FOLDER_ITEMS");
        itemPosition = getIntent().getIntExtra("ITEM_POSITION", 0);
        currentVideo = itemList.get(itemPosition);
        scrollPositionText = (TextView) findViewById(R.id.scroll_position);
        currentPositionText = (TextView) findViewById(R.id.current_position);
        leftTimeText = (TextView) findViewById(R.id.left_time);
        leftTimeText.setText(FileUtils.formatDuration(currentVideo.getDuration()));
        videoView = (VideoView) findViewById(R.id.videoView);
        centerPlayButton = (ImageButton) findViewById(R.id.play_button);
        leftPressSeekBar = (SeekBar) findViewById(R.id.left_press);
        rightPressSeekBar = (SeekBar) findViewById(R.id.right_press);
        switchToPortraitButton = (ImageButton) findViewById(R.id.switch_to_portrait);
        switchToLandscapeButton = (ImageButton) findViewById(R.id.switch_to_landscape);
        volumeText = (TextView) findViewById(R.id.textvolume);
        brightnessText = (TextView) findViewById(R.id.textbrightness);
        pauseButton = (ImageView) findViewById(R.id.pause_btn);
        playButton = (ImageView) findViewById(R.id.play_btn);
        // Pause is shown at start because onCreate starts playback right after setup.
        playButton.setVisibility(View.INVISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        controlsPanel = findViewById(R.id.music_controls);
        controlsPanel.setVisibility(View.GONE);
        forwardButton = (ImageView) findViewById(R.id.forward_btn);
        rewindButton = (ImageView) findViewById(R.id.rewind_btn);
        videoSeekBar = (SeekBar) findViewById(R.id.video_seekbar);

        unlockButton = (ImageView) findViewById(R.id.lock);
        lockButton = (ImageView) findViewById(R.id.locked);
        lockLayout = (LinearLayout) findViewById(R.id.laylock);
        // Same view id as controlsPanel, so both fields point at one view and changing either
        // one's visibility affects both.
        controlsView = findViewById(R.id.music_controls);
        videoView.setVideoPath(currentVideo.getPath());

        titleText.setText(currentVideo.getTitle());
        brightnessSeekBar = (SeekBar) findViewById(R.id.brightness_seekbar);
        volumeSeekBar = (SeekBar) findViewById(R.id.volume_seekbar);
        contentResolver = getContentResolver();
        brightnessSeekBar.setVisibility(View.GONE);
        volumeSeekBar.setVisibility(View.GONE);
        volumeText.setVisibility(View.GONE);
        brightnessText.setVisibility(View.GONE);
        switchToLandscapeButton.setVisibility(View.VISIBLE);
        switchToPortraitButton.setVisibility(View.GONE);
        unlockButton.setVisibility(View.GONE);
        videoSeekBar.setVisibility(View.GONE);
        // Hardware volume keys change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        sizeScreenButton = (ImageView) findViewById(R.id.size_screen);
        sizeScreenBackButton = (ImageView) findViewById(R.id.size_screenback);
        screenSizeText = (TextView) findViewById(R.id.screen_sizes);
        sizeScreenButton.setVisibility(View.VISIBLE);
        screenSizeText.setVisibility(View.GONE);
        sizeScreenBackButton.setVisibility(View.GONE);
        hundredPercentButton = (ImageView) findViewById(R.id.hundred_screensize);
        hundredPercentButton.setVisibility(View.GONE);
    }

    /**
     * Reveals the ad only once one has loaded and only if it is currently hidden; adView is
     * assigned in loadAd, so this and hideAd must run after onCreate finishes.
     */
    private void showAd() {
        if (adShown) {
            if (adView.getVisibility() == View.GONE) {
                adView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideAd() {
        if (adView.getVisibility() == View.VISIBLE) {
            adView.setVisibility(View.GONE);
        }
    }

    //Reload video
    public void reloadVideo() {
        // Plays itemList[itemPosition] at once, unlike onCreate, which goes through the center
        // play button. Because playItem clears resumedFromSaved, any positive saved position is
        // applied before start.
        videoView.stopPlayback();
        playItem(itemPosition);
        videoSeekBar.setMax(currentVideo.getDuration());
        centerPlayButton.setVisibility(View.GONE);
        playButton.setVisibility(View.INVISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        videoSeekBar.setVisibility(View.VISIBLE);
        videoView.setZOrderOnTop(false);
        hideAd();
        if (currentVideo.getLastPosition() > 0 && !resumedFromSaved) {
            videoView.seekTo(currentVideo.getLastPosition());
            resumedFromSaved = true;
        }
        videoView.start();
        videoSeekBar.setProgress(videoView.getCurrentPosition());
        // Restarts the progress loop; the overlay auto-hides 3 s later.
        handler.postDelayed(progressRunnable, 100);
        controlsPanel.setVisibility(View.VISIBLE);
        hideHandler.postDelayed(hideControlsRunnable, 3000);
    }

    /**
     * Type 1 is brightness, any other value is volume; the ratio is doubled so a drag over half
     * the screen height spans the full range. Example: ratio 0.25 adds 0.5 brightness, or half the
     * volume maximum.
     */
    public void adjustByGesture(float ratio, int type) {

        if (type == 1) {
            adjustBrightness(ratio * 2);
        } else {
            adjustVolume(ratio * 2);
        }

    }

    /**
     * Seeks 700 ms in the given direction when the player allows seeking that way and
     * controlsEnabled is set; sound is muted while the seek label is up. Example: at 10,000 ms
     * forward goes to 10,700.
     */
    public void seekByGesture(boolean toRight) {
        if (toRight && videoView.canSeekForward() || !toRight && videoView.canSeekBackward()) {
            if (controlsEnabled) {
                if (controlsView.getVisibility() == View.GONE) {
                    controlsView.setVisibility(View.VISIBLE);
                }
                // Sound is muted once per run of seeks, while the position shows, and stays
                // muted until unmuteRunnable restores it
                videoView.removeCallbacks(unmuteRunnable);
                if (scrollPositionText.getVisibility() == View.GONE) {
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    scrollPositionText.setVisibility(View.VISIBLE);
                }

                videoView.postDelayed(unmuteRunnable, 1000);

                if (toRight) {
                    Log.i("ViewGestureListener", "Forwarding");
                    seekPosition = videoView.getCurrentPosition() + 700;
                    videoView.seekTo(seekPosition);
                } else {
                    Log.i("ViewGestureListener", "Rewinding");
                    seekPosition = videoView.getCurrentPosition() - 700;
                    videoView.seekTo(seekPosition);
                }
            }

        }
    }

    /**
     * Binds the banner view and requests an ad; onAdLoaded sets adShown so showAd can reveal it,
     * and a fresh ad is requested after one is closed.
     */
    public void loadAd() {
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adShown = true;
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
            }
        });
    }

    /**
     * Back arrow handler, attached from the layout; it goes through onBackPressed so playback is
     * stopped too.
     */
    public void backArrowListener(View view) {
        onBackPressed();
    }

    public void updateMaxVolume() {
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Handler for the audio-tracks button, attached from the layout. It lists the tracks found in
     * onPrepared as radio buttons in a dialog, with the current one checked; choosing one switches
     * the player's track and closes the dialog. A toast appears instead when there are no tracks
     * or the platform is older than Android 4.1.
     */
    public void enlistAudioTracks(View view) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || audioTrackNames == null || audioTrackNames.size() <= 0) {
            Toast.makeText(this, "No Audio track found", Toast.LENGTH_SHORT).show();
            return;
        }

        final Dialog audioDialog = new Dialog(this);
        audioDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        audioDialog.setContentView(R.layout.audiotracks_dialog);

        // Calling onPause directly records the position and whether it was playing and pauses the
        // video; onResume is called the same way when the dialog closes, to seek back and restart
        // it.
        onPause();
        final RadioGroup trackGroup = (RadioGroup) audioDialog.findViewById(R.id.radio_group);

        RadioButton tempButton;
        for (int i = 0; i < audioTrackNames.size(); i++) {
            tempButton = new RadioButton(this);
            tempButton.setText(audioTrackNames.get(i));
            tempButton.setTextColor(getResources().getColor(R.color.white));

            // selectedTrack is compared with the stored player index, not the list position.
            if (audioTrackIndexes.get(i) == selectedTrack) {
                tempButton.setChecked(true);
                tempButton.setButtonDrawable(R.drawable.ic_radio_button_checked);
            } else {
                tempButton.setButtonDrawable(R.drawable.ic_radio_button_unchecked);
            }
            trackGroup.addView(tempButton);
        }

        trackGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) trackGroup.findViewById(checkedId);
                // Buttons were added in list order, so the child index maps back to
                // audioTrackIndexes.
                int groupIndex = trackGroup.indexOfChild(radioButton);
                selectedTrack = audioTrackIndexes.get(groupIndex);
                radioButton.setButtonDrawable(R.drawable.ic_radio_button_checked);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    trackPlayer.selectTrack(selectedTrack);
                }
                audioDialog.dismiss();
            }
        });

        audioDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onResume();
            }
        });
        audioDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2084 is the overlay-permission request sent by popUpButton; once granted the button is
        // clicked again to open the floating player, otherwise only a toast is shown.
        if (requestCode == 2084) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                popUpButton.performClick();
            } else {
                Toast.makeText(this, "Draw over other app permission not available. Closing the application", Toast.LENGTH_SHORT).show();

            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The default back action finishes the activity; playback is then stopped if it is still
        // running.
        super.onBackPressed();
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
        }
        finish();
    }

    /**
     * Order matters: the timestamps must exist before any scroll, bindViews must fill the views
     * and itemList before setupListeners, and the center play click then starts playback. The ad
     * loads after that, and the app-index client built here is used in onStart and onStop.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bindViews reassigns this from the intent's list, and the stored position is then looked
        // up for that item.
        currentVideo = new VideoItem();
        // Stamping both to now blocks seeking and vertical adjustment for the first second.
        lastScrollTime = lastForwardTime = System.currentTimeMillis();
        setContentView(R.layout.activity_video_view);
        Intent serviceIntent = new Intent(this, FloatingViewService.class);
        // Started with no extras, unlike the popUpButton start, which passes position, index and
        // list.
        startService(serviceIntent);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        bindViews();
        currentVideo.setLastPosition(PreferenceHelper.getIntPreferenceIfBelow(this, currentVideo.getPath(), currentVideo.getDuration()));
        setupListeners();
        centerPlayButton.performClick();
        loadAd();
        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }


    /**
     * Stops the progress loop, records the position and whether the video was playing, and pauses
     * it; onResume uses those values to restore playback.
     */
    @Override
    public void onPause() {
        Log.d("VideoView", "onPause called");
        super.onPause();
        handler.removeCallbacks(progressRunnable);
        savedPosition = videoView.getCurrentPosition();
        if (videoView.isPlaying()) {
            videoView.pause();
            wasPlaying = true;
        } else {
            wasPlaying = false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("VideoView", "onResume called");
        // Restarts the progress loop; the position is restored only after a pause has recorded a
        // positive one, so the first resume after onCreate (savedPosition -1) skips it.
        handler.postDelayed(progressRunnable, 100);
        if (savedPosition > 0) {
            videoView.seekTo(savedPosition);
            if (wasPlaying) {
                videoView.start();
            }
        }
    }

    /**
     * Begins an app-indexing view action for this screen after connecting the client built in
     * onCreate; onStop ends the action and disconnects.
     */
    @Override
    public void onStart() {
        super.onStart();


        apiClient.connect();
        Action viewAction = Action.newAction(
                "http://schema.org/ViewAction",
                "VideoViewActivity Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://" + getPackageName() + "/http/host/path")

        );
        AppIndex.AppIndexApi.start(apiClient, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();


        Action viewAction = Action.newAction(
                "http://schema.org/ViewAction",
                "VideoViewActivity Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://" + getPackageName() + "/http/host/path")

        );
        AppIndex.AppIndexApi.end(apiClient, viewAction);
        apiClient.disconnect();

    }

    /**
     * A finger lift ends a drag: clearing both baselines makes the next drag capture fresh
     * brightness and volume, and the bars and labels hide 3 s later. Every event then goes to the
     * gesture detector, and returning true keeps receiving the rest of each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                savedVolume = -1;
                savedScreenBrightness = -1f;
                volumeSeekBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        volumeSeekBar.setVisibility(View.GONE);
                    }
                }, 3000);
                volumeText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        volumeText.setVisibility(View.GONE);
                    }
                }, 3000);
                brightnessSeekBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        brightnessSeekBar.setVisibility(View.GONE);
                    }
                }, 3000);
                brightnessText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        brightnessText.setVisibility(View.GONE);
                    }
                }, 3000);
                break;
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }


}
