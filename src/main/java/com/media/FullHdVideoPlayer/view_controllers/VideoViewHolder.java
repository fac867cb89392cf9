/*
 * Caches the views of one video row, found once by id, along with the position the row is bound
 * to.
 */
package com.media.FullHdVideoPlayer.view_controllers;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.media.video.videoplayer.HdVideoPlayer.audioplayer.R;

public class VideoViewHolder {
    TextView titleView;
    TextView percentView;
    TextView durationView;
    ImageView iconView;
    SeekBar progressBar;
    View progressLayout;
    int position;

    VideoViewHolder(View convertView, int position) {
        titleView = (TextView) convertView.findViewById(R.id.txtTitle);
        percentView = (TextView) convertView.findViewById(R.id.progress_percent);
        durationView = (TextView) convertView.findViewById(R.id.txtduration);
        iconView = (ImageView) convertView.findViewById(R.id.imgIcon);
        progressBar = (SeekBar) convertView.findViewById(R.id.progress_seekbar);
        // The bar is disabled so it only displays saved progress and cannot be dragged.
        progressBar.setEnabled(false);
        // VideoAdapter shows or hides this container depending on whether progress was saved.
        progressLayout = convertView.findViewById(R.id.progress_layout);
        this.position = position;
    }
}
