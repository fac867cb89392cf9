/*
 * Robolectric tests for AlbumArtTask on a row inflated from music_list_item. One test calls
 * onPostExecute by hand to check that the bitmap is stored and shown only while the holder's
 * position equals the 3 it was built with. The other makes the metadata reader fail for the song's
 * path and expects a null result.
 */
package com.media.FullHdVideoPlayer.view_controllers;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.media.FullHdVideoPlayer.model.VideoItem;
import com.media.video.videoplayer.HdVideoPlayer.audioplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlbumArtTaskTest {

	@Test
	public void artGoesOnlyToTheRowThatAskedForIt() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		View row = activity.getLayoutInflater().inflate(R.layout.music_list_item, null);
		MusicViewHolder holder = new MusicViewHolder(row, 3);
		VideoItem song = new VideoItem();
		Bitmap art = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		AlbumArtTask task = new AlbumArtTask(holder, song, activity);

		// Position 5 marks the row as reused for another item before the task finished, so the
		// song must keep no art.
		holder.position = 5;
		task.onPostExecute(art);
		assertNull(song.getAlbumArt());

		holder.position = 3;
		task.onPostExecute(art);
		assertSame(art, song.getAlbumArt());
		assertSame(art, ((BitmapDrawable) holder.iconView.getDrawable()).getBitmap());
	}

	@Test
	public void anUnreadableFileGivesNoArt() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		View row = activity.getLayoutInflater().inflate(R.layout.music_list_item, null);
		VideoItem song = new VideoItem();
		song.setPath("/sdcard/Music/gone.mp3");
		// Robolectric's shadow makes setDataSource throw for this path, so the task has to turn
		// that failure into a null result.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(song.getPath()), new IllegalArgumentException("unreadable"));

		assertNull(new AlbumArtTask(new MusicViewHolder(row, 0), song, activity).execute().get());
	}
}
