/*
 * LinearLayout that is its own click listener and, when clicked, starts an ACTION_VIEW intent for
 * its Entry's uri with the entry's title as the "title" extra.
 */
package com.lf.entry.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lf.entry.Entry;

/**
 * 显示一个入口的控件，点击打开入口的uri
 */
public class EntryItemView extends LinearLayout implements View.OnClickListener {
	private Entry mEntry;

	public EntryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setEntry(Entry entry) {
		mEntry = entry;
	}

	@Override
	public void onClick(View v) {
		// setEntry must be called before the first click, since mEntry is read here.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mEntry.getUri()));
		intent.putExtra("title", mEntry.getTitle());
		getContext().startActivity(intent);
	}
}
