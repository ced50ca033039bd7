/*
 * Process-wide singleton that signs the user in against the user server, keeping the returned user
 * in memory and as JSON in the private preferences file user. Two loaders share one broadcast
 * action. Device login sends only the device id; code login sends phone, code and the current user
 * id and tags its broadcast with obtain=verfy. Each successful response's data object replaces the
 * cached user.
 */
package com.zw.zuji.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.Gson;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 用户登录：login() 按设备自动登录，verfy() 用短信验证码登录；结果广播 getAutoLoginAction()（自动登录只广播成功）
 */
public class UserManager {
	static final String HOST = "http://www.userserver.example";
	private static UserManager mInstance;
	private Context mContext;
	private User mUser;
	private UserLoader mLoginLoader;
	private UserLoader mVerfyLoader;

	public static UserManager getInstance(Context context) {
		if (mInstance == null) {
			// Keeps the application context, not the caller's, because the instance lives as long
			// as the process.
			mInstance = new UserManager(context.getApplicationContext());
		}
		return mInstance;
	}

	private UserManager(Context context) {
		mContext = context;
		// An empty stored string makes Gson return null, which is how getUser reports that nobody
		// has signed in.
		mUser = new Gson().fromJson(getPreferences().getString("user", ""), User.class);
		mLoginLoader = new UserLoader(context, "/user/login.json", null);
		// The last argument is the obtain tag; null marks the device login, which changes what
		// onLoadFinish broadcasts.
		mVerfyLoader = new UserLoader(context, "/user/verify.json", "verfy");
	}

	/**
	 * 未登录过时为 null
	 */
	public User getUser() {
		return mUser;
	}

	public String getAutoLoginAction() {
		return UserManager.class.getName() + ".auto_login";
	}

	/**
	 * 自动登录，服务器按设备给出用户
	 */
	public void login() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device", getDevice());
		mLoginLoader.loadWithParams(params);
	}

	/**
	 * 验证码登录，之后用户绑定该手机号
	 */
	public void verfy(String phone, String code) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("code", code);
		// An empty user_id is sent when nobody has signed in yet.
		params.put("user_id", mUser == null ? "" : mUser.getId());
		mVerfyLoader.loadWithParams(params);
	}

	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/**
	 * ANDROID_ID，没有时用一个保存在本机的随机 id
	 */
	private String getDevice() {
		String device = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (device == null || device.isEmpty()) {
			device = getPreferences().getString("device", "");
			// The random id is saved on first use, so later logins send the same value.
			if (device.isEmpty()) {
				device = UUID.randomUUID().toString();
				getPreferences().edit().putString("device", device).commit();
			}
		}
		return device;
	}

	private class UserLoader extends NetLoader {
		private String mPath;
		private String mObtain;

		public UserLoader(Context context, String path, String obtain) {
			super(context);
			mPath = path;
			mObtain = obtain;
		}

		@Override
		protected DownloadCheckTask initDownloadTask() {
			DownloadCheckTask task = new DownloadCheckTask();
			task.mIsSimple = true;
			task.mUrl = HOST + mPath;
			return task;
		}

		@Override
		public String parse(String response, Object... objects) throws Exception {
			// Only the data object is kept; a response without it throws out of parse before the
			// user is replaced.
			String user = new JSONObject(response).getJSONObject("data").toString();
			mUser = new Gson().fromJson(user, User.class);
			getPreferences().edit().putString("user", user).commit();
			return "";
		}

		@Override
		public String getAction() {
			return getAutoLoginAction();
		}

		@Override
		protected void onLoadFinish(boolean status, String message, Object... objects) {
			// Device login failures are not broadcast. Code login broadcasts both outcomes with
			// obtain set, so receivers can tell the two apart on the shared action.
			if (mObtain == null && !status) {
				return;
			}
			HashMap<String, String> extras = new HashMap<String, String>();
			if (mObtain != null) {
				extras.put("obtain", mObtain);
			}
			sendBroadCast(getContext(), status, message, extras);
		}
	}
}
