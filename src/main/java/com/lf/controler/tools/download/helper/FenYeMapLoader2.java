/*
 * Loads a JSON list page by page over NetLoader, keeping one Page per LoadParam in mPages with its
 * items, status, next page index and bottom flag. load adds the page index and page size to the
 * LoadParam's parameters and calls request, passing the LoadParam, Page and index as objects.
 * parse reads them back on the main thread to fill the list, and onLoadFinish sets the status and
 * broadcasts. show and hide count the views sharing a Page and free it when none remain.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分页加载，每个 LoadParam 一个列表；返回格式 {"data":[{...},{...}]}
 */
public abstract class FenYeMapLoader2<T> extends NetLoader {
	private HashMap<LoadParam, Page> mPages = new HashMap<LoadParam, Page>();
	private int mPageCount = 20;
	private int mStartIndex = 0;

	private class Page {
		ArrayList<T> mList = new ArrayList<T>();
		EnumLoadingStatus mStatus = EnumLoadingStatus.UnLoad;
		/**
		 * Read when the Page is created, so a later setStartIndex leaves existing pages at their
		 * old starting index.
		 */
		int mNextIndex = mStartIndex;
		boolean mReachBottom;
		/**
		 * 显示这一页的列表数
		 */
		int mShown;
	}

	public FenYeMapLoader2(Context context) {
		super(context);
	}

	protected abstract String getPageIndexNameOnWeb();

	protected abstract String getPageCountNameOnWeb();

	/**
	 * 解析列表中的一项，返回 null 则跳过
	 */
	public T onParseBean(JSONObject jsonObject) {
		return null;
	}

	/**
	 * 新的一页已放入列表后调用
	 */
	protected void onDataRefresh(LoadParam loadParam, ArrayList<T> result, Object... params) {
	}

	public void setPageCount(int pageCount) {
		mPageCount = pageCount;
	}

	public void setStartIndex(int startIndex) {
		mStartIndex = startIndex;
	}

	/**
	 * loadParam 对应的列表，始终是同一个对象
	 */
	public ArrayList<T> get(LoadParam loadParam) {
		return getPage(loadParam).mList;
	}

	public boolean isReachBottom(LoadParam loadParam) {
		Page page = mPages.get(loadParam);
		return page != null && page.mReachBottom;
	}

	public EnumLoadingStatus getLoadingStatus(LoadParam loadParam) {
		Page page = mPages.get(loadParam);
		return page == null ? EnumLoadingStatus.UnLoad : page.mStatus;
	}

	public void release(LoadParam loadParam) {
		mPages.remove(loadParam);
	}

	/**
	 * 一个列表开始显示 loadParam 的数据
	 */
	public ArrayList<T> show(LoadParam loadParam) {
		getPage(loadParam).mShown++;
		return get(loadParam);
	}

	/**
	 * 一个列表不再显示 loadParam 的数据；加载器是共用的，已没有列表显示时才释放
	 */
	public void hide(LoadParam loadParam) {
		Page page = mPages.get(loadParam);
		// With two views shown, the first hide takes mShown from 2 to 1 and keeps the Page; the
		// second takes it to 0 and releases it.
		if (page == null || --page.mShown <= 0) {
			release(loadParam);
		}
	}

	/**
	 * 加载下一页
	 */
	public void loadResource(LoadParam loadParam) {
		Page page = getPage(loadParam);
		// On a new Page mNextIndex equals the start index, so the first call loads the first page.
		load(loadParam, page, page.mNextIndex);
	}

	/**
	 * 从第一页重新加载，替换原有数据
	 */
	public void refreshResource(LoadParam loadParam) {
		// Passing mStartIndex makes parse clear the list before adding, replacing every page
		// loaded so far.
		load(loadParam, getPage(loadParam), mStartIndex);
	}

	private Page getPage(LoadParam loadParam) {
		Page page = mPages.get(loadParam);
		if (page == null) {
			page = new Page();
			mPages.put(loadParam, page);
		}
		return page;
	}

	private void load(LoadParam loadParam, Page page, int index) {
		// Only one request runs per Page; a load or refresh called while one is running is
		// dropped.
		if (page.mStatus == EnumLoadingStatus.Loading) {
			return;
		}
		page.mStatus = EnumLoadingStatus.Loading;
		// Copied so the page parameters stay out of the LoadParam's own map, which is its key in
		// mPages.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>(loadParam.getParams());
		params.put(getPageIndexNameOnWeb(), String.valueOf(index));
		params.put(getPageCountNameOnWeb(), String.valueOf(mPageCount));
		request(params, loadParam, page, index);
	}

	@SuppressWarnings("unchecked")
	@Override
	public String parse(String response, Object... objects) throws Exception {
		LoadParam loadParam = (LoadParam) objects[0];
		Page page = (Page) objects[1];
		int index = (Integer) objects[2];
		// A reply with no data array throws, and NetLoader then reports a failed load.
		JSONArray data = new JSONObject(response).getJSONArray("data");
		ArrayList<T> result = new ArrayList<T>();
		for (int i = 0; i < data.length(); i++) {
			T bean = onParseBean(data.getJSONObject(i));
			if (bean != null) {
				result.add(bean);
			}
		}
		if (index == mStartIndex) {
			page.mList.clear();
		}
		page.mList.addAll(result);
		// The index counts pages, not items: with start 0, the third load asks for index 2.
		page.mNextIndex = index + 1;
		// Counted on raw items before null beans are dropped. With mPageCount 20, a reply of 12
		// items marks the bottom, while exactly 20 leaves one more load to find it.
		page.mReachBottom = data.length() < mPageCount;
		// Receives only the new page's items, not the whole list.
		onDataRefresh(loadParam, result);
		return "";
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onLoadFinish(boolean status, String message, Object... objects) {
		LoadParam loadParam = (LoadParam) objects[0];
		Page page = (Page) objects[1];
		page.mStatus = status ? EnumLoadingStatus.LoadSuccess : EnumLoadingStatus.LoadFail;
		// The LoadParam's parameters go as extras so receivers can tell which list finished; they
		// hold no page index or count.
		sendBroadCast(getContext(), status, message, loadParam.getParams());
	}
}
