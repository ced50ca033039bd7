/*
 * Pages exams from the server. When a LoadParam's "load_from" is "record", it instead serves the
 * finished-exam list stored as JSON in the "test" preferences. saveRecord() writes that list
 * newest-first, and loadResource() or refreshResource() in record mode read it into
 * mFinishedTests, which get() returns. CODE_VERSION is sent with this request, and QuestionLoader
 * reuses it for its own request and its wrong-answer lookup.
 */
package com.my.test;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 考试的加载类
 */
public class TestLoader extends FenYeMapLoader2<Test> {
	public static TestLoader mInstance;
	public ArrayList<Test> mFinishedTests;
	public static final int CODE_VERSION = 3;

	public static TestLoader getInstance() {
		if (mInstance == null) {
			// Created lazily with the application context. Every caller shares this instance and
			// its mFinishedTests list.
			mInstance = new TestLoader(App.mContext);
		}
		return mInstance;
	}

	public TestLoader(Context context) {
		super(context);
		setRefreshTime(new NetRefreshBean(NetEnumRefreshTime.Server));
	}

	@Override
	protected DownloadCheckTask initDownloadTask() {
		DownloadCheckTask task = new DownloadCheckTask();
		task.mUrl = Consts.HOST + "/question/question.json?";
		task.mIsSimple = true;
		LoadUtils.addUniversalParam(App.mContext, task);
		task.addParams("appKey", App.string("app_key"));
		// The request carries the universal params, the app key and CODE_VERSION. Paging uses
		// "start_page" and "size" from the two methods below.
		task.addParams("codeVersion", CODE_VERSION + "");
		return task;
	}

	@Override
	protected String getPageIndexNameOnWeb() {
		return "start_page";
	}

	@Override
	protected String getPageCountNameOnWeb() {
		return "size";
	}

	@Override
	public Test onParseBean(JSONObject jsonObject) {
		Gson gson = new Gson();
		return gson.fromJson(jsonObject.toString(), Test.class);
	}

	@Override
	public void loadResource(LoadParam loadParam) {
		if (isLoadFromRecord(loadParam)) {
			if (mFinishedTests == null) {
				mFinishedTests = new ArrayList<Test>();
			} else {
				// The list is cleared in place, so a list already returned by get() reflects the
				// reload.
				mFinishedTests.clear();
			}
			SharedPreferences preferences = App.mContext.getSharedPreferences("test", Context.MODE_PRIVATE);
			String test = preferences.getString("test", "");
			if (!test.isEmpty()) {
				Gson gson = new Gson();
				ArrayList<Test> tests = gson.fromJson(test, new TypeToken<ArrayList<Test>>() {
				}.getType());
				mFinishedTests.addAll(tests);
			}
			// Success is broadcast at once with null params, because record mode makes no network
			// request.
			sendBroadCast(App.mContext, true, "", null);
		} else {
			super.loadResource(loadParam);
		}
	}

	@Override
	public void refreshResource(LoadParam loadParam) {
		if (isLoadFromRecord(loadParam)) {
			if (mFinishedTests == null) {
				mFinishedTests = new ArrayList<Test>();
			} else {
				mFinishedTests.clear();
			}
			SharedPreferences preferences = App.mContext.getSharedPreferences("test", Context.MODE_PRIVATE);
			String test = preferences.getString("test", "");
			if (!test.isEmpty()) {
				Gson gson = new Gson();
				// Reads the stored JSON as an array rather than a TypeToken list; the resulting
				// records are the same.
				Test[] tests = gson.fromJson(test, Test[].class);
				mFinishedTests.addAll(Arrays.asList(tests));
			}
			sendBroadCast(App.mContext, true, "", null);
		} else {
			super.refreshResource(loadParam);
		}
	}

	@Override
	public ArrayList<Test> get(LoadParam loadParam) {
		ArrayList<Test> test;
		if (isLoadFromRecord(loadParam)) {
			if (mFinishedTests == null) {
				// Returns the shared list even before any load, so record mode never gives null.
				mFinishedTests = new ArrayList<Test>();
			}
			test = mFinishedTests;
		} else {
			test = super.get(loadParam);
		}
		return test;
	}

	@Override
	public boolean isReachBottom(LoadParam loadParam) {
		if (isLoadFromRecord(loadParam)) {
			// The stored record list is loaded whole, so there is never a next page.
			return true;
		} else {
			return super.isReachBottom(loadParam);
		}
	}

	@Override
	public void release(LoadParam loadParam) {
		if (isLoadFromRecord(loadParam)) {
			// Record mode clears the local list and then still passes on to the base release.
			mFinishedTests.clear();
		}
		super.release(loadParam);
	}

	public boolean isLoadFromRecord(LoadParam loadParam) {
		return "record".equals(loadParam.getParams().get("load_from"));
	}

	/**
	 * 保存考试记录
	 */
	public void saveRecord(Test test) {
		SharedPreferences sp = App.mContext.getSharedPreferences("test", Context.MODE_PRIVATE);
		String testString = sp.getString("test", "");
		ArrayList<Test> tests;
		// Reads the current stored list, or starts empty when nothing has been saved.
		if (testString.isEmpty()) {
			tests = new ArrayList<Test>();
		} else {
			Gson gson = new Gson();
			tests = gson.fromJson(testString, new TypeToken<ArrayList<Test>>() {
			}.getType());
		}
		// remove() uses Test.equals(), which matches by id, so a retaken exam moves to the front.
		// Saving B again over [A, B] gives [B, A], holding B's new data.
		tests.remove(test);
		tests.add(0, test);
		Gson gson = new Gson();
		// commit() writes synchronously. mFinishedTests is not updated here, so record mode must
		// load again to show the new entry.
		sp.edit().putString("test", gson.toJson(tests)).commit();
	}
}
