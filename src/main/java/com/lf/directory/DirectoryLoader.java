package com.lf.directory;

import android.content.Context;

import com.google.gson.Gson;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;

import org.json.JSONObject;

public class DirectoryLoader extends FenYeMapLoader2<Directory> {
	Gson gson = new Gson();
	public DirectoryLoader(Context context) {
		super(context);
	}

	@Override
	protected DownloadCheckTask initDownloadTask() {
		return null;
	}
	@Override
	protected String getPageIndexNameOnWeb() {
		return null;
	}
	@Override
	protected String getPageCountNameOnWeb() {
		return null;
	}
	@Override
	public Directory onParseBean(JSONObject json) {
		Directory directory = gson.fromJson(json.toString(), Directory.class);
		return directory;
	}
	
}
