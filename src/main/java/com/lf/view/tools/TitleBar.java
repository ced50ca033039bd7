/*
 * Title bar view inflated from a named layout resource; its left button finishes the hosting
 * activity, and setTitle writes the title text.
 */
package com.lf.view.tools;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lf.app.App;

/**
 * 标题栏，左边按钮关闭所在的界面
 */
public class TitleBar extends FrameLayout implements View.OnClickListener {

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, App.layout("base_layout_titlebar"), this);
		findViewById(App.id("titlebar_btn_left")).setOnClickListener(this);
	}

	public void setTitle(String title) {
		((TextView) findViewById(App.id("titlebar_text_title"))).setText(title);
	}

	/**
	 * Requires the view's context to be the Activity itself, or the cast fails.
	 */
	@Override
	public void onClick(View v) {
		((Activity) getContext()).finish();
	}
}
