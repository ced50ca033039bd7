/*
 * Wraps a subclass's data rows in a list adapter that always adds one footer row, which both
 * requests and shows paging loads. Rendering the footer while the state is 0 calls the listener's
 * onLoad. setLoadType records loading, finished or failed, and notifyDataSetChanged moves a
 * pending load (1) back to 0 so the next footer render can load again. A click on the footer
 * retries only after a failure (3).
 */
package com.lf.view.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lf.app.App;

/**
 * 分页列表的适配器，最后一行是加载更多
 */
public abstract class FenYeAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Footer texts for states 2 and 3; being static, they are shared by every instance of every
	 * subclass.
	 */
	public static String mLoadOverText;
	public static String mLoadLoadFailedText;

	private static final int TYPE_DATA = 0;
	private static final int TYPE_LOAD = 1;

	private Context mContext;
	/**
	 * The single footer view, created on the first footer render and then reused; while it is
	 * null, setLoadType only stores the state.
	 */
	private TextView mLoadView;
	/**
	 * 0 可以加载, 1 加载中, 2 已全部加载, 3 加载失败
	 */
	private int mLoadType;
	private OnLoadListener mOnLoadListener;

	public FenYeAdapter(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * 数据的行数，不含加载更多那一行
	 */
	protected abstract int getDataRowCount();

	protected abstract View getDataRowView(int row, View convertView, ViewGroup parent);

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	/**
	 * @param loadType 1 加载中, 2 已全部加载, 3 加载失败
	 */
	public void setLoadType(int loadType) {
		mLoadType = loadType;
		if (mLoadView != null) {
			showLoadType();
		}
	}

	/**
	 * 数据变了说明正在进行的加载已经结束
	 */
	@Override
	public void notifyDataSetChanged() {
		// Only a pending load is cleared; states 2 and 3 survive a data change.
		if (mLoadType == 1) {
			mLoadType = 0;
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra position for the footer, so 0 data rows still give a count of 1 and the footer
		// alone is shown.
		return getDataRowCount() + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions below the row count are data and the last is the footer, e.g. 3 rows give
		// types 0, 0, 0, 1.
		return position < getDataRowCount() ? TYPE_DATA : TYPE_LOAD;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < getDataRowCount()) {
			return getDataRowView(position, convertView, parent);
		}
		if (mLoadView == null) {
			int padding = UnitConvert.DpToPx(mContext, 12);
			mLoadView = new TextView(mContext);
			mLoadView.setGravity(Gravity.CENTER);
			mLoadView.setPadding(padding, padding, padding, padding);
			mLoadView.setOnClickListener(this);
		}
		// Only state 0 fires onLoad, so repeated footer renders while loading, finished or failed
		// request nothing; SimpleFenYeFragment2.onLoad sets state 1 straight away.
		if (mLoadType == 0 && mOnLoadListener != null) {
			mOnLoadListener.onLoad();
		}
		showLoadType();
		return mLoadView;
	}

	private void showLoadType() {
		if (mLoadType == 2) {
			mLoadView.setText(mLoadOverText);
		} else if (mLoadType == 3) {
			mLoadView.setText(mLoadLoadFailedText);
		} else {
			// States 0 and 1 both show the loading text.
			mLoadView.setText(App.string("data_load_loading"));
		}
	}

	/**
	 * 加载失败时点击重试
	 */
	@Override
	public void onClick(View v) {
		if (mLoadType == 3 && mOnLoadListener != null) {
			mOnLoadListener.onLoad();
		}
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
