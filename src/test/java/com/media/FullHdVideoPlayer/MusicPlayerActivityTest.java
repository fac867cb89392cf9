/*
 * Drives MusicPlayerActivity as a user reaches it, from the first folder of FolderListActivity,
 * over three songs whose durations both the media player shadow and the metadata shadow report.
 * The create listener keeps the newest MediaPlayer the activity builds, so assertions address the
 * current one, and the static MusicPlayerActivity.visualizer is cleared before each test. Tests
 * cover the controls and time text, song wrapping and completion, the record-audio permission,
 * back handling, and the visualizer view and its renderers drawn into bitmaps.
 */
package com.media.FullHdVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.media.FullHdVideoPlayer.activities.FolderListActivity;
import com.media.FullHdVideoPlayer.activities.MusicPlayerActivity;
import com.media.FullHdVideoPlayer.visualizer.FftData;
import com.media.FullHdVideoPlayer.visualizer.VisualizerView;
import com.media.FullHdVideoPlayer.visualizer.WaveformData;
import com.media.FullHdVideoPlayer.visualizer.renderer.BarRenderer;
import com.media.FullHdVideoPlayer.visualizer.renderer.LineRenderer;
import com.media.FullHdVideoPlayer.visualizer.renderer.Renderer;
import com.media.FullHdVideoPlayer.visualizer.renderer.WaveRenderer;
import com.media.video.videoplayer.HdVideoPlayer.audioplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Set;

/**
 * Native graphics mode makes Canvas drawing write real pixels, which drawnPixels counts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MusicPlayerActivityTest.DeviceVisualizer.class)
public class MusicPlayerActivityTest {

	/** The device's answers that Robolectric's Visualizer lacks: its capture sizes and rate. */
	@Implements(Visualizer.class)
	public static class DeviceVisualizer extends ShadowVisualizer {
		/**
		 * The range Visualizer.getCaptureSizeRange gives the activity: 128 to 1024 samples.
		 */
		@Implementation
		protected static int[] getCaptureSizeRange() {
			return new int[]{128, 1024};
		}

		/**
		 * Capture rates are in milliHertz, so 20000 is 20 captures a second.
		 */
		@Implementation
		protected static int getMaxCaptureRate() {
			return 20000;
		}
	}

	private ActivityController<MusicPlayerActivity> controller;
	private MusicPlayerActivity activity;
	/**
	 * The player the activity created last, set by the create listener in addSongs; it changes on
	 * each song change or recreation.
	 */
	private MediaPlayer mediaPlayer;

	@Before
	public void addSongs() throws Exception {
		// Song 0 runs 3,700,000 ms, over an hour, so its time text takes the hour form; songs 1
		// and 2 last a minute.
		int[] durations = {3700000, 60000, 60000};
		for (int i = 0; i < durations.length; i++) {
			File song = MediaFiles.add("Music/song" + i + ".mp3", durations[i]);
			// 50 is the preparation delay in ms, which is why open idles 100 ms before anything is
			// read.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(durations[i], 50));
		}
		MediaFiles.registerStore();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = player);
		// A static field outlives the activity, so a Visualizer left from an earlier test would
		// break the null check in the permission test.
		MusicPlayerActivity.visualizer = null;
	}

	private static void idle(long millis) {
		// Advances the main looper clock by millis and runs every task due in that span, such as
		// the player's preparation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Taps the music folder in the launcher and starts the player with the intent that it sends. */
	private void open(boolean recordAudio) {
		if (recordAudio) {
			// Granted before launch, so the activity has the permission on start; open(false)
			// leaves it to ask.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		}
		FolderListActivity launcher = Robolectric.setupActivity(FolderListActivity.class);
		ListView folders = (ListView) launcher.findViewById(R.id.folder_list);
		// Position 0 is the first folder; its click starts the player, and that intent is replayed
		// below.
		folders.performItemClick(null, 0, 0);
		controller = Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
		activity = controller.get();
		idle(100);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private CharSequence title() {
		return ((Toolbar) view(R.id.my_toolbar)).getTitle();
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	@Test
	public void playsWithTheTitleScrollingPausesSeeksAndShowsTheTime() {
		open(true);
		// Toolbar keeps its title view in this private field; a marquee only scrolls while its
		// view is selected.
		TextView title = ReflectionHelpers.getField(view(R.id.my_toolbar), "mTitleTextView");
		assertEquals("song0.mp3", title.getText().toString());
		assertEquals(TextUtils.TruncateAt.MARQUEE, title.getEllipsize());
		assertTrue(title.isSelected());
		assertTrue(mediaPlayer.isPlaying());
		// 3,700,000 ms is 3700 s, that is 1 h 1 min 40 s, hence 01:01:40.
		assertEquals("01:01:40", text(R.id.final_timing));

		view(R.id.pausee).performClick();
		assertFalse(mediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, view(R.id.playy).getVisibility());
		view(R.id.playy).performClick();
		assertTrue(mediaPlayer.isPlaying());

		SeekBar seekBar = (SeekBar) view(R.id.music_seek);
		// Called as a user drag would be (fromUser true); 3,605,000 ms is 1 h 0 min 5 s.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3605000, true);
		idle(100);
		assertEquals("01:00:05", text(R.id.starttime));
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		idle(100);
		// 30,000 ms shows without an hour field, as 00:30.
		assertEquals("00:30", text(R.id.starttime));
	}

	@Test
	public void nextAndPreviousWrapAndCompletionPlaysOnOrStopsAtTheLast() {
		open(true);
		// Keeps the Visualizer linked for song 0 to check it is released once the song changes.
		Visualizer linked = ReflectionHelpers.getField(view(R.id.mVisualizerView), "visualizer");
		// Rewind from the first song wraps to the last.
		view(R.id.rewind_btn).performClick();
		assertEquals("song2.mp3", title());
		assertThrows(IllegalStateException.class, linked::getEnabled);
		view(R.id.forward_btn).performClick();
		assertEquals("song0.mp3", title());
		// Now on song 1; 1100 ms lets every delayed task from the change run before the renderer
		// set is read, which after three changes holds four.
		view(R.id.forward_btn).performClick();
		idle(1100);
		assertEquals(4, ((Set<?>) ReflectionHelpers.getField(view(R.id.mVisualizerView), "renderers")).size());

		// Completion of song 1 moves to song 2, which plays once prepared.
		shadowOf(mediaPlayer).invokeCompletionListener();
		assertEquals("song2.mp3", title());
		idle(1100);
		assertTrue(mediaPlayer.isPlaying());

		// Completion of the last song does not wrap: play shows, pause hides and the visualizer is
		// disabled.
		shadowOf(mediaPlayer).invokeCompletionListener();
		assertEquals(View.VISIBLE, view(R.id.playy).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.pausee).getVisibility());
		assertFalse(MusicPlayerActivity.visualizer.getEnabled());
	}

	@Test
	public void recordAudioRefusedClosesAndGrantedRecreatesWithTheVisualizer() {
		open(false);
		// Without RECORD_AUDIO the activity asks for it on start.
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO},
				new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(activity.isFinishing());

		open(false);
		assertNull(MusicPlayerActivity.visualizer);
		MediaPlayer first = mediaPlayer;
		// Granted to the application too, so the recreated activity finds the permission the
		// result reports.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO},
				new int[]{PackageManager.PERMISSION_GRANTED});
		idle(100);
		// The grant recreates the activity: the first player has been released and the new one has
		// an enabled visualizer.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertNotNull(MusicPlayerActivity.visualizer);
		assertTrue(MusicPlayerActivity.visualizer.getEnabled());
	}

	@Test
	public void backStopsThePlayerEvenWhenPaused() {
		open(true);
		view(R.id.pausee).performClick();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// Runs the lifecycle through to destroy before the player's state is read.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
		assertNull(MusicPlayerActivity.visualizer);
	}

	/**
	 * Counts pixels with non-zero alpha; a new ARGB_8888 bitmap is fully transparent, so the count
	 * stays zero until something is drawn.
	 */
	private static int drawnPixels(Bitmap bitmap) {
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
					count++;
				}
			}
		}
		return count;
	}

	private static Bitmap draw(View view) {
		// Sized to the laid-out view; a zero width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void visualizerDrawsEachWaveformCaptureThroughThePlayersRenderers() {
		open(true);
		VisualizerView visualizerView = (VisualizerView) view(R.id.mVisualizerView);
		// No capture has arrived yet, so the view draws nothing.
		assertEquals(0, drawnPixels(draw(visualizerView)));

		ShadowVisualizer visualizer = shadowOf(MusicPlayerActivity.visualizer);
		visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getWaveForm(byte[] waveform) {
				for (int i = 0; i < waveform.length; i++) {
					// A sawtooth: i * 7 wraps past 255, so i = 37 gives 259, stored as 3.
					waveform[i] = (byte) (i * 7);
				}
				// 0 is Visualizer.SUCCESS, so the capture counts as delivered.
				return 0;
			}
		});
		// Delivers a waveform capture to the listener the activity registered, which passes it on
		// to the view.
		visualizer.triggerDataCapture();

		assertTrue(drawnPixels(draw(visualizerView)) > 0);
	}

	private static Bitmap render(Renderer renderer, byte[] data, boolean fft) {
		// Each call draws on a new transparent 64 x 32 bitmap, so two results can be compared with
		// sameAs.
		Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
		if (fft) {
			renderer.render(new Canvas(bitmap), new FftData(data), new Rect(0, 0, 64, 32));
		} else {
			renderer.render(new Canvas(bitmap), new WaveformData(data), new Rect(0, 0, 64, 32));
		}
		return bitmap;
	}

	@Test
	public void eachRendererDrawsShapesFromTheDataItIsGiven() {
		Paint paint = new Paint();
		paint.setStrokeWidth(2f);
		paint.setColor(Color.RED);
		byte[] rising = new byte[64];
		byte[] falling = new byte[64];
		for (int i = 0; i < 64; i++) {
			// Rising holds 0, 4 ... 252; bytes are signed, so from i = 32 (128) the stored values
			// run from -128 up to -4.
			rising[i] = (byte) (i * 4);
			// Falling starts at 255, stored as -1, and ends at 255 - 252 = 3.
			falling[i] = (byte) (255 - i * 4);
		}
		Renderer[] renderers = {new LineRenderer(paint, false), new WaveRenderer(4, paint, true), new BarRenderer(paint, 4, false)};
		for (Renderer renderer : renderers) {
			for (boolean fft : new boolean[]{false, true}) {
				Bitmap first = render(renderer, rising, fft);
				assertTrue(drawnPixels(first) > 0);
				// The same renderer must draw different pixels for different data, in waveform and
				// FFT form alike.
				assertFalse(first.sameAs(render(renderer, falling, fft)));
			}
		}
	}
}
