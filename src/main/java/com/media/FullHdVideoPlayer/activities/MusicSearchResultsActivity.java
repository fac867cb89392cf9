/*
 * Searches the song lists held in FolderListActivity.folderItems by title as the user types, and
 * opens the player for the song that is tapped. The search field is expanded and focused when the
 * menu is created; each text change rebuilds items, the list the adapter shows, and shows or hides
 * an empty message. A tap passes the song's whole folder list and its position in that folder, so
 * next and previous in the player move through that folder rather than through the results.
 * Collapsing the search field closes the screen.
 */
package com.media.FullHdVideoPlayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.media.FullHdVideoPlayer.model.VideoItem;
import com.media.FullHdVideoPlayer.view_controllers.MusicAdapter;
import com.media.video.videoplayer.HdVideoPlayer.audioplayer.R;

import java.util.ArrayList;

public class MusicSearchResultsActivity extends AppCompatActivity {
    Toolbar toolbar;
    SearchView searchView;
    ListView resultsList;
    TextView emptyMessage;
    MusicAdapter resultsAdapter = null;
    ArrayList<ArrayList<VideoItem>> folderItems = new ArrayList<>();
    ArrayList<VideoItem> items = new ArrayList<>();


    /**
     * The adapter is backed by items, so the clicked position indexes the same song in that list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


            Intent intent = new Intent(MusicSearchResultsActivity.this, MusicPlayerActivity.class);
            intent.putExtra("ITEM_POSITION", items.get(position).getPositionInFolder());
            intent.putExtra("FOLDER_ITEMS", folderItems.get(items.get(position).getFolderIndex()));
            startActivityForResult(intent, 100);

        }
    };

    /**
     * Copies only the reference to the static list, so searches run against whatever
     * FolderListActivity holds when this runs; the intent is ignored.
     */
    private void handleIntent(Intent intent) {
        folderItems = FolderListActivity.folderItems;
    }

    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        resultsList = (ListView) findViewById(R.id.PhoneVideoList);
        emptyMessage = (TextView) findViewById(R.id.empty_message);

        handleIntent(getIntent());
        setupToolbar();
        // Starts with an empty items list; results appear after the first text change.
        resultsAdapter = new MusicAdapter(this, R.layout.music_list_item, items);
        resultsList.setAdapter(resultsAdapter);
        resultsList.setOnItemClickListener(itemClickListener);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Expanded at once, so the screen opens straight into a focused search field.
        item.expandActionView();
        searchView = (SearchView) item.getActionView();

        // Configure the search info and add any event listeners...
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        searchView.setActivated(true);
        searchView.setQueryHint("Search");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submission to the SearchView's default handling; results
                // are already updated on every keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every song whose title holds the text, ignoring case, in folder order.
                items.clear();
                for (ArrayList<VideoItem> folder : folderItems) {
                    for (VideoItem song : folder) {
                        // An empty query matches every song, because every string contains the
                        // empty string.
                        if (song.getTitle().toLowerCase().contains(s.toLowerCase())) {
                            items.add(song);
                        }
                    }
                }
                resultsAdapter.notifyDataSetChanged();
                // The empty message stays visible while no title matches.
                emptyMessage.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }


            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                finish();
                return true;
            }
        });

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_search:
                Toast.makeText(getApplicationContext(), "Search", Toast.LENGTH_SHORT).show();
                break;

            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }

        return flag;
    }
}
