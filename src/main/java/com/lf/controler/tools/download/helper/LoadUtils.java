/*
 * Adds the shared package name, version name and channel parameters to a request task. The channel
 * comes from the UMENG_CHANNEL meta-data and is an empty string when that is missing.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;

import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCheckTask;

public class LoadUtils {

	/**
	 * 公共参数：包名、版本、渠道
	 */
	public static void addUniversalParam(Context context, DownloadCheckTask task) {
		String channel = SoftwareData.getMetaData("UMENG_CHANNEL", context);
		task.addParams("package_name", context.getPackageName());
		task.addParams("version", SoftwareData.getAppliactionVersion(context));
		task.addParams("channel", channel == null ? "" : channel);
	}
}
