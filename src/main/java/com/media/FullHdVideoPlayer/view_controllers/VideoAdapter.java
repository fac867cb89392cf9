/*
 * Binds videos to rows showing a thumbnail, title, duration and saved watch progress, reusing row
 * views and holders. A thumbnail already on the item is shown directly; otherwise Glide loads one
 * from the video path. Progress is read from preferences under the video's path and is shown only
 * when positive.
 */
package com.media.FullHdVideoPlayer.view_controllers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bumptech.glide.Glide;
import com.media.FullHdVideoPlayer.model.VideoItem;
import com.media.FullHdVideoPlayer.settings.PreferenceHelper;
import com.media.FullHdVideoPlayer.util.FileUtils;
import com.media.video.videoplayer.HdVideoPlayer.audioplayer.R;

import java.util.ArrayList;

public class VideoAdapter extends ArrayAdapter<VideoItem> {
    Activity activity;
    private LayoutInflater inflater;

    public VideoAdapter(Activity activity, int resourceId, ArrayList<VideoItem> items) {
        super(activity, resourceId, items);
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.video_list_item, parent, false);
            holder = new VideoViewHolder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
            holder.position = position;
        }

        VideoItem video = getItem(position);
        // Glide takes the path as its source and shows the placeholder while loading and again if
        // loading fails.
        if(video.getAlbumArt()== null) {
            Glide.with(activity).load(video.getPath())
                    .centerCrop().placeholder(R.drawable.ic_video_item_place_holder)
                    .crossFade().error(R.drawable.ic_video_item_place_holder)
                    .into(holder.iconView);
        } else {
            holder.iconView.setImageBitmap(video.getAlbumArt());
        }
        holder.titleView.setText(video.getTitle());
        holder.titleView.setSelected(true);
        // Using the duration as the bar's maximum lets the saved position be set as progress with
        // no scaling.
        holder.progressBar.setMax(video.getDuration());
        int progress = PreferenceHelper.getIntPreference(activity, video.getPath());
        if (progress>0) {
            // Float division keeps the fraction: 30000 of 120000 gives 0.25, which times 100 is
            // 25, shown as "25%".
            float percent = ((float) progress/video.getDuration())*100;
            holder.percentView.setText(Math.round(percent)+"%");
            holder.progressBar.setProgress(progress);
            holder.progressLayout.setVisibility(View.VISIBLE);
        } else {
            // Hiding the layout when nothing is saved clears progress left on a reused row by an
            // earlier video.
            holder.progressLayout.setVisibility(View.GONE);
        }
        holder.durationView.setText(FileUtils.formatDuration(video.getDuration()));
        return convertView;
    }
}
