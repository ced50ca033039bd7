/*
 * Network loader that asks the user server to send a verification code to a phone number. It
 * builds the URL from UserManager's HOST, and parse always returns an empty string, ignoring the
 * response.
 */
package com.zw.zuji.user;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;

import java.util.HashMap;

/**
 * 请求服务器给手机发送验证码
 */
public class VerficationLoader extends NetLoader {

	public VerficationLoader(Context context) {
		super(context);
	}

	public void getVerfication(String phone) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		loadWithParams(params);
	}

	@Override
	protected DownloadCheckTask initDownloadTask() {
		DownloadCheckTask task = new DownloadCheckTask();
		task.mIsSimple = true;
		task.mUrl = UserManager.HOST + "/user/code.json";
		return task;
	}

	@Override
	public String parse(String response, Object... objects) {
		return "";
	}
}
