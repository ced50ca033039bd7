package com.lf.entry;

/**
 * 入口：标题、图片和点击打开的 uri
 */
public class Entry {
	private String title;
	private String image;
	private String uri;

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getUri() {
		return uri;
	}
}
