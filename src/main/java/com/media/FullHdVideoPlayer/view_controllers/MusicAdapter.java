/*
 * Binds songs to list rows, reusing a row view and its holder when the list supplies one. Title,
 * artist and album text and the formatted duration are set directly. Cached album art is shown at
 * once, and missing art is loaded by an AlbumArtTask that checks the holder's position before
 * applying its result.
 */
package com.media.FullHdVideoPlayer.view_controllers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.media.FullHdVideoPlayer.model.VideoItem;
import com.media.FullHdVideoPlayer.util.FileUtils;
import com.media.video.videoplayer.HdVideoPlayer.audioplayer.R;

import java.util.ArrayList;

public class MusicAdapter extends ArrayAdapter<VideoItem> {
    Activity activity;
    private LayoutInflater inflater;

    public MusicAdapter(Activity activity, int resourceId, ArrayList<VideoItem> items) {
        super(activity, resourceId, items);
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.music_list_item, parent, false);
            holder = new MusicViewHolder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (MusicViewHolder) convertView.getTag();
            // Rewriting the position on reuse is what lets an older AlbumArtTask for this holder
            // see that the row changed and drop its bitmap.
            holder.position = position;
        }
        VideoItem song = getItem(position);
        String songInfo = song.getArtist()+" | "+song.getAlbum();
        holder.infoView.setText(songInfo);
        if(song.getAlbumArt()== null) {
            AlbumArtTask task = new AlbumArtTask(holder, song, activity);
            // THREAD_POOL_EXECUTOR runs the art tasks in parallel rather than one after another on
            // the serial default executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            holder.iconView.setImageBitmap(song.getAlbumArt());
        }
        holder.titleView.setText(song.getTitle());
        holder.titleView.setSelected(true);
        holder.durationView.setText(FileUtils.formatDuration(song.getDuration()));

        return convertView;
    }
}
