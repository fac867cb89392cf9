/*
 * Plain holder for strings that are already formatted for display. getLocation returns the value
 * stored by setPath, so the location and the path are one and the same field; nothing here formats
 * or checks the values.
 */
package com.media.FullHdVideoPlayer.model;

/**
 * The already formatted details that the file properties dialog shows.
 */
public class MediaFile {

	private String name;
	private String path;
	private String duration;
	private String size;
	private String resolution;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
}
