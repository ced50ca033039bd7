/*
 * Paging adapter over a list of items whose views come from a ViewHolder, with several items per
 * row allowed. The caller's list is kept as mSource and copied into mObjects on each notify, so
 * counts and bindings change only after notification. With one column the AdapterView's item
 * clicks are used; with more, each cell gets its own click listener. Both paths report the item
 * index, not the row. A Cell tag on each item view links its holder to its current item index.
 */
package com.lf.view.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 分页适配器，每一项的界面由ViewHolder生成，一行可以放多项
 */
public abstract class SimpleFenYeAdapter<T> extends FenYeAdapter implements AdapterView.OnItemClickListener {
	/**
	 * 加载器的列表，在原处更新
	 */
	private ArrayList<T> mSource;
	/**
	 * 列表显示的副本，通知时才更新：列表要求数量只在通知后改变
	 */
	private ArrayList<T> mObjects;
	private int mColumnCount = 1;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private AdapterView<?> mParent;

	public SimpleFenYeAdapter(Context context, ArrayList<T> objects) {
		super(context);
		mSource = objects;
		// Snapshot taken at construction; changes to the source list stay unseen until
		// notifyDataSetChanged.
		mObjects = new ArrayList<T>(objects);
	}

	@Override
	public void notifyDataSetChanged() {
		// The copy is refreshed before the parent resets a pending load, so the new count is in
		// place when the list asks again.
		mObjects = new ArrayList<T>(mSource);
		super.notifyDataSetChanged();
	}

	public abstract ViewHolder<T> getViewHolder();

	/**
	 * 一行显示几项
	 */
	public void setColumnCount(int columnCount) {
		mColumnCount = columnCount;
	}

	/**
	 * 点击的位置是数据的位置
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void release() {
		mOnItemClickListener = null;
		setOnLoadListener(null);
	}

	@Override
	public Object getItem(int position) {
		return position < mObjects.size() ? mObjects.get(position) : null;
	}

	@Override
	protected int getDataRowCount() {
		// Ceiling division, expecting a column count of at least 1: 7 items in 3 columns give
		// (7+2)/3 = 3 rows, and 0 items give 0 rows.
		return (mObjects.size() + mColumnCount - 1) / mColumnCount;
	}

	@Override
	protected View getDataRowView(int row, View convertView, ViewGroup parent) {
		if (mColumnCount == 1) {
			// Registers for item clicks once per parent, so a new parent list gets the listener
			// when it first asks for a row.
			if (mParent != parent) {
				mParent = (AdapterView<?>) parent;
				mParent.setOnItemClickListener(this);
			}
			if (convertView == null) {
				convertView = createCell();
			}
			bindCell(convertView, row);
			return convertView;
		}
		LinearLayout rowView = (LinearLayout) convertView;
		if (rowView == null) {
			rowView = new LinearLayout(getContext());
			rowView.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < mColumnCount; i++) {
				View cell = createCell();
				cell.setOnClickListener(this);
				rowView.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		// Recorded so that click reports carry the list as their parent.
		mParent = (AdapterView<?>) parent;
		for (int i = 0; i < mColumnCount; i++) {
			View cell = rowView.getChildAt(i);
			// Item index of this cell, e.g. row 2 in 3 columns gives 6, 7, 8. Cells past the last
			// item are INVISIBLE rather than GONE, so the other cells keep their equal widths.
			int position = row * mColumnCount + i;
			if (position < mObjects.size()) {
				cell.setVisibility(View.VISIBLE);
				bindCell(cell, position);
			} else {
				cell.setVisibility(View.INVISIBLE);
			}
		}
		return rowView;
	}

	private View createCell() {
		Cell<T> cell = new Cell<T>();
		cell.mHolder = getViewHolder();
		View view = cell.mHolder.initView();
		view.setTag(cell);
		return view;
	}

	@SuppressWarnings("unchecked")
	private void bindCell(View view, int position) {
		Cell<T> cell = (Cell<T>) view.getTag();
		cell.mPosition = position;
		cell.mHolder.initData(mObjects.get(position));
	}

	/**
	 * 一行多项时点击的是某一项
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof Cell) {
			// Cell views report their stored item index; any other view, such as the footer, goes
			// to the retry handling.
			onDataClick(v, ((Cell<T>) v.getTag()).mPosition);
		} else {
			super.onClick(v);
		}
	}

	/**
	 * 一行一项时点击的是列表的行，要去掉列表头
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent instanceof ListView) {
			// ListView positions count header views first, so these are subtracted; positions
			// outside the data, such as the footer, are ignored.
			position -= ((ListView) parent).getHeaderViewsCount();
		}
		if (position >= 0 && position < mObjects.size()) {
			onDataClick(view, position);
		}
	}

	private void onDataClick(View view, int position) {
		if (mOnItemClickListener != null) {
			// The item index is passed as both position and id.
			mOnItemClickListener.onItemClick(mParent, view, position, position);
		}
	}

	private static class Cell<T> {
		ViewHolder<T> mHolder;
		int mPosition;
	}

	public static abstract class ViewHolder<T> {
		public abstract View initView();

		public abstract void initData(T t);
	}
}
