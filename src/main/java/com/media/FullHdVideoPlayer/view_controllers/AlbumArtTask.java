/*
 * Loads a song's embedded picture off the main thread and shows it in a list row. doInBackground
 * decodes the picture. onPostExecute applies it only if the holder still shows the row recorded at
 * construction, and caches it on the song so later binds skip the task.
 */
package com.media.FullHdVideoPlayer.view_controllers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.media.FullHdVideoPlayer.model.VideoItem;

public class AlbumArtTask extends AsyncTask {
    private MusicViewHolder holder;
    private VideoItem song;
    private Activity activity;
    private int position;


    public AlbumArtTask(MusicViewHolder holder, VideoItem song, Activity activity) {
        // The position is captured before the task runs, so a later reuse of the holder for
        // another row can be detected.
        this.position = holder.position;
        this.holder = holder;
        this.song = song;
        this.activity = activity;
    }

    protected Bitmap extractArt(Void... params) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap art = null;
        try {
            // An unreadable file throws here, and null is returned.
            mmr.setDataSource(song.getPath());
            byte[] artBytes = mmr.getEmbeddedPicture();
            mmr.release();
            // A file with no embedded picture makes artBytes null, so this line throws and art
            // stays null.
            art = BitmapFactory.decodeByteArray(artBytes, 0, artBytes.length);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return art;
    }

    protected void applyArt(Bitmap art) {
        try {
            // Skip if the holder has been recycled for another row
            if (holder.position == position && art != null) {
                holder.iconView.setImageBitmap(art);
                song.setAlbumArt(art);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return extractArt();
    }

    @Override
    protected void onPostExecute(Object art) {
        applyArt((Bitmap) art);
    }
}
