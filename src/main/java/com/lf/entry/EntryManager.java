/*
 * Keeps one list of Entry objects per list id in a singleton and fills it through a nested
 * NetLoader. load passes the id both as a query parameter and as the objects value. EntryLoader's
 * parse decodes the data array with Gson and replaces the contents of that id's list in place, and
 * onLoadFinish broadcasts with the id as an extra. get returns the same list object for an id each
 * time, so views holding it see new data after the broadcast.
 */
package com.lf.entry;

import android.content.Context;

import com.google.gson.Gson;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.mobi.tool.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 入口列表，每个列表 id 一个列表；加载完成后广播 getAction()，extra "id" 为列表 id
 */
public class EntryManager {
	private static EntryManager mInstance;
	private HashMap<String, ArrayList<Entry>> mEntries = new HashMap<String, ArrayList<Entry>>();
	private EntryLoader mLoader;

	public static EntryManager getInstance(Context context) {
		if (mInstance == null) {
			// Keeps the application context so the singleton holds no Activity.
			mInstance = new EntryManager(context.getApplicationContext());
		}
		return mInstance;
	}

	private EntryManager(Context context) {
		mLoader = new EntryLoader(context);
	}

	public String getAction() {
		return mLoader.getAction();
	}

	public List<Entry> get(String listId) {
		ArrayList<Entry> entries = mEntries.get(listId);
		if (entries == null) {
			entries = new ArrayList<Entry>();
			// Created and stored on first request, so the list parse fills later is the same one
			// already handed out.
			mEntries.put(listId, entries);
		}
		return entries;
	}

	public void load(String listId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", listId);
		// listId is read back as objects[0] by parse and onLoadFinish. No refresh time is set on
		// the loader, so each call sends a request.
		mLoader.loadWithParams(params, listId);
	}

	private class EntryLoader extends NetLoader {

		public EntryLoader(Context context) {
			super(context);
		}

		@Override
		protected DownloadCheckTask initDownloadTask() {
			Context context = getContext();
			DownloadCheckTask task = new DownloadCheckTask();
			task.mIsSimple = true;
			// The base URL is the entry_host string followed by /entry/list.json, and the
			// entry_key string is sent as key.
			task.mUrl = context.getString(R.string(context, "entry_host")) + "/entry/list.json";
			task.addParams("key", context.getString(R.string(context, "entry_key")));
			LoadUtils.addUniversalParam(context, task);
			return task;
		}

		@Override
		public String parse(String response, Object... objects) throws Exception {
			// A reply with no data array throws and fails the load.
			JSONArray data = new JSONObject(response).getJSONArray("data");
			Gson gson = new Gson();
			ArrayList<Entry> result = new ArrayList<Entry>();
			for (int i = 0; i < data.length(); i++) {
				// Each item is turned back into JSON text and Gson fills Entry's title, image and
				// uri from it.
				result.add(gson.fromJson(data.getJSONObject(i).toString(), Entry.class));
			}
			List<Entry> entries = get((String) objects[0]);
			// Cleared and refilled rather than replaced, so views holding this list keep seeing
			// the current data.
			entries.clear();
			entries.addAll(result);
			return "";
		}

		@Override
		protected void onLoadFinish(boolean status, String message, Object... objects) {
			HashMap<String, String> extras = new HashMap<String, String>();
			// Sends only the id as an extra, in place of NetLoader's default broadcast with no
			// extras.
			extras.put("id", (String) objects[0]);
			sendBroadCast(getContext(), status, message, extras);
		}
	}
}
