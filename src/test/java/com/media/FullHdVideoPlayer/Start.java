/*
 * Boots the manifest's launcher activity over a folder of media files and reports what it shows:
 * the toolbar title and the text of every list row on standard output, then the whole window as a
 * PNG. The folder reaches MediaStoreProvider through the mediastore.root system property, set
 * before the provider is registered.
 */
package com.media.FullHdVideoPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.media.FullHdVideoPlayer.stubs.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does when its icon is tapped: the manifest's launcher activity, over the
 * media files in -Dmedia (stubs/sample without it). Prints what the screen shows and writes a PNG
 * of it. It asserts nothing and is not part of the test run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// A relative -Dmedia value is resolved here against the working directory.
		System.setProperty("mediastore.root", new File(System.getProperty("media", "stubs/sample")).getAbsolutePath());
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

		Context context = RuntimeEnvironment.getApplication();
		// Taken from the package manager, so the class started is whichever activity the manifest
		// marks as launcher.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs everything already posted to the main looper, without moving its clock, so startup
		// work is done before the views are read.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		List<View> views = new ArrayList<>();
		collect(screen, views);
		for (View view : views) {
			if (view instanceof Toolbar) {
				System.out.println("Title: " + ((Toolbar) view).getTitle());
			} else if (view instanceof ListView) {
				ListView list = (ListView) view;
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					List<View> rowViews = new ArrayList<>();
					// Rows come from the adapter rather than the list's children, so every row is
					// printed, including rows not laid out on screen.
					collect(list.getAdapter().getView(i, null, list), rowViews);
					StringBuilder row = new StringBuilder("Row " + (i + 1) + ":");
					for (View rowView : rowViews) {
						if (rowView instanceof TextView) {
							row.append(" ").append(((TextView) rowView).getText());
						}
					}
					System.out.println(row);
				}
			}
		}

		// The decor view covers the whole window, so the PNG holds toolbar and list together.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png);
	}

	/**
	 * Adds each view before its children, depth first, so views come out in hierarchy order.
	 */
	private static void collect(View view, List<View> views) {
		views.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}
}
