/*
 * Caches the views of one song row, found once by id, plus the row position it is currently bound
 * to.
 */
package com.media.FullHdVideoPlayer.view_controllers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.video.videoplayer.HdVideoPlayer.audioplayer.R;

public class MusicViewHolder {
    TextView titleView;
    TextView infoView;
    TextView durationView;
    ImageView iconView;
    /**
     * MusicAdapter updates this on each reuse, and AlbumArtTask compares it before setting a
     * bitmap.
     */
    int position;

    MusicViewHolder(View convertView, int position) {
        titleView = (TextView) convertView.findViewById(R.id.txtTitle);
        infoView = (TextView) convertView.findViewById(R.id.txt_music_info);
        durationView = (TextView) convertView.findViewById(R.id.txtduration);
        iconView = (ImageView) convertView.findViewById(R.id.imgIcon);
        this.position = position;
    }
}
