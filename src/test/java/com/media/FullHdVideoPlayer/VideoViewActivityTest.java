/*
 * Drives VideoViewActivity as a user reaches it: a row of AllVideoListActivity is tapped over
 * three one-minute videos, and the player is built from the intent that tap sends. Positions saved
 * through PreferenceHelper are read on start and written on seeks and completion, and the All
 * videos list shows them as a percentage. Touches go through the activity's dispatchTouchEvent,
 * and idle moves the looper clock both to let delayed hiding run and to outlast gesture lock-outs.
 * The popup tests follow the video into FloatingViewService's overlay window and back.
 */
package com.media.FullHdVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.media.FullHdVideoPlayer.activities.AllVideoListActivity;
import com.media.FullHdVideoPlayer.activities.VideoViewActivity;
import com.media.FullHdVideoPlayer.model.VideoItem;
import com.media.FullHdVideoPlayer.services.FloatingViewService;
import com.media.FullHdVideoPlayer.settings.PreferenceHelper;
import com.media.video.videoplayer.HdVideoPlayer.audioplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;

// The player's gesture lock-outs read System.currentTimeMillis, which Robolectric puts on the
// looper's clock in instrumented packages.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.media.FullHdVideoPlayer.activities")
public class VideoViewActivityTest {

	/**
	 * files[i] is the video in row i of the list.
	 */
	private File[] files = new File[3];
	private AllVideoListActivity allVideos;
	private ActivityController<VideoViewActivity> playerController;
	private VideoViewActivity player;
	private VideoView videoView;

	@Before
	public void addVideos() throws Exception {
		for (int i = 0; i < files.length; i++) {
			// Every video reports 60,000 ms, so positions and percentages below are out of one
			// minute.
			files[i] = MediaFiles.add("Movies/video" + i + ".mp4", 60000);
		}
		MediaFiles.registerStore();
	}

	/** Taps a row of All videos and starts the player with the intent that the tap sends. */
	private void play(int row) {
		allVideos = Robolectric.setupActivity(AllVideoListActivity.class);
		// idle(0) runs tasks already due without moving the clock, so work posted during setup is
		// done before the tap.
		idle(0);
		ListView list = (ListView) allVideos.findViewById(R.id.PhoneVideoList);
		list.performItemClick(list.getChildAt(row), row, row);
		// The tap's intent is taken from the queue of started activities.
		Intent intent = shadowOf(allVideos).getNextStartedActivity();
		playerController = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
		player = playerController.get();
		videoView = (VideoView) player.findViewById(R.id.videoView);
		idle(0);
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private View view(int id) {
		return player.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void touch(int action, float x, float y) {
		// Every event gets the same down and event time, the current uptime; only the looper
		// clock, moved by idle, separates gestures.
		long now = SystemClock.uptimeMillis();
		player.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void drag(float x1, float y1, float x2, float y2) {
		// A single move event carries the whole distance between down and up.
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/** What a prepared video reports: it can be sought both ways. */
	private void prepared() {
		// VideoView's canSeekForward and canSeekBackward return these fields, which are otherwise
		// set when the media prepares.
		ReflectionHelpers.setField(videoView, "mCanSeekForward", true);
		ReflectionHelpers.setField(videoView, "mCanSeekBack", true);
	}

	private static void savePosition(File file, int position) {
		VideoItem item = new VideoItem();
		item.setPath(file.getPath());
		item.setLastPosition(position);
		// Keyed by the file path, the key getIntPreference reads back below.
		PreferenceHelper.savePreference(RuntimeEnvironment.getApplication(), item);
	}

	@Test
	public void resumesAtTheSavedPositionPausesSeeksAndSavesWhilePlaying() {
		savePosition(files[1], 30000);
		play(1);

		assertEquals(files[1].getPath(), shadowOf(videoView).getVideoPath());
		assertEquals(30000, videoView.getCurrentPosition());
		assertTrue(videoView.isPlaying());
		view(R.id.pause_btn).performClick();
		assertFalse(videoView.isPlaying());
		view(R.id.play_btn).performClick();
		assertTrue(videoView.isPlaying());

		SeekBar seekBar = (SeekBar) view(R.id.video_seekbar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 45000, true);
		idle(100);

		assertEquals(45000, videoView.getCurrentPosition());
		assertEquals("00:45", text(R.id.current_position));
		assertEquals(45000, PreferenceHelper.getIntPreference(player, files[1].getPath()));
		ListView list = (ListView) allVideos.findViewById(R.id.PhoneVideoList);
		View row = list.getAdapter().getView(1, null, list);
		// The row is rebuilt from the adapter, so it shows the new save: 45,000 of 60,000 ms is
		// 75%.
		assertEquals("75%", ((TextView) row.findViewById(R.id.progress_percent)).getText().toString());
	}

	@Test
	public void savedPositionAtTheDurationStartsAtZero() {
		// A saved position equal to the 60,000 ms duration counts as finished, so playback
		// restarts from 0.
		savePosition(files[0], 60000);
		play(0);

		assertTrue(videoView.isPlaying());
		assertEquals(0, videoView.getCurrentPosition());
	}

	@Test
	public void nextAndPreviousWrapAndCompletionPlaysOnOrStopsAtTheLast() {
		play(2);
		// Forward from the last video wraps to the first; rewind from the first wraps back to the
		// last.
		view(R.id.forward_btn).performClick();
		assertEquals(files[0].getPath(), shadowOf(videoView).getVideoPath());
		view(R.id.rewind_btn).performClick();
		assertEquals(files[2].getPath(), shadowOf(videoView).getVideoPath());

		// Back to video 1; its completion saves the full 60,000 ms for it and moves on to video 2,
		// title included.
		view(R.id.rewind_btn).performClick();
		shadowOf(videoView).getOnCompletionListener().onCompletion(null);
		assertEquals(60000, PreferenceHelper.getIntPreference(player, files[1].getPath()));
		assertEquals(files[2].getPath(), shadowOf(videoView).getVideoPath());
		assertEquals("video2.mp4", text(R.id.video_title));

		// Completing the last video does not wrap: the path stays and both play controls reappear.
		shadowOf(videoView).getOnCompletionListener().onCompletion(null);
		assertEquals(files[2].getPath(), shadowOf(videoView).getVideoPath());
		assertEquals(View.VISIBLE, view(R.id.play_button).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.play_btn).getVisibility());
	}

	@Test
	public void horizontalDragSeeksMutedAndLocksOutVerticalGesturesForASecond() {
		play(0);
		prepared();
		AudioManager audioManager = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		// A second of idle comes before the first drag, so no earlier lock-out is still running.
		idle(1000);

		// A 150 px rightward drag seeks from 0 to 700 ms, mutes music while seeking and shows the
		// seek position.
		drag(100, 200, 250, 200);
		assertEquals(700, videoView.getCurrentPosition());
		assertTrue(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
		assertEquals(View.VISIBLE, view(R.id.scroll_position).getVisibility());

		// A vertical drag right after the seek is ignored: the brightness text never appears.
		drag(50, 300, 50, 100);
		assertEquals(View.GONE, view(R.id.textbrightness).getVisibility());

		// After a second the lock-out is over and the sound is back; the same 150 px leftwards
		// takes the position from 700 to 0.
		idle(1000);
		assertFalse(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
		drag(250, 200, 100, 200);
		assertEquals(0, videoView.getCurrentPosition());
	}

	@Test
	public void verticalDragSetsBrightnessOnTheLeftAndVolumeOnTheRight() {
		play(0);
		AudioManager audioManager = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		idle(1000);

		// Upward on the left side (x = 50) raises brightness; the text shows it truncated to a
		// percent, so 0.736 would show as 73.
		drag(50, 300, 50, 100);
		float brightness = player.getWindow().getAttributes().screenBrightness;
		assertTrue(brightness > 0.5f);
		assertEquals("Brightness: " + (int) (brightness * 100f), text(R.id.textbrightness));

		// Upward on the right side (x = 300) raises the music volume; the text uses integer
		// division, so 10 of 15 would show 66.
		drag(300, 300, 300, 100);
		int raised = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		assertTrue(raised > volume);
		assertEquals("Volume: " + raised * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				text(R.id.textvolume));
	}

	@Test
	public void tapShowsAndHidesTheControlsAndDoubleTapHidesThem() {
		play(0);
		// Three seconds after start the controls have hidden themselves.
		idle(3000);
		assertEquals(View.GONE, view(R.id.music_controls).getVisibility());

		touch(MotionEvent.ACTION_DOWN, 150, 200);
		touch(MotionEvent.ACTION_UP, 150, 200);
		// The wait lets any delayed tap handling run before visibility is read.
		idle(500);
		assertEquals(View.VISIBLE, view(R.id.music_controls).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.video_header).getVisibility());

		touch(MotionEvent.ACTION_DOWN, 150, 200);
		touch(MotionEvent.ACTION_UP, 150, 200);
		// Two taps in quick succession form a double tap, which hides controls and header even
		// though they were showing.
		touch(MotionEvent.ACTION_DOWN, 150, 200);
		touch(MotionEvent.ACTION_UP, 150, 200);
		idle(500);
		assertEquals(View.GONE, view(R.id.music_controls).getVisibility());
		assertEquals(View.GONE, view(R.id.video_header).getVisibility());
	}

	@Test
	public void lockHidesAndDisablesTheControlsAndGestureSeekingUntilUnlocked() {
		play(0);
		prepared();
		idle(1000);

		view(R.id.locked).performClick();
		assertEquals(View.GONE, view(R.id.music_controls).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.lock).getVisibility());
		assertFalse(view(R.id.forward_btn).isEnabled());
		// Completion still advances to video 1 while the buttons are disabled.
		shadowOf(videoView).getOnCompletionListener().onCompletion(null);
		assertEquals(files[1].getPath(), shadowOf(videoView).getVideoPath());
		// While locked the horizontal drag does not seek, and the position stays at 100.
		drag(100, 200, 250, 200);
		assertEquals(100, videoView.getCurrentPosition());

		view(R.id.lock).performClick();
		assertEquals(View.VISIBLE, view(R.id.music_controls).getVisibility());
		assertEquals(View.GONE, view(R.id.lock).getVisibility());
		assertTrue(view(R.id.forward_btn).isEnabled());
		idle(1000);
		// Unlocked and a second later, the same drag seeks 700 ms on, from 100 to 800.
		drag(100, 200, 250, 200);
		assertEquals(800, videoView.getCurrentPosition());
	}

	@Test
	public void screenSizeCyclesCropFitAndHundredPercentAndOrientationSwitches() {
		play(0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
		float density = player.getResources().getDisplayMetrics().density;

		// size_screen steps to CROP and size_screenback back to FIT TO SCREEN; widths are in dp,
		// so 400 dp at a density of 2 would be 800 px.
		view(R.id.size_screen).performClick();
		assertEquals("CROP", text(R.id.screen_sizes));
		assertEquals((int) (400 * density), videoView.getLayoutParams().width);
		view(R.id.size_screenback).performClick();
		assertEquals("FIT TO SCREEN", text(R.id.screen_sizes));
		// Fit to screen takes the full display width in pixels.
		assertEquals(player.getResources().getDisplayMetrics().widthPixels, videoView.getLayoutParams().width);
		view(R.id.hundred_screensize).performClick();
		assertEquals("100%", text(R.id.screen_sizes));
		assertEquals((int) (1000 * density), videoView.getLayoutParams().width);
		assertEquals(View.VISIBLE, view(R.id.size_screen).getVisibility());
		// The size label hides itself two seconds after the last change.
		idle(2000);
		assertEquals(View.GONE, view(R.id.screen_sizes).getVisibility());

		view(R.id.switch_to_portrait).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
		view(R.id.switch_to_landscape).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
	}

	/**
	 * TrackInfo has no public constructor, so one is built through its (int, MediaFormat)
	 * constructor with only the language set.
	 */
	private static MediaPlayer.TrackInfo track(int type, String language) {
		MediaFormat format = new MediaFormat();
		format.setString(MediaFormat.KEY_LANGUAGE, language);
		return ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
				ClassParameter.from(int.class, type), ClassParameter.from(MediaFormat.class, format));
	}

	/** A prepared player whose file holds a video track and two audio tracks. */
	private static class TwoTrackPlayer extends MediaPlayer {
		/**
		 * The index passed to selectTrack; -1 until the dialog makes a choice.
		 */
		int selected = -1;

		@Override
		public TrackInfo[] getTrackInfo() {
			// Index 0 is video, 1 an audio track of undetermined language and 2 a French audio
			// track; the dialog lists only the two audio tracks.
			return new TrackInfo[]{track(TrackInfo.MEDIA_TRACK_TYPE_VIDEO, "und"),
					track(TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "und"), track(TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "fr")};
		}

		@Override
		public void selectTrack(int index) {
			selected = index;
		}
	}

	@Test
	public void audioTracksToastWithoutTracksElseChoosingOneSelectsIt() {
		play(0);
		player.enlistAudioTracks(view(R.id.ic_audio_tracks));
		// Called before onPrepared, the track list is empty and only a toast appears.
		assertEquals("No Audio track found", ShadowToast.getTextOfLatestToast());

		TwoTrackPlayer mediaPlayer = new TwoTrackPlayer();
		// Handing TwoTrackPlayer to the prepared listener makes the activity read its tracks and
		// show the audio-tracks button.
		shadowOf(videoView).getOnPreparedListener().onPrepared(mediaPlayer);
		assertEquals(View.VISIBLE, view(R.id.ic_audio_tracks).getVisibility());
		view(R.id.ic_audio_tracks).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		RadioGroup group = (RadioGroup) dialog.findViewById(R.id.radio_group);
		assertEquals(2, group.getChildCount());
		assertEquals("Audio track #1", ((RadioButton) group.getChildAt(0)).getText().toString());
		// An undetermined language is labelled by its number among the audio tracks, a known one
		// by the language's own name for itself.
		assertEquals("français", ((RadioButton) group.getChildAt(1)).getText().toString());
		assertTrue(((RadioButton) group.getChildAt(0)).isChecked());

		group.getChildAt(1).performClick();
		// Radio position 1 maps back to index 2 in getTrackInfo, which counts the video track too.
		assertEquals(2, mediaPlayer.selected);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backArrowClosesThePlayer() {
		play(0);
		((ViewGroup) view(R.id.video_header)).getChildAt(0).performClick();
		assertTrue(player.isFinishing());
		playerController.pause();
		// Ten seconds of idle after pausing leave the queue empty, for which
		// getNextScheduledTaskTime reports zero, so no timer or update keeps running.
		idle(10000);
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	/** The popup's window among the windows that the window manager holds, or null. */
	private static View popup(ShadowWindowManagerImpl windowManager) {
		// Scans each added window for the popup's video view.
		for (View window : windowManager.getViews()) {
			if (window.findViewById(R.id.floating_video) != null) {
				return window;
			}
		}
		return null;
	}

	/** Plays the second video, taps the popup control at 20 s and starts the service it hands to. */
	private ServiceController<FloatingViewService> handOffToPopup() {
		ShadowSettings.setCanDrawOverlays(true);
		play(1);
		videoView.seekTo(20000);
		// Drains any service the player has already started, so the next call returns the one the
		// popup control starts.
		shadowOf(player).getNextStartedService();
		view(R.id.open_pop_up_video).performClick();
		// startId 1 is the first start command; the give-back test sends a later command to the
		// same service as 2.
		return Robolectric.buildService(FloatingViewService.class, shadowOf(player).getNextStartedService())
				.create().startCommand(0, 1);
	}

	@Test
	public void popupTakesTheVideoOverAtItsPositionAndCloses() {
		FloatingViewService service = handOffToPopup().get();
		// Handing off sends the user home and finishes the full player.
		assertTrue(shadowOf(player).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(player.isFinishing());

		ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
		VideoView popupVideo = (VideoView) popup(windowManager).findViewById(R.id.floating_video);
		assertEquals(files[1].getPath(), shadowOf(popupVideo).getVideoPath());
		assertEquals(20000, popupVideo.getCurrentPosition());
		assertTrue(popupVideo.isPlaying());

		popup(windowManager).findViewById(R.id.close_btn).performClick();
		// Close removes the popup window, and the service stops itself.
		assertNull(popup(windowManager));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void popupGivesTheVideoBackToTheFullPlayerAtItsPosition() {
		ServiceController<FloatingViewService> popup = handOffToPopup();
		ShadowWindowManagerImpl windowManager = Shadow.extract(popup.get().getSystemService(Context.WINDOW_SERVICE));
		VideoView popupVideo = (VideoView) popup(windowManager).findViewById(R.id.floating_video);
		// The popup's own position, 25,000 ms, is where the reopened player must start.
		popupVideo.seekTo(25000);

		popup(windowManager).findViewById(R.id.open_btn).performClick();
		// Open starts the full player, built here from the intent the service sent.
		player = Robolectric.buildActivity(VideoViewActivity.class, shadowOf(popup.get()).getNextStartedActivity()).setup().get();
		videoView = (VideoView) player.findViewById(R.id.videoView);
		assertEquals(files[1].getPath(), shadowOf(videoView).getVideoPath());
		assertEquals(25000, videoView.getCurrentPosition());

		// The player then starts the service again; delivering that intent as command 2 removes
		// the popup and stops the service.
		popup.withIntent(shadowOf(player).getNextStartedService()).startCommand(0, 2);
		assertNull(popup(windowManager));
		assertTrue(shadowOf(popup.get()).isStoppedBySelf());
	}

	@Test
	public void popupAsksForTheOverlayPermissionAndStaysWhenRefused() {
		ShadowSettings.setCanDrawOverlays(false);
		play(0);

		view(R.id.open_pop_up_video).performClick();
		ShadowActivity.IntentForResult request = shadowOf(player).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
		// The request targets this app's own overlay setting through a package URI, with request
		// code 2084.
		assertEquals("package:" + player.getPackageName(), request.intent.getDataString());
		assertEquals(2084, request.requestCode);

		// A cancelled result while overlays are still refused shows a toast and leaves the player
		// open.
		shadowOf(player).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Draw over other app permission not available. Closing the application", ShadowToast.getTextOfLatestToast());
		assertFalse(player.isFinishing());

		ShadowSettings.setCanDrawOverlays(true);
		// With overlays now allowed, the same result finishes the player.
		shadowOf(player).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(player.isFinishing());
	}
}
