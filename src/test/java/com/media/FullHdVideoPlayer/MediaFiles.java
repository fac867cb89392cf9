/*
 * Creates zero-filled files under the emulated external storage and records a duration, artist and
 * album for each path in Robolectric's metadata retriever shadow, so code that reads those paths
 * through MediaMetadataRetriever gets that data. registerStore then installs MediaStoreProvider
 * under the media authority; tests add every file before calling it.
 */
package com.media.FullHdVideoPlayer;

import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.media.FullHdVideoPlayer.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Puts media files on the test's external storage, gives them metadata the way a real retriever
 * would read it, and registers the media store stand-in over them.
 */
public class MediaFiles {

	public static File add(String relativePath, int durationMs) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), relativePath);
		// Creates the folders of the relative path, such as Music for Music/song0.mp3;
		// FileOutputStream cannot create a file whose parent folder does not exist.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[1536]);
		}
		DataSource source = DataSource.toDataSource(file.getPath());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
		return file;
	}

	public static void registerStore() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}
}
