/*
 * Counts named events in a private SharedPreferences file held by a singleton. addEvent increments
 * a count per name, the value form counts "event=value" as its own name, and onceEvent writes 1
 * only for a name not yet stored.
 */
package com.lf.tools.datacollect;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 事件统计，只记在本机
 */
public class DataCollect {
	private static DataCollect mInstance;
	private SharedPreferences mPreferences;

	public static DataCollect getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DataCollect(context);
		}
		return mInstance;
	}

	private DataCollect(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences("data_collect", Context.MODE_PRIVATE);
	}

	/**
	 * 事件次数加一
	 */
	public void addEvent(Context context, String event) {
		// The first event writes 1, since getInt defaults to 0; the context argument is not used.
		mPreferences.edit().putInt(event, mPreferences.getInt(event, 0) + 1).apply();
	}

	public void addEvent(Context context, String event, String value) {
		addEvent(context, event + "=" + value);
	}

	/**
	 * 只记录第一次
	 */
	public void onceEvent(Context context, String event) {
		// Shares keys with addEvent, so a name already counted there is left as it is.
		if (!mPreferences.contains(event)) {
			mPreferences.edit().putInt(event, 1).apply();
		}
	}
}
