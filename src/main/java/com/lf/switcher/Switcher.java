/*
 * Singleton whose switch always reads true; getInstance does not use its context.
 */
package com.lf.switcher;

import android.content.Context;

/**
 * 付费内容开关，默认打开
 */
public class Switcher {
	private static Switcher mInstance;

	public static Switcher getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Switcher();
		}
		return mInstance;
	}

	public boolean getSwitcher() {
		return true;
	}
}
