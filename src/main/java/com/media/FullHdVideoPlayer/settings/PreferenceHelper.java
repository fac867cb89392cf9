/*
 * Reads and writes int values in the app's default shared preferences, keyed by string, and a
 * missing key reads as 0.
 */
package com.media.FullHdVideoPlayer.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import com.media.FullHdVideoPlayer.model.VideoItem;

public class PreferenceHelper {

	static public int getIntPreference(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getInt(key, 0);
	}
	
	static public int getIntPreferenceIfBelow(Context context,
			String key, int duration) {
		int pref = PreferenceManager.getDefaultSharedPreferences(context)
				.getInt(key, 0);
		// Only a value strictly below the limit is returned: a stored 5000 with a limit of 60000
		// gives 5000, and a stored 60000 gives 0.
		if (pref < duration){
			return pref;
		}
		else {
			return 0;
		}
	}
	
    static public void savePreference(Context context, VideoItem item) {
        // commit() writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(context).
        edit().
        putInt(item.getKey(), item.getValue()).
        commit();
    }
	
}
