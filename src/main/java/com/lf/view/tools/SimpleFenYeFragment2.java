/*
 * Fragment that shows one pageable data set from a FenYeMapLoader2 in a pull-to-refresh list,
 * through a SimpleFenYeAdapter built over the loader's list for the current LoadParam. goToLoad
 * must run after the view exists. It swaps the shown parameter, builds a new adapter and starts
 * the first load when there is no data. Each load ends in a broadcast for the loader's action,
 * which the receiver registered in onCreate turns into footer states and list refreshes.
 */
package com.lf.view.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;

import java.util.ArrayList;

/**
 * 简单的分页Fragment，下拉刷新，滑到底加载更多<br>
 */
public abstract class SimpleFenYeFragment2<T> extends Fragment implements FenYeAdapter.OnLoadListener,
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ListView mListView;
	private MySimpleFenYeAdapter mAdapter;
	private LoadParam mLoadParam;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored until goToLoad has set a parameter; a missing
			// baseloader_status extra counts as failure.
			if (intent.getAction().equals(getLoader().getAction()) && mLoadParam != null) {
				boolean status = intent.getBooleanExtra("baseloader_status", false);
				mSwipeRefreshLayout.setRefreshing(false);
				// State 2 is set before notifying, and notifyDataSetChanged resets only state 1,
				// so the footer stops requesting pages. A failure then overrides it with 3, so the
				// footer offers a retry.
				if (getLoader().isReachBottom(mLoadParam)) {
					mAdapter.setLoadType(2);
				}
				if (status) {
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.setLoadType(3);
				}
			}
		}
	};

	public abstract FenYeMapLoader2<T> getLoader();

	public abstract SimpleFenYeAdapter.ViewHolder<T> getViewHolder();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getLoader().getAction());
		// getLoader must already return a working loader during onCreate; the receiver stays
		// registered until onDestroy.
		getContext().registerReceiver(mReceiver, intentFilter);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(App.layout("base_layout_simple_fenye"), container, false);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(App.id("simple_fenye_swipe"));
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mListView = (ListView) view.findViewById(App.id("simple_fenye_list"));
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getContext().unregisterReceiver(mReceiver);
		if (mLoadParam != null) {
			// Pairs with the show call made in goToLoad for the same parameter.
			getLoader().hide(mLoadParam);
		}
		if (mAdapter != null) {
			mAdapter.release();
			mAdapter = null;
		}
	}

	/**
	 * 显示该参数的数据，还没有数据时开始加载
	 */
	public void goToLoad(LoadParam params) {
		if (mLoadParam != null) {
			// The previous parameter is hidden before the new one is shown, keeping show and hide
			// paired.
			getLoader().hide(mLoadParam);
		}
		mLoadParam = params;
		// Each call builds a fresh adapter, so the footer state starts at 0 for the new parameter.
		mAdapter = new MySimpleFenYeAdapter(getContext(), getLoader().show(mLoadParam));
		mAdapter.setOnLoadListener(this);
		mAdapter.setOnItemClickListener(this);
		// 还没有数据时开始加载，结果经广播通知列表
		if (getLoader().get(mLoadParam).isEmpty()) {
			onLoad();
		} else if (getLoader().isReachBottom(mLoadParam)) {
			// Data that is already complete gets state 2, so the first footer render does not
			// request another page.
			mAdapter.setLoadType(2);
		}
		// Attached after the state is set, so the first footer render sees 1 or 2, not 0, when a
		// load has started or nothing remains.
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onLoad() {
		// State 1 is set before loading, so footer renders during the request fire no second load.
		mAdapter.setLoadType(1);
		getLoader().loadResource(mLoadParam);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		getLoader().refreshResource(mLoadParam);
		// After the loader refresh, notify shows the list as the loader left it, and state 1 then
		// blocks footer loads until the result broadcast resets it.
		mAdapter.notifyDataSetChanged();
		mAdapter.setLoadType(1);
	}

	public ListView getListView() {
		return mListView;
	}

	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return mSwipeRefreshLayout;
	}

	public MySimpleFenYeAdapter getAdapter() {
		return mAdapter;
	}

	public class MySimpleFenYeAdapter extends SimpleFenYeAdapter<T> {

		public MySimpleFenYeAdapter(Context context, ArrayList<T> objects) {
			super(context, objects);
		}

		@Override
		public SimpleFenYeAdapter.ViewHolder<T> getViewHolder() {
			// Each cell gets a new holder from the fragment's getViewHolder.
			return SimpleFenYeFragment2.this.getViewHolder();
		}
	}

	/**
	 * 用Bean2View显示一项
	 */
	public class SimpleViewHolder extends SimpleFenYeAdapter.ViewHolder<T> {
		/**
		 * Views gathered by Bean2View from this holder's own layout, so initView must run before
		 * initData.
		 */
		private ArrayList<View> mHolderViews;
		private int mLayoutId;
		private Class<T> mClass;

		public SimpleViewHolder(int layoutId, Class<T> tClass) {
			mLayoutId = layoutId;
			mClass = tClass;
		}

		@Override
		public View initView() {
			View convertView = View.inflate(getContext(), mLayoutId, null);
			mHolderViews = Bean2View.holdViews(mClass, (ViewGroup) convertView);
			return convertView;
		}

		@Override
		public void initData(T t) {
			Bean2View.showViews(getContext(), t, mHolderViews);
		}
	}
}
