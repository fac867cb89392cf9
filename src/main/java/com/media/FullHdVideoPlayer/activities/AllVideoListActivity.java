/*
 * Lists every video in the device media store and lets the user play one, view its properties,
 * rename it or delete it, while showing banner and interstitial ads. onCreate builds the toolbar,
 * queries the store into a cursor, and loadVideos turns each row into a VideoItem in videoList.
 * That list is shared by the adapter, the click handlers and the popup actions. Rename and delete
 * change videoList in place and then refresh the adapter. If the store has no videos, the activity
 * closes with RESULT_OK.
 */
package com.media.FullHdVideoPlayer.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.media.FullHdVideoPlayer.dialogs.FilePropertiesDialog;
import com.media.FullHdVideoPlayer.model.MediaFile;
import com.media.FullHdVideoPlayer.model.VideoItem;
import com.media.FullHdVideoPlayer.util.FileUtils;
import com.media.FullHdVideoPlayer.view_controllers.VideoAdapter;
import com.media.video.videoplayer.HdVideoPlayer.audioplayer.R;

import java.io.File;
import java.util.ArrayList;

public class AllVideoListActivity extends AppCompatActivity {

	Toolbar toolbar;
	ListView videoListView;

	VideoAdapter adapter;
	private Cursor cursor;
	private InterstitialAd interstitialAd;


	boolean permissionChecked = false;
	/**
	 * savedPosition is the first visible row, recorded before a rename or delete. videoCount is
	 * the row count of the last query; loadVideos reads nothing when it is zero.
	 */
	int savedPosition = 0, videoCount = 0;
	/**
	 * Positions from the list view index straight into this list, so it must stay in step with
	 * what the adapter shows.
	 */
	ArrayList<VideoItem> videoList = new ArrayList<>();

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent intent = new Intent(AllVideoListActivity.this, VideoViewActivity.class);
			// The player gets the whole list plus the tapped index. Request code 100 is matched in
			// onActivityResult.
			intent.putExtra("ITEM_POSITION", position);
			intent.putExtra("FOLDER_ITEMS", videoList);
			startActivityForResult(intent, 100);
		}
	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			showPopupMenu(view, position);
			// Returning true consumes the long press, so the plain click listener does not fire as
			// well.
			return true;
		}
	};

	private void showPopupMenu(final View anchor, final int position) {

		FileUtils fileUtils = new FileUtils();
		final ListPopupWindow popupMenu = fileUtils.createPopupMenu(this, anchor);
		// The item is captured now, so the chosen action applies to the row that was long-pressed.
		final VideoItem item = videoList.get(position);

		popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				// Row 0 shows properties, 1 renames and 2 deletes; any other row only dismisses
				// the menu.
				switch (which) {
					case 0:
						showVideoInfo(anchor, item, position);
						break;
					case 1:
						// Without permission a request is made and the action is dropped, so the
						// user must pick it again after granting.
						if (checkStoragePermission()) {
							showRenameDialog(item, position);
						}
						break;
					case 2:
						if (checkStoragePermission()) {
							createDeleteDialog(item, position).show();
						}
						break;
				}
				popupMenu.dismiss();
			}
		});
		popupMenu.show();
	}

	private void showRenameDialog(final VideoItem item, final int position) {

		final EditText editText = new EditText(this);
		// This is the display name up to its last dot, e.g. "clip.final.mp4" gives "clip.final". A
		// name with no dot is the base name whole, with no extension.
		final int dotIndex = item.getDisplayName().lastIndexOf('.');
		final String baseName = dotIndex >= 0 ? item.getDisplayName().substring(0, dotIndex) : item.getDisplayName();
		// The extension keeps its dot, e.g. "clip.final.mp4" gives ".mp4"; it is empty when the
		// name has no dot.
		final String extension = item.getDisplayName().substring(baseName.length());
		final AlertDialog dialog = new FileUtils().createRenameDialog(this, baseName, editText);

		editText.setSelection(editText.getText().length());
		dialog.show();

		// The button is fetched after show() because getButton returns null before then. Replacing
		// its listener also stops the dialog closing by itself, so it stays open while an error is
		// shown.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Boolean shouldDismiss = false;
				String newName = editText.getText().toString().trim();
				File oldFile = new File(item.getFolderPath(), item.getDisplayName());
				oldFile.setWritable(true);
				// The new name keeps the old extension. For example "clip.final.mp4" renamed to
				// "trip" becomes "trip.mp4" in the same folder.
				File newFile = new File(item.getFolderPath(), newName + extension);


				// Checks run in order: empty input, an unchanged name (which closes without
				// touching the disk), a name clash, and only then the rename itself.
				if (newName.isEmpty()) {
					editText.setError("Invalid input");
				} else if (newName.equals(baseName)) {
					shouldDismiss = true;
				} else if (newFile.exists()) {
					editText.setError("File name already exists");
				} else if (oldFile.renameTo(newFile)) {
					shouldDismiss = true;

					// Only the display name and path are updated; the folder stays the same.
					videoList.get(position).setDisplayName(newFile.getName());
					videoList.get(position).setPath(newFile.getPath());

					savedPosition = videoListView.getFirstVisiblePosition();

					// Both paths are scanned so the media store drops the old entry and indexes
					// the new file.
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(oldFile));
					sendBroadcast(intent);

					Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile));
					sendBroadcast(intent1);
					adapter.notifyDataSetChanged();
					Toast.makeText(AllVideoListActivity.this, "Renamed file to: " + newName, Toast.LENGTH_SHORT).show();

				} else {
					editText.setError("Invalid format");
				}

				if (shouldDismiss) {
					dialog.dismiss();
				}

			}
		});

	}

	private AlertDialog createDeleteDialog(final VideoItem item, final int position) {
		return new AlertDialog.Builder(AllVideoListActivity.this)
				.setTitle("Delete")
				.setMessage("Do you want to delete following video?\n " + item.getDisplayName())
				.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						savedPosition = videoListView.getFirstVisiblePosition();
						// Deletes the store row whose path matches. The result is the number of
						// rows removed, and the list changes only when it is above zero.
						int result = getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								"_data=?", new String[]{item.getPath()});
						if (result > 0) {
							// Removing this entry shifts every later row up by one.
							videoList.remove(position);
							adapter.notifyDataSetChanged();
							Toast.makeText(AllVideoListActivity.this, "Deleted: " + item.getDisplayName(), Toast.LENGTH_SHORT).show();
						}

						dialog.dismiss();
					}

				})

				.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	private void loadVideos() {

		int columnDisplayName, columnVideoId, columnSize, columnData, columnDuration;

		// A fresh list is built, so any list an older adapter holds is left unchanged.
		videoList = new ArrayList<>();

		if (cursor != null && videoCount > 0) {

			while (cursor.moveToNext()) {

				VideoItem item = new VideoItem();

				columnData = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
				columnDisplayName = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
				columnVideoId = cursor.getColumnIndex(MediaStore.Video.Media._ID);
				columnSize = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
				columnDuration = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);

				String dataPath = cursor.getString(columnData);
				String displayName = cursor.getString(columnDisplayName);

				item.setId(cursor.getInt(columnVideoId));
				item.setSize(cursor.getLong(columnSize));
				item.setDuration(cursor.getInt(columnDuration));
				item.setDisplayName(displayName);
				item.setPath(dataPath);
				// Folder path is the data path with "/name" removed, e.g. "/sdcard/Movies/a.mp4"
				// with name "a.mp4" gives "/sdcard/Movies".
				item.setFolderPath(dataPath.replace("/" + displayName, ""));
				// File name is the text after the last slash, "a.mp4" in the example above.
				item.setFileName(item.getPath().substring(item.getPath().lastIndexOf("/") + 1));

				videoList.add(item);

			}
		}
	}

	private void initVideoList() {

		System.gc();

		String[] columns = {MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.SIZE,
				MediaStore.Video.Media.DURATION};

		// No selection or sort order is given, so every external video row comes back in the
		// store's default order.
		cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);

		videoCount = cursor.getCount();

		loadVideos();

		if (videoList.size() > 0) {

			adapter = new VideoAdapter(this, R.layout.video_list_item, videoList);

			videoListView.setAdapter(adapter);
			videoListView.setOnItemClickListener(itemClickListener);
			videoListView.setOnItemLongClickListener(itemLongClickListener);

			// The scroll position is restored only when it lies inside the new list. 0 is skipped
			// because the list already starts at the top.
			if (savedPosition > 0 && savedPosition < videoList.size()) {
				videoListView.setSelection(savedPosition);
			}
		} else {
			// With nothing to show, the activity reports RESULT_OK and closes.
			setResult(RESULT_OK);
			onBackPressed();
		}

	}

	/**
	 * The View argument is ignored; this only forwards to onBackPressed.
	 */
	public void _onBackPressed(View view){
		onBackPressed();
	}

	public void showVideoInfo(View view, VideoItem item, int position) {

		MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
		try {
			MediaFile mediaFile = new MediaFile();
			// An unreadable path throws here and jumps to the catch, so no dialog appears.
			metadataRetriever.setDataSource(item.getPath());
			String height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			mediaFile.setResolution(width + " x " + height);
			// Released on the success path before the dialog is built; the catch releases only on
			// failure.
			metadataRetriever.release();
			mediaFile.setName(item.getDisplayName());
			mediaFile.setPath(item.getPath());
			mediaFile.setDuration(FileUtils.formatDuration(item.getDuration()));
			mediaFile.setSize(FileUtils.formatSize(item.getSize()));
			new FilePropertiesDialog(this, mediaFile);
		} catch (Throwable ex) {
			// A file that can't be opened shows no properties. release() declares IOException on
			// API 29 and later.
			ex.printStackTrace();
			try {
				metadataRetriever.release();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	public void setupAdView() {

		final AdView adView = (AdView) findViewById(R.id.adView);
		// The banner stays hidden until an ad loads, so a failed load leaves no blank space.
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
				// A new banner request follows each close.
				adView.loadAd(new AdRequest.Builder().build());
			}
		});
	}

	public boolean checkStoragePermission() {

		// Below API 23, permissions are granted at install, so this returns true at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			// Request code 1. The caller gets false right away and does not wait for the user's
			// answer.
			ActivityCompat.requestPermissions(AllVideoListActivity.this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// No action is taken on the result.
		}
	}

	public void setupInterstitialAd() {

		// Each call builds and loads a new interstitial and shows it once it loads. It is called
		// from onCreate, on back and after the player returns.
		this.interstitialAd = new InterstitialAd(this);
		this.interstitialAd.setAdUnitId(getResources().getString(R.string.interstial_ad_unit_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		this.interstitialAd.loadAd(adRequest);

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from the player sends the whole task to the background. Any other result,
		// including cancel, loads an interstitial.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			moveTaskToBack(true);
		} else {
			setupInterstitialAd();
		}
	}

	@Override
	public void onBackPressed() {
		// The interstitial is requested just before the activity finishes.
		setupInterstitialAd();
		finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_list);
		setupToolbar();
		toolbar.setTitle("All Videos");
		// The list view must be found before initVideoList, which sets its adapter and listeners.
		videoListView = (ListView) findViewById(R.id.PhoneVideoList);
		initVideoList();
		setupAdView();
		setupInterstitialAd();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's home arrow behaves exactly like the back button.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
