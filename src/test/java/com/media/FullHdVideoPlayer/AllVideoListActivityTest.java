/*
 * Robolectric tests for AllVideoListActivity. Each test adds media files through MediaFiles.add
 * before open() creates the activity, because the activity reads the store when it starts. They
 * drive the activity through its list, the popup menu of a long press and the alert dialogs, then
 * check the rows, the files on disk and the media store. The second argument of MediaFiles.add is
 * treated as the duration in ms, so 125000 shows as 02:05.
 */
package com.media.FullHdVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.media.FullHdVideoPlayer.activities.AllVideoListActivity;
import com.media.FullHdVideoPlayer.model.VideoItem;
import com.media.FullHdVideoPlayer.settings.PreferenceHelper;
import com.media.video.videoplayer.HdVideoPlayer.audioplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AllVideoListActivityTest {

	/**
	 * Registers the store and grants write permission before creating the activity. Idling the
	 * main looper then runs posted work before any assertion.
	 */
	private AllVideoListActivity open() {
		MediaFiles.registerStore();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AllVideoListActivity activity = Robolectric.setupActivity(AllVideoListActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.PhoneVideoList);
	}

	/** Long-presses a row and picks an entry of its popup menu: 0 properties, 1 rename, 2 delete. */
	private static void pick(Activity activity, int row, int entry) {
		// Calls the long-press listener directly, finds the popup it opened as the app's latest
		// popup window, clicks the entry in the popup's list, and runs what the click posted.
		ListView list = list(activity);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		findList(popup.getContentView()).performItemClick(null, entry, entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search for the first ListView inside the popup's content; returns null if there
	 * is none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Types into the latest alert dialog's EditText and presses OK. The field is returned so that
	 * callers can read the error shown when a name is refused.
	 */
	private static EditText rename(String newName) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText editText = (EditText) shadowOf(dialog).getView();
		editText.setText(newName);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return editText;
	}

	@Test
	public void listsEachVideoWithDurationThumbnailAndSavedProgress() throws Exception {
		File first = MediaFiles.add("Movies/first.mp4", 125000);
		MediaFiles.add("Movies/second.mp4", 60000);
		VideoItem watched = new VideoItem();
		watched.setPath(first.getPath());
		watched.setLastPosition(31250);
		PreferenceHelper.savePreference(RuntimeEnvironment.getApplication(), watched);

		AllVideoListActivity activity = open();
		ListView list = list(activity);

		assertEquals("All Videos", ((Toolbar) activity.findViewById(R.id.my_toolbar)).getTitle());
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("first.mp4", text(row, R.id.txtTitle));
		assertEquals("02:05", text(row, R.id.txtduration));
		assertEquals("25%", text(row, R.id.progress_percent));
		assertEquals(View.VISIBLE, row.findViewById(R.id.progress_layout).getVisibility());
		assertNotNull(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.progress_layout).getVisibility());
	}

	@Test
	public void closesWithResultOkWhenThereIsNoVideo() throws Exception {
		// Only an audio file exists, so the video list is empty and the activity finishes with
		// RESULT_OK.
		MediaFiles.add("Music/song.mp3", 1000);

		AllVideoListActivity activity = open();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void propertiesShowNameLocationDurationSizeAndResolution() throws Exception {
		// 65000 ms is 01:05. The dialog title drops the extension while the file name keeps it,
		// and the resolution comes from the metadata added for this path.
		File file = MediaFiles.add("Movies/clip.mp4", 65000);
		DataSource source = DataSource.toDataSource(file.getPath());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
		AllVideoListActivity activity = open();

		pick(activity, 0, 0);

		Dialog dialog = ShadowDialog.getLatestDialog();
		View content = dialog.getWindow().getDecorView();
		assertEquals("clip", text(content, R.id.dialog_title));
		assertEquals("clip.mp4", text(content, R.id.file_name));
		assertEquals(file.getPath(), text(content, R.id.file_location));
		assertEquals("01:05", text(content, R.id.file_duration));
		assertEquals("1.5 KB", text(content, R.id.file_size));
		assertEquals("1920 x 1080", text(content, R.id.file_resolution));

		// When the retriever throws for this path, a second properties pick opens no new dialog,
		// so the latest dialog is still the first one.
		ShadowMediaMetadataRetriever.addException(source, new IllegalArgumentException("unreadable"));
		pick(activity, 0, 0);
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void renameKeepsTheExtensionAndTheFolder() throws Exception {
		// The file sits in a subfolder; the rename must keep both the folder and the .mp4
		// extension.
		File file = MediaFiles.add("Movies/trip/trip.mp4", 1000);
		AllVideoListActivity activity = open();
		ListView list = list(activity);
		assertEquals(1, list.getAdapter().getCount());

		pick(activity, 0, 1);
		rename("beach");

		File renamed = new File(file.getParentFile(), "beach.mp4");
		assertTrue(renamed.exists());
		assertFalse(file.exists());
		VideoItem item = (VideoItem) list.getAdapter().getItem(0);
		assertEquals("beach.mp4", item.getTitle());
		assertEquals(renamed.getPath(), item.getPath());
		// A row view built again from the adapter shows the new title, so the item was changed in
		// place.
		assertEquals("beach.mp4", text(list.getAdapter().getView(0, null, list), R.id.txtTitle));
	}

	@Test
	public void renameOfANameWithoutExtension() throws Exception {
		// The file is renamed on disk and the item is edited to match, so that its name has no
		// dot; the rename must then add no extension.
		File file = MediaFiles.add("Movies/clip.mp4", 1000);
		AllVideoListActivity activity = open();
		VideoItem item = (VideoItem) list(activity).getAdapter().getItem(0);
		File plain = new File(file.getParentFile(), "plain");
		assertTrue(file.renameTo(plain));
		item.setDisplayName("plain");
		item.setPath(plain.getPath());

		pick(activity, 0, 1);
		rename("beach");

		assertTrue(new File(file.getParentFile(), "beach").exists());
		assertEquals("beach", item.getTitle());
	}

	@Test
	public void renameRefusesAnEmptyOrTakenName() throws Exception {
		File file = MediaFiles.add("Movies/clip.mp4", 1000);
		MediaFiles.add("Movies/other.mp4", 1000);
		AllVideoListActivity activity = open();

		// The permission callback is given empty arrays and the screen must stay usable.
		activity.onRequestPermissionsResult(1, new String[0], new int[0]);
		pick(activity, 0, 1);
		// A name of only spaces and the name of an existing file (other becomes other.mp4) are
		// both refused with an error on the field, and the file and its title stay unchanged.
		assertEquals("Invalid input", rename("  ").getError().toString());
		assertEquals("File name already exists", rename("other").getError().toString());
		assertTrue(file.exists());
		assertEquals("clip.mp4", ((VideoItem) list(activity).getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void deleteRemovesFileStoreRowAndListRowOnlyWhenConfirmed() throws Exception {
		File file = MediaFiles.add("Movies/clip.mp4", 1000);
		MediaFiles.add("Movies/other.mp4", 1000);
		AllVideoListActivity activity = open();

		pick(activity, 0, 2);
		// Cancelling leaves the file and both rows in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(file.exists());
		assertEquals(2, list(activity).getAdapter().getCount());

		pick(activity, 0, 2);
		// Confirming removes the file, the list row and the media store row, leaving only
		// other.mp4.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(file.exists());
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("other.mp4", ((VideoItem) list(activity).getAdapter().getItem(0)).getTitle());
		assertEquals(1, activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				null, null, null, null).getCount());
	}

	@Test
	public void backViewClosesTheScreen() throws Exception {
		MediaFiles.add("Movies/clip.mp4", 1000);
		AllVideoListActivity activity = open();

		ArrayList<View> found = new ArrayList<>();
		// The Back view is found by its text, not by an id.
		activity.getWindow().getDecorView().findViewsWithText(found, "Back", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();

		assertTrue(activity.isFinishing());
	}
}
