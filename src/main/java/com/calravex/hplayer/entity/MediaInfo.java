package com.calravex.hplayer.entity;

/**
 * One video of the list: file name, full path, size in bytes and the path of its thumbnail
 * image (null when it has none).
 */
public class MediaInfo {

	private String name;
	private String path;
	private long size;
	private String thumbnailPath;

	public MediaInfo(String name, String path, long size, String thumbnailPath) {
		this.name = name;
		this.path = path;
		this.size = size;
		this.thumbnailPath = thumbnailPath;
	}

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

	/**
	 * Size in bytes, as File.length reported it when the list was built.
	 */
	public long getSize() {
		return size;
	}

	/**
	 * Null when no first frame could be cut from the video, so callers have to check before
	 * loading it.
	 */
	public String getThumbnailPath() {
		return thumbnailPath;
	}
}
