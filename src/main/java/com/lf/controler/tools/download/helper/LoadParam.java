/*
 * Ordered set of request parameters that identifies one list. equals and hashCode go by the
 * parameter map alone, so two LoadParams with the same pairs select the same Page.
 */
package com.lf.controler.tools.download.helper;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个列表的请求参数；参数相同即为同一个列表
 */
public class LoadParam {
	private LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

	public LoadParam addParams(String name, String value) {
		// Parameters should all be added before the LoadParam is used as a map key, because adding
		// changes its hashCode.
		mParams.put(name, value);
		return this;
	}

	/**
	 * 加入 uri 的每个查询参数
	 */
	public LoadParam addParams(Uri uri) {
		if (uri != null) {
			for (String name : uri.getQueryParameterNames()) {
				mParams.put(name, uri.getQueryParameter(name));
			}
		}
		return this;
	}

	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public boolean equals(Object o) {
		// Map equality ignores order, so the same pairs added in a different order still match.
		return o instanceof LoadParam && mParams.equals(((LoadParam) o).mParams);
	}

	@Override
	public int hashCode() {
		return mParams.hashCode();
	}
}
