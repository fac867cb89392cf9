/*
 * Shows a centred, untitled dialog with a folder's name, parent path, total duration, total size
 * and media count. The constructor stores the folder and calls show(), which runs onCreate.
 * onCreate inflates the layout, fills the views with values formatted by FileUtils and sets the
 * width to 92% of the screen. A click on the OK button dismisses it.
 */
package com.media.FullHdVideoPlayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.media.FullHdVideoPlayer.model.Folder;
import com.media.FullHdVideoPlayer.util.FileUtils;
import com.media.video.videoplayer.HdVideoPlayer.audioplayer.R;

public class FolderPropertiesDialog extends Dialog
		implements android.view.View.OnClickListener {

	public Activity activity;
	Folder folder;

	public FolderPropertiesDialog(Activity context, Folder folder) {
		super(context);
		this.activity = context;
		this.folder = folder;
		show();
	}

	public void setupWindow(){
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams windowParams = window.getAttributes();

		windowParams.width = activity.getResources().getDisplayMetrics().widthPixels
				- ((activity.getResources().getDisplayMetrics().widthPixels * 8) / 100);

		window.setAttributes(windowParams);
	}

	public void fillFolderDetails(Folder folder){
		TextView dialogTitleTV = (TextView) findViewById(R.id.dialog_title);
		dialogTitleTV.setText(folder.getName());

		TextView fileLocationTV = (TextView) findViewById(R.id.file_location);
		// Keeps only the text before the last slash, so "/sdcard/Movies" shows as "/sdcard".
		fileLocationTV.setText(folder.getPath().substring(0,folder.getPath().lastIndexOf("/")));

		TextView fileDurationTV = (TextView) findViewById(R.id.file_duration);
		fileDurationTV.setText(FileUtils.formatDuration(folder.getDuration()));

		TextView fileSizeTV = (TextView) findViewById(R.id.file_size);
		fileSizeTV.setText(FileUtils.formatSize(folder.getSize()));

		TextView noOfFilesTV = (TextView) findViewById(R.id.no_of_files);
		// Concatenating with an empty string turns the count into text, since setText(int) would
		// treat the number as a resource ID.
		noOfFilesTV.setText(""+folder.getMediaCount());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
			break;
		}
		dismiss();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must precede setContentView, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.media_folder_properties_dialog);

		findViewById(R.id.ok_button).setOnClickListener(this);

		fillFolderDetails(folder);

		setupWindow();

		// Lets the back key close the dialog as well.
		setCancelable(true);

	}
	
}
