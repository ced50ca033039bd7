/*
 * Data holder for one answer option with a tag and content.
 */
package com.my.test;

/**
 * 选项
 */
public class Answer {
	private String tag;
	private String content;

	public String getTag() {
		return tag;
	}
}
