/*
 * Wraps a JSONObject so callers read values with defaults instead of catching JSONException, since
 * the opt methods return a default for a missing key.
 */
package com.lf.controler.tools;

import org.json.JSONObject;

/**
 * 读取 JSONObject，缺少的键给默认值
 */
public class JSONObjectTool {
	private JSONObject mJson;

	public JSONObjectTool(JSONObject json) {
		mJson = json;
	}

	public boolean getBoolean(String name) {
		return mJson.optBoolean(name);
	}

	/**
	 * 缺少时为 null
	 */
	public Double getDouble(String name) {
		// isNull is true both for a missing key and for an explicit JSON null, so either gives
		// null rather than NaN.
		return mJson.isNull(name) ? null : Double.valueOf(mJson.optDouble(name));
	}

	public int getInt(String name, int defaultValue) {
		return mJson.optInt(name, defaultValue);
	}

	public String getString(String name, String defaultValue) {
		return mJson.optString(name, defaultValue);
	}
}
