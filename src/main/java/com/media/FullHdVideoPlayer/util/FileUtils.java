/*
 * Turns millisecond durations and byte counts into display strings, and builds a rename dialog and
 * a three-item popup menu for the caller to show and wire up.
 */
package com.media.FullHdVideoPlayer.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.SimpleAdapter;

import com.media.video.videoplayer.HdVideoPlayer.audioplayer.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Formatting helpers and small dialog/menu factories for media files.
 */
public class FileUtils {

    /**
     * The input is in milliseconds: 3723000 gives "01:02:03", and a duration under an hour such as
     * 125000 gives "02:05".
     */
    public static String formatDuration(int dur) {
        int h = dur / 3600000;
        int m = (dur % 3600000) / 60000;
        int s = ((dur % 3600000) % 60000) / 1000;
        return h > 0 ? String.format("%02d:%02d:%02d", h, m, s)
                : String.format("%02d:%02d", m, s);
    }

	public static String formatSize(long size) {
        String suffix = null;
        if (size <= 0) {
    		return "0";
        } else {
    		String suffixes[] = {"B","KB","MB","GB","TB"};
    		// The truncated base-1024 logarithm picks the unit: 1536 bytes gives 1.06, which is
    		// group 1, shown as "1.5 KB".
    		int digitGroup = (int)(Math.log10(size)/Math.log10(1024));
    		suffix = suffixes[digitGroup];
    		// The pattern keeps at most one decimal and groups thousands, so a value like 1023.5
    		// prints as "1,023.5".
    		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroup)) + " " + suffix;
        }
	}

    public AlertDialog createRenameDialog(Context context, String fileName, EditText et){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Rename file");

        // The caller supplies the EditText, so it keeps a handle for reading the edited name.
        et.setText(fileName);
        alertDialogBuilder.setView(et);

        // With null listeners, both buttons only dismiss the dialog.
        alertDialogBuilder.setPositiveButton("Ok", null);
        alertDialogBuilder.setNegativeButton("Cancel", null);

        return alertDialogBuilder.create();
    }

    public ListPopupWindow createPopupMenu(Context context, View anchor){
        ListPopupWindow listPopup = new ListPopupWindow(context);

        // prepare the menu items
        List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
        if (fillMaps.isEmpty()) {
            fillMaps.clear();
            HashMap<String, String> map = new HashMap<String, String>();
            // The items keep this order, so list positions 0, 1 and 2 mean Properties, Rename and
            // Delete.
            map.put("item_title", "Properties");
            fillMaps.add(map);
            map = new HashMap<String, String>();
            map.put("item_title", "Rename");
            fillMaps.add(map);
            map = new HashMap<String, String>();
            map.put("item_title", "Delete");
            fillMaps.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(context, fillMaps, R.layout.media_menu_item, new String[] { "item_title" },
                new int[] {R.id.item_text });

        listPopup.setAnchorView(anchor);
        listPopup.setAdapter(adapter);
        // Converts 130 dp to pixels, rounded to the nearest pixel: a density of 2.0 gives 260.
        int pixels = (int) (130 * context.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
        listPopup.setWidth(pixels);
        // Lines the popup's right edge up with the anchor's: a 300-pixel anchor and a 260-pixel
        // popup give an offset of 40.
        listPopup.setHorizontalOffset(anchor.getWidth()-listPopup.getWidth());
        return listPopup;
    }


}
