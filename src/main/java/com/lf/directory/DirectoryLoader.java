/*
 * Loads the directory list page by page and turns each JSON item into a `Directory`. The request
 * URL, page parameter names and item parsing are supplied to `FenYeMapLoader2`.
 */
package com.lf.directory;

import android.content.Context;

import com.google.gson.Gson;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.mobi.tool.R;

import org.json.JSONObject;

public class DirectoryLoader extends FenYeMapLoader2<Directory> {
	/**
	 * A single `Gson` instance is reused to parse every item.
	 */
	Gson gson = new Gson();
	public DirectoryLoader(Context context) {
		super(context);
	}

	@Override
	protected DownloadCheckTask initDownloadTask() {
		Context context = getContext();
		DownloadCheckTask task = new DownloadCheckTask();
		task.mIsSimple = true;
		// Appends the fixed list path to the host value to form the endpoint.
		task.mUrl = context.getString(R.string(context, "entry_host")) + "/directory/list.json";
		LoadUtils.addUniversalParam(context, task);
		return task;
	}
	/**
	 * These two overrides supply only the parameter names; how they are applied is up to
	 * `FenYeMapLoader2`.
	 */
	@Override
	protected String getPageIndexNameOnWeb() {
		return "start_page";
	}
	@Override
	protected String getPageCountNameOnWeb() {
		return "size";
	}
	@Override
	public Directory onParseBean(JSONObject json) {
		// `Gson` maps JSON keys that match field names (title, image, id, queryString, extra) onto
		// the bean. Keys that are absent leave the field null.
		Directory directory = gson.fromJson(json.toString(), Directory.class);
		return directory;
	}
	
}
