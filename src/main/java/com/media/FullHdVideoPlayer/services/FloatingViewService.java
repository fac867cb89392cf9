/*
 * Plays one video in a small window drawn over other apps. Each onStartCommand first removes any
 * open popup, then either stops the service, when no list is given, or inflates the popup, adds it
 * to the WindowManager and starts the chosen item at START_FROM. The close button removes the
 * popup and stops the service. The open button starts VideoViewActivity with the same list, index
 * and current position. windowManager, floatingView and videoView are shared between these paths,
 * and a null floatingView means no popup is open.
 */
package com.media.FullHdVideoPlayer.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.media.FullHdVideoPlayer.activities.VideoViewActivity;
import com.media.FullHdVideoPlayer.model.VideoItem;
import com.media.video.videoplayer.HdVideoPlayer.audioplayer.R;

import java.util.ArrayList;

/**
 * The popup player. Started with FOLDER_ITEMS, ITEM_POSITION and START_FROM it plays that item from
 * that position in a floating window over other apps; started without FOLDER_ITEMS it closes any
 * popup and stops.
 */
public class FloatingViewService extends Service {

    private WindowManager windowManager;
    private View floatingView;
    private VideoView videoView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Tearing down first means a new start replaces the popup that is playing, and a start
        // without extras only closes it.
        removeFloatingView();
        if (intent == null || !intent.hasExtra("FOLDER_ITEMS")) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // The cast is unchecked; the index defaults to 0 when ITEM_POSITION is absent.
        final ArrayList<VideoItem> itemList = (ArrayList<VideoItem>) intent.getSerializableExtra("FOLDER_ITEMS");
        final int itemPosition = intent.getIntExtra("ITEM_POSITION", 0);

        floatingView = LayoutInflater.from(this).inflate(R.layout.floating_view, null);
        // Android O and newer require TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
        // older releases use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and the window takes the
        // size of its layout.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // No x or y offset is set, so the popup sits in the top left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingView, params);

        videoView = (VideoView) floatingView.findViewById(R.id.floating_video);
        videoView.setVideoPath(itemList.get(itemPosition).getPath());
        // START_FROM is a position in milliseconds; seeking before start makes playback begin
        // there rather than at 0.
        videoView.seekTo(intent.getIntExtra("START_FROM", 0));
        videoView.start();

        floatingView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFloatingView();
                stopSelf();
            }
        });

        // The full player closes this popup itself when it starts this service without extras.
        floatingView.findViewById(R.id.open_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup keeps playing here; the full player sends the stop request that closes
                // it.
                Intent intent = new Intent(FloatingViewService.this, VideoViewActivity.class);
                intent.putExtra("FOLDER_ITEMS", itemList);
                intent.putExtra("ITEM_POSITION", itemPosition);
                // If the popup began at 30000 and has played for 5 seconds, the full player
                // receives about 35000.
                intent.putExtra("START_FROM", videoView.getCurrentPosition());
                // A service is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * Safe to call more than once: onStartCommand, the close button and onDestroy all use it.
     * videoView is always set on the same path as floatingView.
     */
    private void removeFloatingView() {
        if (floatingView != null) {
            videoView.stopPlayback();
            windowManager.removeView(floatingView);
            // Clearing the field marks the popup as gone, so a later call does nothing.
            floatingView = null;
        }
    }

    @Override
    public void onDestroy() {
        removeFloatingView();
        super.onDestroy();
    }
}
