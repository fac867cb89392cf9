/*
 * Robolectric tests for the launcher and the music search it opens. Three songs in two folders and
 * one video are added before the store is registered and the launcher is created, so loadSongs
 * sees them all. The video is left out because only audio is queried. The search tests build
 * MusicSearchResultsActivity from the intent the launcher started, so it reads the folderItems
 * that the launcher loaded.
 */
package com.media.FullHdVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.media.FullHdVideoPlayer.activities.AllVideoListActivity;
import com.media.FullHdVideoPlayer.activities.FolderListActivity;
import com.media.FullHdVideoPlayer.activities.MusicPlayerActivity;
import com.media.FullHdVideoPlayer.activities.MusicSearchResultsActivity;
import com.media.FullHdVideoPlayer.model.VideoItem;
import com.media.video.videoplayer.HdVideoPlayer.audioplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FolderListActivityTest {

	private File two;
	private FolderListActivity launcher;

	@Before
	public void addSongs() throws Exception {
		MediaFiles.add("Music/one.mp3", 61000);
		two = MediaFiles.add("Music/two.mp3", 2000);
		// Its name holds "Two", so it matches the same search as two.mp3 but lives in another
		// folder.
		MediaFiles.add("Podcasts/Talk Two.mp3", 3000);
		MediaFiles.add("Movies/clip.mp4", 4000);
		MediaFiles.registerStore();
		launcher = Robolectric.setupActivity(FolderListActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a new row from the adapter instead of reading the row shown on screen.
	 */
	static String rowText(ListView list, int position, int textId) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	private ListView folders() {
		return (ListView) launcher.findViewById(R.id.folder_list);
	}

	@Test
	public void listsEachFolderOfSongsWithItsCount() {
		assertEquals(2, folders().getAdapter().getCount());
		assertEquals("Music", rowText(folders(), 0, R.id.folder_name));
		assertEquals("2 songs", rowText(folders(), 0, R.id.no_of_videos));
		assertEquals("Podcasts", rowText(folders(), 1, R.id.folder_name));
		assertEquals("1 song", rowText(folders(), 1, R.id.no_of_videos));
	}

	@Test
	public void tapPlaysTheFolderFromItsFirstSong() {
		// Music comes first in the path order, and one.mp3 sorts before two.mp3, so it is the
		// first song.
		folders().performItemClick(folders().getChildAt(0), 0, 0);

		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("ITEM_POSITION", -1));
		ArrayList<VideoItem> songs = (ArrayList<VideoItem>) intent.getSerializableExtra("FOLDER_ITEMS");
		assertEquals(2, songs.size());
		assertEquals("one.mp3", songs.get(0).getTitle());
	}

	@Test
	public void longPressShowsTheFolderProperties() {
		folders().getOnItemLongClickListener().onItemLongClick(folders(), folders().getChildAt(0), 0, 0);

		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("Music", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		// The location expected is the directory that contains Music, not Music itself.
		assertEquals(two.getParentFile().getParent(), ((TextView) dialog.findViewById(R.id.file_location)).getText().toString());
		// 61000 + 2000 ms makes 63 seconds, shown as 01:03, and the count is 2.
		assertEquals("01:03", ((TextView) dialog.findViewById(R.id.file_duration)).getText().toString());
		assertEquals("3 KB", ((TextView) dialog.findViewById(R.id.file_size)).getText().toString());
		assertEquals("2", ((TextView) dialog.findViewById(R.id.no_of_files)).getText().toString());
	}

	@Test
	public void menuOpensTheSearchAndAllVideos() {
		shadowOf(launcher).clickMenuItem(R.id.action_search);
		assertEquals(MusicSearchResultsActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		shadowOf(launcher).clickMenuItem(R.id.action_all_videos);
		assertEquals(AllVideoListActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	private MusicSearchResultsActivity search;

	/**
	 * Opens the search through the launcher's menu, idles the main looper, and returns the search
	 * item of the new toolbar for the test to type into.
	 */
	private MenuItem openSearch() {
		shadowOf(launcher).clickMenuItem(R.id.action_search);
		search = Robolectric.buildActivity(MusicSearchResultsActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return ((Toolbar) search.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.action_search);
	}

	@Test
	public void searchListsTheMatchingSongsAndATapPlaysItsFolderFromIt() {
		// "TWO" matches two.mp3 and Talk Two.mp3 regardless of case, listed in folder order.
		MenuItem item = openSearch();
		((SearchView) item.getActionView()).setQuery("TWO", false);

		ListView results = (ListView) search.findViewById(R.id.PhoneVideoList);
		assertEquals(2, results.getAdapter().getCount());
		assertEquals("two.mp3", rowText(results, 0, R.id.txtTitle));
		assertEquals("Artist | Album", rowText(results, 0, R.id.txt_music_info));
		assertEquals("00:02", rowText(results, 0, R.id.txtduration));
		assertEquals("Talk Two.mp3", rowText(results, 1, R.id.txtTitle));
		assertEquals(View.GONE, search.findViewById(R.id.empty_message).getVisibility());

		results.performItemClick(null, 0, 0);
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), intent.getComponent().getClassName());
		// The tap sends the whole Music list with the song's own position in it: two.mp3 is second
		// there, so the position is 1.
		assertEquals(1, intent.getIntExtra("ITEM_POSITION", -1));
		assertEquals(two.getPath(), ((ArrayList<VideoItem>) intent.getSerializableExtra("FOLDER_ITEMS")).get(1).getPath());

		// Collapsing the search view finishes the search screen.
		item.collapseActionView();
		assertTrue(search.isFinishing());
	}

	@Test
	public void searchWithoutAMatchShowsTheEmptyMessage() {
		((SearchView) openSearch().getActionView()).setQuery("three", false);

		// "three" matches no song, so the list is empty and the empty message is shown.
		assertEquals(0, ((ListView) search.findViewById(R.id.PhoneVideoList)).getAdapter().getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.empty_message).getVisibility());
	}
}
