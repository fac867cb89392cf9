/*
 * Plain holder for one folder's path, name and totals. FolderListActivity.loadSongs creates one
 * per group of songs, sets mediaCount to the group's size after each song, and adds each song's
 * duration and size to the sums.
 */
package com.media.FullHdVideoPlayer.model;

/**
 * A folder of media files with their count and their summed duration (ms) and size (bytes).
 */
public class Folder {

	private String name;
	private String path;
	private int duration;
	private long size;
	private int mediaCount;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getMediaCount() {
		return mediaCount;
	}

	public void setMediaCount(int mediaCount) {
		this.mediaCount = mediaCount;
	}
}
