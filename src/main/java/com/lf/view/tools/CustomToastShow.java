/*
 * Keeps the last Toast in a static field and cancels it before showing a new one, so each text
 * replaces the previous one instead of queueing.
 */
package com.lf.view.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * 同一时间只显示一个Toast
 */
public class CustomToastShow {
	private static Toast mToast;

	public static void showToast(Context context, String text, int duration) {
		cancel();
		mToast = Toast.makeText(context, text, duration);
		mToast.show();
	}

	public static void cancel() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}
}
