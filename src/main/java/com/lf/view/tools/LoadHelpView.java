/*
 * TextView that shows a loading, failed or no-data message for a numeric status and hides itself
 * for status 2.
 */
package com.lf.view.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lf.app.App;

/**
 * 加载状态提示
 */
public class LoadHelpView extends TextView {

	public LoadHelpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param status 0 加载中, 1 加载失败, 2 加载完成(隐藏), 3 没有数据
	 */
	public void setLoadingStatus(int status) {
		// Any status other than 2 makes it visible, and other values keep the previous text.
		setVisibility(status == 2 ? View.GONE : View.VISIBLE);
		switch (status) {
		case 0:
			setText(App.string("data_load_loading"));
			break;
		case 1:
			setText(App.string("data_load_fail"));
			break;
		case 3:
			setText(App.string("data_load_refresh"));
			break;
		}
	}
}
