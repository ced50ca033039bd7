/*
 * Paged fragment over `Directory` items that supports nested directories. A row holds a child view
 * that implements `OnDirectoryChangeListener`, and each row passes its item to that child. The
 * fragment's own `onChange` loads the child list keyed by the item's id.
 */
package com.lf.directory.ui;

import android.view.View;
import android.view.ViewGroup;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.directory.Directory;
import com.lf.directory.DirectoryLoader;
import com.lf.view.tools.SimpleFenYeFragment2;

/**
 * 简单的分页Fragment<br>
 */
public abstract class DirectoryFenYeFragment extends SimpleFenYeFragment2<Directory> implements OnDirectoryChangeListener{
	/**
	 * Created lazily with the application context on the first `getLoader` call.
	 */
	private DirectoryLoader mLoader;
	@Override
	public FenYeMapLoader2<Directory> getLoader() {
		if (mLoader == null) {
			mLoader = new DirectoryLoader(getContext().getApplicationContext());
		}
		return mLoader;
	}
	@Override
	public void onChange(Directory object) {
		LoadParam param = new LoadParam();
		param.addParams("id", object.id);
		// Starts loading only when the loader reports `UnLoad` for a param holding this id, so an
		// id already loading or loaded is not requested again.
		if (getLoader().getLoadingStatus(param) == NetLoader.EnumLoadingStatus.UnLoad) {
			goToLoad(param);
		}
	}
	
	
	public class DirectoryViewHolder extends SimpleViewHolder{
		OnDirectoryChangeListener listener;
		public DirectoryViewHolder(int layoutId, Class<Directory> tClass) {
			super(layoutId, tClass);
		}

		@Override
		public View initView() {
			ViewGroup view = (ViewGroup) super.initView();
			View subDirectory = view.findViewById(App.id("sub_directory"));
			try {
				// If the view is not a listener the `ClassCastException` is swallowed and
				// `listener` stays null; if `findViewById` found nothing, the cast yields null
				// too.
				listener = (OnDirectoryChangeListener) subDirectory;
			} catch (Exception e) {
			}
			return view;
		}
		/**
		 * Rows without a child listener simply skip forwarding the item.
		 */
		@Override
		public void initData(Directory t) {
			super.initData(t);
			if(listener != null)
			listener.onChange(t);
		}
	}
}
