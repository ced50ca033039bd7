/*
 * Fetches a JSON configuration from the server and copies it into static fields that the rest of
 * the app reads: whether content is free, the fee, the free-item limit, the pay channel order, and
 * the free version and channel lists. load() sets an hourly refresh and starts the request to the
 * URL built in initDownloadTask(). parse() takes the response text and fills the fields. isFree()
 * combines those fields with the installed version, the channel from the manifest metadata and a
 * remote switch.
 */
package com.my.test;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lf.app.App;
import com.lf.controler.tools.JSONObjectTool;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.switcher.Switcher;
import com.lf.tools.share.ShareBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Config extends NetLoader {
	public static boolean mIsFree = false;
	/**
	 * 付费价格
	 */
	public static float mFee = 9.f;
	public static String mFreeVersion = "";
	public static String mFreeChannel = "";
	/**
	 * 免费的最大数量
	 */
	public static int mMaxFreeCount = 5;
	/**
	 * 付费题库支付渠道顺序
	 */
	public static ArrayList<Integer> mPayOrder = new ArrayList<Integer>();
	/**
	 * 分享信息
	 */
	public static ShareBean mShareBean;
	static {
		// These are the defaults until parse() succeeds, at which point they are replaced by the
		// server's order.
		mPayOrder.add(1);
		mPayOrder.add(2);
		mPayOrder.add(3);
		mShareBean = new ShareBean();
		mShareBean.setUrl(App.string("share_url"));
		mShareBean.setContent(App.string("share_text"));
	}

	public Config(Context context) {
		super(context);
	}

	/**
	 * 加载配置,每小时刷新一次
	 */
	public void load() {
		// Time_Hour with a time value of 1 gives the one-hour refresh period.
		NetRefreshBean mRefreshBean = new NetRefreshBean(NetEnumRefreshTime.Time_Hour);
		mRefreshBean.setTimeValue(1);
		setRefreshTime(mRefreshBean);
		loadWithParams(new HashMap<String, String>());
	}

	@Override
	public String parse(String responseGet, Object... params) {
		try {
			// Every value is read from the nested "config" object. If it is missing, the catch
			// returns the exception text instead of "OK". Fields set before a failure keep their
			// new values.
			JSONObject configJson = new JSONObject(responseGet).getJSONObject("config");
			JSONObjectTool objectTool = new JSONObjectTool(configJson);
			mIsFree = objectTool.getBoolean("isFree");
			mFee = objectTool.getDouble("fee").floatValue();
			mMaxFreeCount = objectTool.getInt("max_free_count", 5);
			// A missing pay_order falls back to "1,2,3". For example, "2,1" becomes the list [2,
			// 1], and any non-numeric entry makes parseInt throw.
			String[] split = objectTool.getString("pay_order", "1,2,3").split(",");
			mPayOrder.clear();
			for (String order : split) {
				mPayOrder.add(Integer.parseInt(order));
			}
			mFreeVersion = objectTool.getString("free_version", "");
			mFreeChannel = objectTool.getString("free_channel", "");
		} catch (Exception e) {
			// If a failure came after the clear above and left the list empty, the default order
			// 1, 2, 3 is restored so the pay order is not left empty.
			if (mPayOrder.size() == 0) {
				mPayOrder.add(1);
				mPayOrder.add(2);
				mPayOrder.add(3);
			}
			return e.toString();
		}
		return "OK";
	}

	@Override
	public DownloadCheckTask initDownloadTask() {
		DownloadCheckTask task = new DownloadCheckTask();
		task.mIsSimple = true;
		task.mUrl = Consts.HOST + "/AppConfig/test/config";
		return task;
	}

	public static boolean isFree(Context context) {
		// Starts as free, so any exception below leaves the result free. Examples are missing
		// metadata or a null channel passed to contains().
		boolean result = true;
		try {
			String version = SoftwareData.getAppliactionVersion(context);
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// The checks below use contains(), so the channel and version only have to appear
			// somewhere inside the configured free strings. Failing that, free content or a
			// switched-off remote switch still makes the result free.
			String channel = applicationInfo.metaData.getString("UMENG_CHANNEL");
			/**
			 * 逻辑：
			 * 如果channel为免费渠道并且版本为免费版本则免费;或者设置免费也免费;
			 * 否则,由开关来控制:如果关闭,则免费
			 */
			if ((mFreeChannel.contains(channel) && mFreeVersion.contains(version)) || mIsFree
					|| !Switcher.getInstance(App.mContext).getSwitcher()) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
		}
		return result;
	}
}
