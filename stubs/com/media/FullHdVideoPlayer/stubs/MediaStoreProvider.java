// Stand-in for the device's media store (authority "media"), which Robolectric lacks. Before each
// call it scans external storage (or the folder in the system property "mediastore.root") for video
// and audio files into an SQLite table a kind, taking the size from the file and the duration,
// title, artist and album from MediaMetadataRetriever; a missing artist or album is stored as
// MediaStore.UNKNOWN_STRING, as on a device. Tests and the start register it with
// Robolectric.setupContentProvider; the app's manifest does not declare it.
package com.media.FullHdVideoPlayer.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

	static final List<String> VIDEO = Arrays.asList("mp4", "mkv", "3gp", "webm", "avi", "mov");
	static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac");

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String table : new String[]{"video", "audio"}) {
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
					+ " title TEXT, _size INTEGER, duration INTEGER, artist TEXT, album TEXT)");
		}
		return true;
	}

	/** content://media/external/video/media and .../audio/media name their table. */
	private String scan(Uri uri) {
		// Only the second path segment is read. An item URI such as .../video/media/5 still
		// queries the whole table, unlike the device store, which returns that one row.
		String table = uri.getPathSegments().get(1);
		db.delete(table, null, null);
		String root = System.getProperty("mediastore.root", Environment.getExternalStorageDirectory().getPath());
		scan(new File(root), table, table.equals("video") ? VIDEO : AUDIO);
		return table;
	}

	private void scan(File dir, String table, List<String> extensions) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				scan(file, table, extensions);
			} else if (extensions.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, file.getPath());
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.SIZE, file.length());
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(file.getPath());
					String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					values.put(MediaStore.MediaColumns.DURATION, duration == null ? 0 : Integer.parseInt(duration));
					values.put(MediaStore.MediaColumns.TITLE, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
					values.put(MediaStore.MediaColumns.ARTIST, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
					values.put(MediaStore.MediaColumns.ALBUM, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
					retriever.release();
				} catch (Exception e) {
					values.put(MediaStore.MediaColumns.DURATION, 0);
				}
				for (String tag : new String[]{MediaStore.MediaColumns.ARTIST, MediaStore.MediaColumns.ALBUM}) {
					if (values.get(tag) == null) {
						values.put(tag, MediaStore.UNKNOWN_STRING);
					}
				}
				db.insert(table, null, values);
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(scan(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	/** Deletes the matching rows and their files. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = scan(uri);
		Cursor cursor = db.query(table, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			new File(cursor.getString(0)).delete();
		}
		cursor.close();
		return db.delete(table, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// This returns null for every URI, where the device store returns a MIME type for its
		// media URIs.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Insert and update always throw here, while the device store accepts them.
		throw new UnsupportedOperationException("The media store is filled by scanning");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The media store is filled by scanning");
	}
}
