/*
 * Builds the launcher's list of folders from the audio rows of the external media store. onCreate
 * calls loadSongs, which replaces the shared folderItems and the folders list with new lists
 * filled side by side, and then hands both lists to a FolderAdapter. Index i of folders and index
 * i of folderItems always describe the same folder, and row i of the list shows it, so both
 * listeners look up their data by row position alone. A tap sends that folder's songs to
 * MusicPlayerActivity, a long press opens a FolderPropertiesDialog, and the options menu starts
 * the search and all-videos screens.
 */
package com.media.FullHdVideoPlayer.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.media.FullHdVideoPlayer.dialogs.FolderPropertiesDialog;
import com.media.FullHdVideoPlayer.model.Folder;
import com.media.FullHdVideoPlayer.model.VideoItem;
import com.media.FullHdVideoPlayer.view_controllers.FolderAdapter;
import com.media.video.videoplayer.HdVideoPlayer.audioplayer.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The launcher: lists every folder that holds audio in the external media store. A tap plays the
 * folder, a long press shows its properties, and the menu opens the music search and all videos.
 */
public class FolderListActivity extends AppCompatActivity {

    /**
     * The songs of each folder, in the order of folders. The search screen reads it as well.
     */
    public static ArrayList<ArrayList<VideoItem>> folderItems = new ArrayList<>();
    /**
     * Holds one Folder per index of folderItems. loadSongs assigns a new list here, so the adapter
     * has to be created after loadSongs, as onCreate does.
     */
    ArrayList<Folder> folders = new ArrayList<>();
    ListView folderListView;

    /**
     * Relies on row position equalling the index in folderItems, which holds because the adapter
     * gets folders and folderItems in the same order.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(FolderListActivity.this, MusicPlayerActivity.class);
            // A tap always starts at the first song of the folder; other screens may pass other
            // positions.
            intent.putExtra("ITEM_POSITION", 0);
            // The whole ArrayList of VideoItem goes into the intent as one Serializable extra.
            intent.putExtra("FOLDER_ITEMS", folderItems.get(position));
            startActivity(intent);
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press, so the tap listener does not also start the
            // player.
            new FolderPropertiesDialog(FolderListActivity.this, folders.get(position));
            return true;
        }
    };

    /**
     * Songs come sorted by path, so the songs of one folder follow each other.
     */
    private void loadSongs() {
        String[] columns = {MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM};
        // New lists are assigned instead of clearing the old ones, so a re-created activity starts
        // from empty rather than adding folders a second time.
        folderItems = new ArrayList<>();
        folders = new ArrayList<>();

        // Sorting by DATA, the full file path, is what lets the loop below group songs by
        // comparing each row only with the previous one.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Audio.Media.DATA);
        // With no cursor both lists stay empty and the launcher shows no folders.
        if (cursor == null) {
            return;
        }
        // The folder and song list of the group being filled; both are null until the first row.
        Folder folder = null;
        ArrayList<VideoItem> songs = null;
        while (cursor.moveToNext()) {
            VideoItem item = new VideoItem();
            item.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
            item.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
            item.setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
            item.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
            item.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
            item.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
            item.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
            // The folder is the file's parent directory: for .../Music/one.mp3 the folder path
            // ends in Music and the file name is one.mp3.
            File file = new File(item.getPath());
            item.setFolderPath(file.getParent());
            item.setFileName(file.getName());

            // A new group starts on the first row and whenever the folder path differs from the
            // previous row's. For example, Music/one.mp3, Music/two.mp3 and Podcasts/Talk Two.mp3
            // give the folders Music with 2 songs and Podcasts with 1.
            if (folder == null || !folder.getPath().equals(item.getFolderPath())) {
                folder = new Folder();
                folder.setPath(item.getFolderPath());
                folder.setName(new File(item.getFolderPath()).getName());
                folders.add(folder);
                songs = new ArrayList<>();
                folderItems.add(songs);
            }
            // folderIndex is the current group's index in both lists, and positionInFolder is read
            // before the add, so the two Music songs get 0 and 1. Together they point back to the
            // song's place in folderItems.
            item.setFolderIndex(folders.size() - 1);
            item.setPositionInFolder(songs.size());
            songs.add(item);
            // Totals grow row by row, so when the loop ends each Folder holds its final count and
            // sums; Music above adds up to 61000 + 2000 = 63000 ms.
            folder.setMediaCount(songs.size());
            folder.setDuration(folder.getDuration() + item.getDuration());
            folder.setSize(folder.getSize() + item.getSize());
        }
        cursor.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        folderListView = (ListView) findViewById(R.id.folder_list);
        // Must run before setAdapter, because it replaces the lists that the adapter receives.
        loadSongs();
        // The adapter gets the very lists that loadSongs just built.
        folderListView.setAdapter(new FolderAdapter(this, R.layout.folder_list_item, folders, "song", folderItems));
        folderListView.setOnItemClickListener(itemClickListener);
        folderListView.setOnItemLongClickListener(itemLongClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.folder_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Known items return true; any other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(this, MusicSearchResultsActivity.class));
                return true;
            case R.id.action_all_videos:
                startActivity(new Intent(this, AllVideoListActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
