/*
 * Robolectric test that adds a DirectoryFragment subclass to an activity, loads directory 1 and
 * checks its children's titles. It then checks that the SubDirectory view in the first list row
 * loaded that child's own children. Each item holder adds a SubDirectory as its listener, which
 * starts a load for the shown directory when it is not yet loaded.
 */
package com.lf.directory.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader.EnumLoadingStatus;
import com.lf.directory.Directory;
import com.lf.directory.DirectoryLoader;
import com.lf.view.tools.SimpleFenYeAdapter;
import com.my.AppTestCase;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DirectoryTest extends AppTestCase {

	@Test
	public void listShowsTheRootsChildrenAndEachSubDirectoryLoadsItsOwn() throws Exception {
		Directories fragment = new Directories();
		Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment).commitNow();
		LoadParam root = new LoadParam().addParams("id", "1");
		fragment.goToLoad(root);
		// The load is asynchronous, so the test waits for LoadSuccess and idles before reading
		// data and rows.
		waitFor(() -> fragment.getLoader().getLoadingStatus(root) == EnumLoadingStatus.LoadSuccess);
		idle();
		assertEquals("[数组与指针, 函数, 结构体]", titles(fragment.getLoader().get(root)));

		// Row 0 shows the first child, so its SubDirectory's mParam carries that child's id.
		SubDirectory sub = fragment.getListView().getChildAt(0).findViewById(App.id("sub_directory"));
		waitFor(() -> sub.mLoader.getLoadingStatus(sub.mParam) == EnumLoadingStatus.LoadSuccess);
		assertEquals("[一维数组, 指针与数组]", titles(sub.mLoader.get(sub.mParam)));
	}

	private static String titles(List<Directory> directories) {
		// Joins titles in list order in List toString form, e.g. [a, b].
		return directories.stream().map(directory -> directory.title).collect(Collectors.toList()).toString();
	}

	/** 调用方的子目录控件：显示一个目录时加载它的子目录 */
	public static class SubDirectory extends View implements OnDirectoryChangeListener {
		DirectoryLoader mLoader = new DirectoryLoader(getContext());
		LoadParam mParam;

		public SubDirectory(Context context) {
			super(context);
		}

		@Override
		public void onChange(Directory object) {
			mParam = new LoadParam().addParams("id", object.id);
			// Only an unloaded parameter starts a load, so showing the same directory again reuses
			// its data.
			if (mLoader.getLoadingStatus(mParam) == EnumLoadingStatus.UnLoad) {
				mLoader.loadResource(mParam);
			}
		}
	}

	public static class Directories extends DirectoryFragment {
		private ListView mList;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// A bare ListView stands in for the layout, so getListView is overridden to return it.
			mList = new ListView(getContext());
			return mList;
		}

		@Override
		public ListView getListView() {
			return mList;
		}

		@Override
		public SimpleFenYeAdapter.ViewHolder<Directory> getViewHolder() {
			return new DirectoryViewHolder(App.layout("test_item_grid_entry"), Directory.class) {
				@Override
				public View initView() {
					// 调用方的条目布局里放一个 id 为 sub_directory 的子目录控件；这里在代码里加上
					ViewGroup view = (ViewGroup) super.initView();
					SubDirectory sub = new SubDirectory(getContext());
					sub.setId(App.id("sub_directory"));
					view.addView(sub);
					// Pointing the holder's listener at the sub view links each row to its own
					// SubDirectory.
					listener = sub;
					return view;
				}
			};
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	}
}
