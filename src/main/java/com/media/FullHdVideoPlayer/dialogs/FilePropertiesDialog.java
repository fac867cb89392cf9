/*
 * Shows a centred, untitled dialog with a media file's name, location, duration, size and
 * resolution. The constructor stores the file and calls show(), which runs onCreate on first
 * display. onCreate inflates the layout, fills the text views from the stored file and then
 * narrows the window. The OK button is the only view wired to onClick.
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

import com.media.FullHdVideoPlayer.model.MediaFile;
import com.media.video.videoplayer.HdVideoPlayer.audioplayer.R;

public class FilePropertiesDialog extends Dialog implements android.view.View.OnClickListener {

	public Activity activity;
	MediaFile file;

	public FilePropertiesDialog(Activity context, MediaFile file) {
		super(context);
		this.activity = context;
		// Both fields are set before show() because show() triggers onCreate, which reads them.
		this.file = file;
		show();
	}

	public void setupWindow(){
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams windowParams = window.getAttributes();

		// Integer maths leaves a 4% margin on each side: a 1080-pixel screen gives 1080 - 8640/100
		// = 1080 - 86 = 994 pixels.
		windowParams.width = activity.getResources().getDisplayMetrics().widthPixels
				- ((activity.getResources().getDisplayMetrics().widthPixels * 8) / 100);

		window.setAttributes(windowParams);
	}

	public void fillFileDetails(MediaFile file){
		TextView dialogTitleTV = (TextView) findViewById(R.id.dialog_title);
		// title is the file name without its extension
		String fileName = file.getName();
		int dotIndex = fileName.lastIndexOf(".");
		// "clip.mp4" gives "clip", and a name without a dot is shown whole.
		dialogTitleTV.setText(dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName);

		TextView fileNameTV = (TextView) findViewById(R.id.file_name);
		fileNameTV.setText(file.getName());

		TextView fileLocationTV = (TextView) findViewById(R.id.file_location);
		fileLocationTV.setText(file.getLocation());

		TextView fileDurationTV = (TextView) findViewById(R.id.file_duration);
		fileDurationTV.setText(file.getDuration());

		TextView fileSizeTV = (TextView) findViewById(R.id.file_size);
		fileSizeTV.setText(file.getSize());

		TextView fileResolutionTV = (TextView) findViewById(R.id.file_resolution);
		fileResolutionTV.setText(file.getResolution());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
			break;
		}

		// Every click closes the dialog, whatever view fired it.
		dismiss();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.media_file_properties_dialog);

		findViewById(R.id.ok_button).setOnClickListener(this);

		fillFileDetails(file);

		setupWindow();

		setCancelable(true);

	}
	
}
