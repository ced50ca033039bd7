package com.lf.directory;

public class Directory {
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 图片
	 */
	public String image;
	/**
	 * id，作为唯一标识
	 */
	public String id;
	/**
	 * 用于跳转
	 */
	public String queryString;
	/**
	 * 可用于获取自己设置的数据(扩展用)
	 */
	public String extra;
}
