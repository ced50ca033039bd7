/*
 * Welcome activity that, once a subclass calls setGoToClass, opens the named activity with the
 * given extras after two seconds and then finishes itself.
 */
package com.lf.view.tools.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 欢迎页，停留一会后跳到指定界面
 */
public class BaseWelcomeActivity extends Activity {
	private static final long DELAY = 2000;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param className 要打开的界面的类名
	 * @param extras 带给该界面的数据
	 */
	protected void setGoToClass(final String className, final Bundle extras) {
		// Runs on the main looper, so the activity starts from the UI thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClassName(BaseWelcomeActivity.this, className);
				intent.putExtras(extras);
				startActivity(intent);
				finish();
			}
		}, DELAY);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending jump, so leaving the screen early opens nothing.
		mHandler.removeCallbacksAndMessages(null);
	}
}
