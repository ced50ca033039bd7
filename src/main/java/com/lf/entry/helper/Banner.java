/*
 * ViewPager that shows one image page per Entry of the list whose id is its android:tag. The
 * constructor reads the tag, takes EntryManager's shared list for that id and starts a load. While
 * the view is attached, a receiver on EntryManager's action refreshes the adapter when a broadcast
 * names this id. The adapter holds the list size in mCount and recreates every page on each
 * notify.
 */
package com.lf.entry.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lf.app.App;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.view.tools.imagecache.CircleImageView;

import java.util.List;

/**
 * 横幅，一页显示一个入口，入口列表的id写在android:tag里
 */
public class Banner extends ViewPager {
	private String mListId;
	private List<Entry> mEntries;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts for other list ids are ignored.
			if (mListId.equals(intent.getStringExtra("id"))) {
				getAdapter().notifyDataSetChanged();
			}
		}
	};

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The View constructor has already applied android:tag from the attributes, so it can be
		// read here. A tag set later in code is not seen.
		mListId = (String) getTag();
		mEntries = EntryManager.getInstance(App.mContext).get(mListId);
		setAdapter(new BannerAdapter());
		// The load starts at construction, and its broadcast can arrive before the view is
		// attached.
		EntryManager.getInstance(App.mContext).load(mListId);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getContext().registerReceiver(mReceiver, new IntentFilter(EntryManager.getInstance(App.mContext).getAction()));
		// Picks up entries that arrived while no receiver was registered.
		getAdapter().notifyDataSetChanged();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration in onAttachedToWindow; each attach registers again.
		getContext().unregisterReceiver(mReceiver);
	}

	private class BannerAdapter extends PagerAdapter {
		/**
		 * 列表在原处更新，ViewPager要求数量只在通知后改变
		 */
		private int mCount = mEntries.size();

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public void notifyDataSetChanged() {
			// mCount is read only here, so list changes take effect only after a notify.
			mCount = mEntries.size();
			super.notifyDataSetChanged();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Entry entry = mEntries.get(position);
			// Each page is an EntryItemView so a tap opens the entry's uri; the ImageView fills it
			// with a center crop.
			EntryItemView item = new EntryItemView(getContext(), null);
			item.setEntry(entry);
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			item.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			CircleImageView.showImage(image, entry.getImage());
			container.addView(item);
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager destroy and recreate every page on notify, so changed
			// entries show their new images.
			return POSITION_NONE;
		}
	}
}
