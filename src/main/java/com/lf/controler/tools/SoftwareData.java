/*
 * Reads the app's own manifest data through PackageManager: a named application meta-data value as
 * a string, and the version name. A failed lookup gives null or an empty string instead of an
 * exception.
 */
package com.lf.controler.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class SoftwareData {

	/**
	 * application 的 meta-data，没有时为 null
	 */
	@SuppressWarnings("deprecation")
	public static String getMetaData(String name, Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data. Values that are not
			// strings, such as numbers, are turned into text by toString.
			Object value = info.metaData == null ? null : info.metaData.get(name);
			if (value != null) {
				return value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	/**
	 * 版本名
	 */
	public static String getAppliactionVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
