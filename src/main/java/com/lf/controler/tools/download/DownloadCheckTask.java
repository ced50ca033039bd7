/*
 * Holds a request's base URL, a flag and fixed query parameters kept in insertion order; adding a
 * name again replaces its value.
 */
package com.lf.controler.tools.download;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次请求的地址和固定参数
 */
public class DownloadCheckTask {
	public String mUrl;
	public boolean mIsSimple;
	private LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

	public void addParams(String name, String value) {
		mParams.put(name, value);
	}

	public Map<String, String> getParams() {
		return mParams;
	}
}
