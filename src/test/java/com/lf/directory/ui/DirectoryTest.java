package com.lf.directory.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader.EnumLoadingStatus;
import com.lf.directory.Directory;
import com.lf.view.tools.FenYeAdapter;
import com.lf.view.tools.SimpleFenYeAdapter;
import com.my.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DirectoryTest extends AppTestCase {

	@Test
	public void listShowsTheLoaderListAndOnChangeLoadsThatId() throws Exception {
		FenYeAdapter.mLoadLoadFailedText = "load failed";
		Directories fragment = new Directories();
		Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment).commitNow();
		LoadParam root = new LoadParam().addParams("id", "root");
		Directory sub = new Directory();
		sub.id = "sub";
		fragment.getLoader().get(root).add(sub);
		fragment.goToLoad(root);
		idle();
		assertEquals(2, fragment.getListView().getChildCount());
		assertSame(sub, fragment.getListView().getItemAtPosition(0));

		fragment.onChange(sub);
		LoadParam subParam = new LoadParam().addParams("id", "sub");
		waitFor(() -> fragment.getLoader().getLoadingStatus(subParam) == EnumLoadingStatus.LoadFail);
		idle();
		assertEquals(1, fragment.getListView().getCount());
		assertEquals("load failed", ((TextView) fragment.getListView().getChildAt(0)).getText().toString());
	}

	public static class Directories extends DirectoryFragment {
		private ListView mList;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			mList = new ListView(getContext());
			return mList;
		}

		@Override
		public ListView getListView() {
			return mList;
		}

		@Override
		public SimpleFenYeAdapter.ViewHolder<Directory> getViewHolder() {
			return new DirectoryViewHolder(App.layout("test_item_grid_entry"), Directory.class);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	}
}
