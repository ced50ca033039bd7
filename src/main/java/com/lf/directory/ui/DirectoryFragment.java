/*
 * Shows one level of `Directory` items in a `ListView` supplied by the subclass. `goToLoad` picks
 * the list to show by a `LoadParam` and builds a fresh adapter over the loader's data for it. When
 * the adapter asks for more, `onLoad` requests the next page. The loader's broadcast then updates
 * the adapter's state or refreshes the list. The receiver is registered in `onActivityCreated` and
 * removed in `onDestroy`, where the current param and adapter are also released. The subclass
 * supplies the `ListView` and the row holder.
 */
package com.lf.directory.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.directory.Directory;
import com.lf.directory.DirectoryLoader;
import com.lf.view.tools.Bean2View;
import com.lf.view.tools.FenYeAdapter;
import com.lf.view.tools.SimpleFenYeAdapter;

import java.util.ArrayList;

/**
 * 简单的分页Fragment<br>
 */
public abstract class DirectoryFragment extends Fragment implements OnDirectoryChangeListener, FenYeAdapter.OnLoadListener, AdapterView.OnItemClickListener{ 

	private DirectoryLoader mLoader;
	private MySimpleFenYeAdapter mAdapter;

	/**
	 * The param currently shown; set only by `goToLoad` and used by the receiver, `onLoad` and
	 * `onDestroy`.
	 */
	private LoadParam mLoadParam;
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts for other actions are ignored, as is any broadcast that arrives before
			// `goToLoad` sets a param.
			if (action.equals(DirectoryFragment.this.getLoader().getAction())) {
				if (DirectoryFragment.this.mLoadParam != null) {
					boolean status = intent.getBooleanExtra("baseloader_status", false);
					// Both checks can apply to one broadcast. If the bottom is reached and the
					// load failed, `setLoadType(3)` runs last and wins; on success the list is
					// refreshed and a bottom state of 2 stays.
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
		}
	};

	public abstract SimpleFenYeAdapter.ViewHolder<Directory> getViewHolder();

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getLoader().getAction());
		// Registration here is paired with `unregisterReceiver` in `onDestroy`; calling
		// `onActivityCreated` twice without a destroy in between would register the receiver
		// twice.
		getContext().registerReceiver(mReceiver, intentFilter);
	}
	
	public abstract ListView getListView();

	@Override
	public void onDestroy() {
		super.onDestroy();
		getContext().unregisterReceiver(mReceiver);
		if (mLoadParam != null) {
			getLoader().release(mLoadParam);
		}
		if (mAdapter != null) {
			mAdapter.release();
			mAdapter = null;
		}
	}
	
	/**
	 * A row's child list calls this with its item, and it loads that item's id only while the
	 * loader still reports `UnLoad` for it.
	 */
	@Override
	public void onChange(Directory object) {
		LoadParam param = new LoadParam();
		param.addParams("id", object.id);
		if (getLoader().getLoadingStatus(param) == NetLoader.EnumLoadingStatus.UnLoad) {
			goToLoad(param);
		}
	}

	public FenYeMapLoader2<Directory> getLoader() {
		if (mLoader == null) {
			mLoader = new DirectoryLoader(getContext().getApplicationContext());
		}
		return mLoader;
	}

	/**
	 * Releases the previous param's data in the loader before switching, then binds a new adapter
	 * over the loader's list for the new param.
	 */
	public void goToLoad(LoadParam params) {
		if (mLoadParam != null) {
			getLoader().release(mLoadParam);
		}
		mLoadParam = params;
		mAdapter = new MySimpleFenYeAdapter(getContext(), getLoader().get(mLoadParam));
		mAdapter.setColumnCount(getColumnCount());
		mAdapter.setOnLoadListener(this);
		getListView().setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(this);
	}

	/**
	 * 一行有几项数据
	 */
	public int getColumnCount() {
		return 1;
	}

	public class MySimpleFenYeAdapter extends SimpleFenYeAdapter<Directory>{

		public MySimpleFenYeAdapter(Context context, ArrayList<Directory> objects) {
			super(context, objects);
		}

		@Override
		public SimpleFenYeAdapter.ViewHolder<Directory> getViewHolder() {
			return DirectoryFragment.this.getViewHolder();
		}
	}

	public MySimpleFenYeAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Relies on `goToLoad` having run first, since it uses `mAdapter` and `mLoadParam`. It marks
	 * the adapter as loading before asking the loader for the next page.
	 */
	@Override
	public void onLoad() {
		mAdapter.setLoadType(1);
		getLoader().loadResource(mLoadParam);
	}
	
	/**
	 * Inflates the given layout and lets `Bean2View` bind the `Directory` fields to the held
	 * views. It also forwards each item to a child view with the sub_directory id when that view
	 * implements the listener.
	 */
	public class DirectoryViewHolder extends SimpleFenYeAdapter.ViewHolder<Directory>{
		ArrayList<View> mHolderViews;
		OnDirectoryChangeListener listener;

		private int mLayoutId;
		private Class<Directory> mClass;

		public DirectoryViewHolder(int layoutId, Class<Directory> tClass) {
			mLayoutId = layoutId;
			mClass = tClass;
		}

		@Override
		public View initView() {
			View convertView = View.inflate(DirectoryFragment.this.getContext(), mLayoutId, null);
			mHolderViews = Bean2View.holdViews(mClass, (ViewGroup) convertView);
			
			ViewGroup view = (ViewGroup) convertView;
			View subDirectory = view.findViewById(App.id("sub_directory"));
			try {
				// A failed cast is swallowed and leaves `listener` null; a missing view also gives
				// null.
				listener = (OnDirectoryChangeListener) subDirectory;
			} catch (Exception e) {
			}
			return convertView;
		}

		@Override
		public void initData(Directory t) {
			Bean2View.showViews(DirectoryFragment.this.getContext(), t, mHolderViews);
			if(listener != null)
			listener.onChange(t);
		}
	}
}
