/*
 * Base for loaders that fetch a GET URL on a new thread and hand the body back to the main thread.
 * request builds the URL from initDownloadTask's fixed parameters followed by the call's own,
 * reads the reply, then finish calls the subclass's parse and onLoadFinish on the main looper with
 * the same objects. A successful parse records mSuccessTime, which loadWithParams checks against
 * mRefreshBean to skip requests while the last result is fresh. Results are announced as
 * broadcasts whose action is the class name.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.download.DownloadCheckTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网络加载：后台线程 GET，主线程解析并广播 getAction()，extra "baseloader_status" 为是否成功
 */
public abstract class NetLoader {
	public enum EnumLoadingStatus {
		UnLoad, Loading, LoadSuccess, LoadFail
	}

	private Context mContext;
	/**
	 * Server never counts as fresh, so by default every loadWithParams call sends a request.
	 */
	private NetRefreshBean mRefreshBean = new NetRefreshBean(NetEnumRefreshTime.Server);
	/**
	 * Zero until the first successful parse. It is one value for the whole loader, whatever
	 * parameters each request had.
	 */
	private long mSuccessTime;

	public NetLoader(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public String getAction() {
		return getClass().getName();
	}

	public void setRefreshTime(NetRefreshBean refreshBean) {
		mRefreshBean = refreshBean;
	}

	/**
	 * 请求的地址和固定参数；返回 null 时加载失败
	 */
	protected abstract DownloadCheckTask initDownloadTask();

	/**
	 * 在主线程解析返回内容，抛出异常即为加载失败
	 */
	public abstract String parse(String response, Object... objects) throws Exception;

	/**
	 * 有效期内已成功加载过则不再请求
	 */
	public void loadWithParams(Map<String, String> params, Object... objects) {
		// Under Time_Hour, one success also skips later calls with other parameters until the
		// window passes.
		if (!mRefreshBean.isFresh(mSuccessTime)) {
			request(params, objects);
		}
	}

	/**
	 * 发送一次 GET（先任务参数，再 params），结果交给 parse，再 onLoadFinish；objects 原样传给两者
	 */
	protected void request(Map<String, String> params, final Object... objects) {
		DownloadCheckTask task = initDownloadTask();
		// A null task gives a null URL, and the thread still posts, so finish sees a null response
		// and reports failure.
		final String url = task == null ? null : buildUrl(task, params);
		// Bound to the main looper, so finish runs on the main thread whichever thread called
		// request.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// get returns null for a non-200 reply or an IO error.
				final String response = url == null ? null : get(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish(response, objects);
					}
				});
			}
		}.start();
	}

	private void finish(String response, Object... objects) {
		// status stays false for a null response or a parse exception; message is then null or the
		// exception text.
		boolean status = false;
		String message = null;
		if (response != null) {
			try {
				message = parse(response, objects);
				status = true;
				// Only a successful parse counts for freshness; a failed one keeps the earlier
				// time.
				mSuccessTime = System.currentTimeMillis();
			} catch (Exception e) {
				message = e.toString();
			}
		}
		onLoadFinish(status, message, objects);
	}

	/**
	 * 加载结束（主线程），默认广播结果
	 */
	protected void onLoadFinish(boolean status, String message, Object... objects) {
		sendBroadCast(mContext, status, message, null);
	}

	/**
	 * 广播 getAction()，params 作为 extra 一并带上
	 */
	protected void sendBroadCast(Context context, boolean status, String message, Map<String, String> params) {
		Intent intent = new Intent(getAction());
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				intent.putExtra(param.getKey(), param.getValue());
			}
		}
		// Put after the params, so a param named baseloader_status or baseloader_message is
		// overwritten.
		intent.putExtra("baseloader_status", status);
		intent.putExtra("baseloader_message", message);
		context.sendBroadcast(intent);
	}

	private static String buildUrl(DownloadCheckTask task, Map<String, String> params) {
		// Task parameters come first. A call parameter with the same name replaces the value but
		// keeps the task parameter's position.
		LinkedHashMap<String, String> all = new LinkedHashMap<String, String>(task.getParams());
		if (params != null) {
			all.putAll(params);
		}
		StringBuilder url = new StringBuilder(task.mUrl);
		String separator = task.mUrl.endsWith("?") || task.mUrl.endsWith("&") ? ""
				: task.mUrl.contains("?") ? "&" : "?";
		try {
			for (Map.Entry<String, String> param : all.entrySet()) {
				url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
				separator = "&";
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support.
			throw new RuntimeException(e);
		}
		return url.toString();
	}

	/**
	 * 返回 200 时的内容，否则 null
	 */
	private static String get(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Allows 15 seconds each for connecting and for reading.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status other than 200, including 204, gives null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the reply declares.
			return out.toString("UTF-8");
		} catch (IOException e) {
			// Connect, read and timeout errors all give null, the same as a non-200 reply.
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
