/*
 * Parses a key=value&key=value string into a map with double quotes removed from values. Pairs
 * with no '=' or an empty key are skipped, and a repeated key keeps its last value.
 */
package com.lf.alipay.tools;

import java.util.HashMap;
import java.util.Map;

public class Util {

	public static Map<String, String> getStringParams(String content) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : content.split("&")) {
			int index = pair.indexOf("=");
			if (index > 0) {
				params.put(pair.substring(0, index), pair.substring(index + 1).replace("\"", ""));
			}
		}
		return params;
	}
}
