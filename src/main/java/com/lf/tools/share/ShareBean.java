/*
 * Holds a link and text for sharing, set through setters.
 */
package com.lf.tools.share;

/**
 * 分享的链接和内容
 */
public class ShareBean {
	private String mUrl;
	private String mContent;

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setContent(String content) {
		mContent = content;
	}
}
