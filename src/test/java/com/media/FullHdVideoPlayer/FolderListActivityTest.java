package com.media.FullHdVideoPlayer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.media.FullHdVideoPlayer.activities.FolderListActivity;
import com.media.video.videoplayer.HdVideoPlayer.audioplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FolderListActivityTest {

	static String rowText(ListView list, int position, int textId) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	@Test
	public void listsEachFolderOfSongsWithItsCount() throws Exception {
		MediaFiles.add("Music/one.mp3", 1000);
		MediaFiles.add("Music/two.mp3", 2000);
		MediaFiles.add("Podcasts/talk.mp3", 3000);
		MediaFiles.add("Movies/clip.mp4", 4000);
		MediaFiles.registerStore();

		FolderListActivity activity = Robolectric.setupActivity(FolderListActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.folder_list);

		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Music", rowText(list, 0, R.id.folder_name));
		assertEquals("2 songs", rowText(list, 0, R.id.no_of_videos));
		assertEquals("Podcasts", rowText(list, 1, R.id.folder_name));
		assertEquals("1 song", rowText(list, 1, R.id.no_of_videos));
	}
}
