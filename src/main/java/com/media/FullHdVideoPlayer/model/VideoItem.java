/*
 * Plain data for one media file. loadSongs fills it from a media store row and adds the folder and
 * position fields, while the screens read and update the title, path and saved position. getKey
 * and getValue pair the path with the last playback position.
 */
package com.media.FullHdVideoPlayer.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One video or song from the media store. It travels in intents, so it is Serializable; the album
 * art is a cache and is not carried along.
 */
public class VideoItem implements Serializable {

	private int id;
	private long size;
	private int duration;
	private String displayName;
	private String path;
	private String folderPath;
	private String fileName;
	private String artist;
	private String album;
	/**
	 * Being transient, the bitmap is null on the receiving side of an intent and has to be loaded
	 * again there.
	 */
	private transient Bitmap albumArt;
	/**
	 * Measured in the same unit as duration; a saved 31250 against a duration of 125000 shows as
	 * 25% in the video list.
	 */
	private int lastPosition;
	/**
	 * Index into the launcher's folder lists, set during loading; it is correct only while those
	 * lists are unchanged.
	 */
	private int folderIndex;
	/**
	 * Index of this item within its folder's song list, 0 for the first song.
	 */
	private int positionInFolder;

	public void setId(int id) {
		this.id = id;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * The title shown in lists and players is the display name, so a rename shows at once.
	 */
	public String getTitle() {
		return displayName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public Bitmap getAlbumArt() {
		return albumArt;
	}

	public void setAlbumArt(Bitmap albumArt) {
		this.albumArt = albumArt;
	}

	public int getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}

	public int getFolderIndex() {
		return folderIndex;
	}

	public void setFolderIndex(int folderIndex) {
		this.folderIndex = folderIndex;
	}

	public int getPositionInFolder() {
		return positionInFolder;
	}

	public void setPositionInFolder(int positionInFolder) {
		this.positionInFolder = positionInFolder;
	}

	/**
	 * The saved playback position is stored under the file's path.
	 */
	public String getKey() {
		// The key follows the path, so after setPath the item is stored and looked up under a
		// different key.
		return path;
	}

	public int getValue() {
		return lastPosition;
	}
}
