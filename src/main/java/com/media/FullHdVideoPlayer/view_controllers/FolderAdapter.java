/*
 * Binds each folder to a row that shows its name and a media count followed by a pluralized unit
 * label. Every call inflates a new row and builds a new holder from it.
 */
package com.media.FullHdVideoPlayer.view_controllers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.media.FullHdVideoPlayer.model.Folder;
import com.media.FullHdVideoPlayer.model.VideoItem;
import com.media.video.videoplayer.HdVideoPlayer.audioplayer.R;

import java.util.ArrayList;

public class FolderAdapter extends ArrayAdapter<Folder> {
    ArrayList<ArrayList<VideoItem>> folderSongs = new ArrayList<>();
    String unitLabel;
    Activity activity;

    public FolderAdapter(Activity activity, int resource, ArrayList<Folder> folders, String singular, ArrayList<ArrayList<VideoItem>> folderSongs) {
        super(activity, resource, folders);
        // The singular unit word shown after each count; getView pluralizes it.
        unitLabel = singular;
        this.activity = activity;
        this.folderSongs = folderSongs;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Passing parent with attachToRoot false takes layout params from the list without adding
        // the row to it.
        final View view = LayoutInflater.from(activity).inflate(R.layout.folder_list_item, parent, false);
        FolderViewHolder holder = new FolderViewHolder(view);
        Folder folder = getItem(position);
        holder.folderName.setText(folder.getName());

        String label = " "+unitLabel;
        // Only counts above one get the plural: with the label "video", 3 gives "3 videos", while
        // 0 and 1 give "0 video" and "1 video".
        if (folder.getMediaCount() > 1) label += "s";
        holder.videoCount.setText(folder.getMediaCount()+label);
        return view;
    }

    /**
     * Looks up the two text views of a folder row once, by id.
     */
    static class FolderViewHolder {
        TextView folderName;
        TextView videoCount;

        public FolderViewHolder(View view) {
            folderName = (TextView) view.findViewById(R.id.folder_name);
            videoCount = (TextView) view.findViewById(R.id.no_of_videos);
        }
    }
}
