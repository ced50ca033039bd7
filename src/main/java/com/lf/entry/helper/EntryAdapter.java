/*
 * List adapter over a List of Entry that binds each row. Subclasses provide a new EntryItemView
 * and the ids of its title TextView and its image view. getView reuses convertView when given,
 * sets the entry for click handling, sets the title and loads the image through CircleImageView.
 * The list is read on every call, so changes show after notifyDataSetChanged.
 */
package com.lf.entry.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lf.entry.Entry;
import com.lf.view.tools.imagecache.CircleImageView;

import java.util.List;

/**
 * 入口列表的适配器，每一项是一个EntryItemView
 */
public abstract class EntryAdapter extends BaseAdapter {
	private Context mContext;
	private List<Entry> mEntries;

	public EntryAdapter(Context context, List<Entry> entries) {
		mContext = context;
		mEntries = entries;
	}

	public Context getContext() {
		return mContext;
	}

	protected abstract EntryItemView getView();

	/**
	 * 显示图片的ImageView的id
	 */
	protected abstract int getImageId();

	/**
	 * 显示标题的TextView的id
	 */
	protected abstract int getTextId();

	@Override
	public int getCount() {
		return mEntries.size();
	}

	@Override
	public Object getItem(int position) {
		return mEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because this adapter creates only EntryItemView rows.
		EntryItemView view = (EntryItemView) convertView;
		if (view == null) {
			view = getView();
		}
		Entry entry = mEntries.get(position);
		view.setEntry(entry);
		((TextView) view.findViewById(getTextId())).setText(entry.getTitle());
		ImageView image = (ImageView) view.findViewById(getImageId());
		// A CircleImageView takes the path itself; a plain ImageView goes through the static
		// showImage helper.
		if (image instanceof CircleImageView) {
			((CircleImageView) image).setImagePath(entry.getImage());
		} else {
			CircleImageView.showImage(image, entry.getImage());
		}
		return view;
	}
}
