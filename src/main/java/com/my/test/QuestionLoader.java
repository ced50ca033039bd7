/*
 * Pages quiz questions from the server and serves two local lists through the same loader calls,
 * chosen by the "load_from" entry of a LoadParam. "favorites" reads a Gson-serialized list from
 * the "question" preferences into mFavoritesQuestion, which changeFavorites() also edits and
 * saves. "wrong" builds per-paper lists in mWrongQuestion from AnswerManager's wrong-answer
 * records. In both local modes loadResource() fills the list synchronously and broadcasts, get()
 * returns that same list object, and isReachBottom() and getLoadingStatus() report a finished
 * load. Any other value goes to the paged base loader.
 */
package com.my.test;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.my.test.answer.AnswerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionLoader extends FenYeMapLoader2<Question> {
	public static QuestionLoader mInstance;
	/**
	 * 该变量用于收藏
	 */
	public ArrayList<Question> mFavoritesQuestion;
	/**
	 * 错误题库
	 */
	public HashMap<String, ArrayList<Question>> mWrongQuestion;
	public static QuestionLoader mSearchInstance;

	public static QuestionLoader getInstance() {
		if (mInstance == null) {
			// Created with page size 100 and start index 0 on first use. Later calls return this
			// same loader, with its shared favorites and wrong-answer lists.
			mInstance = new QuestionLoader(App.mContext, 100, 0);
		}
		return mInstance;
	}

	public static QuestionLoader getSearchInstance() {
		if (mInstance == null) {
			mInstance = new QuestionLoader(App.mContext, 100, 0);
		}
		// Page size is reset to 100 on each call, on the same shared instance that getInstance()
		// returns.
		mInstance.setPageCount(100);
		return mInstance;
	}

	public QuestionLoader(Context context, int pageCount, int defaultPageIndex) {
		super(context);
		setPageCount(pageCount);
		setStartIndex(defaultPageIndex);
		setRefreshTime(new NetRefreshBean(NetEnumRefreshTime.Server));
	}

	@Override
	protected DownloadCheckTask initDownloadTask() {
		DownloadCheckTask task = new DownloadCheckTask();
		task.mUrl = Consts.HOST + "/question/questionList.json?";
		task.mIsSimple = true;
		// Universal parameters go first, then the app key, the shared TestLoader.CODE_VERSION and
		// the search type from string resources. Paging uses the parameter names returned by the
		// two methods below.
		LoadUtils.addUniversalParam(App.mContext, task);
		task.addParams("appKey", App.string("app_key"));
		task.addParams("codeVersion", TestLoader.CODE_VERSION + "");
		task.addParams("type", App.string("search_type"));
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
	public Question onParseBean(JSONObject jsonObject) {
		// Each JSON object is turned back into text and mapped field by field onto Question by
		// Gson.
		Gson gson = new Gson();
		return gson.fromJson(jsonObject.toString(), Question.class);
	}

	@Override
	protected void onDataRefresh(LoadParam loadParam, ArrayList<Question> result, Object... params) {
		super.onDataRefresh(loadParam, result, params);
		/**
		 * 将序号赋值
		 */
		ArrayList<Question> questions = super.get(loadParam);
		// Numbers the questions from 1 in list order, so the first gets index 1 and the 100th gets
		// 100. This runs after the base class has handled the new result.
		for (int i = 0; i < questions.size(); i++) {
			questions.get(i).setIndex(i + 1);
		}
	}

	@Override
	public void loadResource(LoadParam loadParam) {
		if (isLoadFromFavorites(loadParam)) {
			// The same list object is reused and cleared rather than replaced, so callers holding
			// the list from get() see the reload.
			if (mFavoritesQuestion == null) {
				mFavoritesQuestion = new ArrayList<Question>();
			} else {
				mFavoritesQuestion.clear();
			}
			SharedPreferences preferences = App.mContext.getSharedPreferences("question", Context.MODE_PRIVATE);
			// No stored favorites leaves the list empty.
			String test = preferences.getString("question", "");
			if (!test.isEmpty()) {
				Gson gson = new Gson();
				ArrayList<Question> questions = gson.fromJson(test, new TypeToken<ArrayList<Question>>() {
				}.getType());
				mFavoritesQuestion.addAll(questions);
			}
			// Broadcasts success with the caller's params right away, because this mode makes no
			// network request.
			sendBroadCast(App.mContext, true, "", loadParam.getParams());
		} else if (LOAD_FROM_WRONG.equals(loadParam.getParams().get("load_from"))) {
			if (mWrongQuestion == null) {
				mWrongQuestion = new HashMap<String, ArrayList<Question>>();
			}
			// Lists are keyed by the paper_id param. An existing list is cleared in place for the
			// same reason as the favorites list.
			ArrayList<Question> questions = mWrongQuestion.get(loadParam.getParams().get("paper_id"));
			if (questions == null) {
				questions = new ArrayList<Question>();
				mWrongQuestion.put(loadParam.getParams().get("paper_id"), questions);
			} else {
				questions.clear();
			}
			// Wrong-answer records are fetched for TestLoader.CODE_VERSION with the arguments 0
			// and 500. Each record's "content_json" text holds a serialized question.
			List<JSONObject> jsons = AnswerManager.getInstance(App.mContext).getWrongTitle(TestLoader.CODE_VERSION, 0, 500);
			Gson gson = new Gson();
			if (jsons != null) {
				for (JSONObject jsonObject : jsons) {
					try {
						Question q = gson.fromJson(jsonObject.getString("content_json"), Question.class);
						// A paper_id of "-1" keeps every wrong question; otherwise only questions
						// with a matching paper id are kept.
						if ("-1".equals(loadParam.getParams().get("paper_id"))
								|| q.getPaper_id().equals(loadParam.getParams().get("paper_id"))) {
							questions.add(q);
						}

					} catch (JsonSyntaxException | JSONException e) {
						// A record that lacks content_json or cannot be parsed is logged and
						// skipped, and the remaining records still load.
						e.printStackTrace();
					}
				}
			}
			sendBroadCast(App.mContext, true, "", loadParam.getParams());
		} else {
			// Any other load_from value, including none, uses the paged server request.
			super.loadResource(loadParam);
		}
	}

	@Override
	public void refreshResource(LoadParam loadParam) {
		if (isLoadFromFavorites(loadParam)) {
			if (mFavoritesQuestion == null) {
				mFavoritesQuestion = new ArrayList<Question>();
			} else {
				mFavoritesQuestion.clear();
			}
			SharedPreferences preferences = App.mContext.getSharedPreferences("question", Context.MODE_PRIVATE);
			String test = preferences.getString("question", "");
			if (!test.isEmpty()) {
				Gson gson = new Gson();
				// Reads the stored JSON as an array rather than through a TypeToken list; the
				// favorites end up the same.
				Question[] questions = gson.fromJson(test, Question[].class);
				mFavoritesQuestion.addAll(Arrays.asList(questions));
			}
			sendBroadCast(App.mContext, true, "", loadParam.getParams());
		} else {
			super.refreshResource(loadParam);
		}
	}

	@Override
	public ArrayList<Question> get(LoadParam loadParam) {
		ArrayList<Question> questions;
		if (isLoadFromFavorites(loadParam)) {
			if (mFavoritesQuestion == null) {
				mFavoritesQuestion = new ArrayList<Question>();
			}
			questions = mFavoritesQuestion;
		} else if (LOAD_FROM_WRONG.equals(loadParam.getParams().get("load_from"))) {
			/**
			 * 初始化
			 */
			if (mWrongQuestion == null) {
				mWrongQuestion = new HashMap<String, ArrayList<Question>>();
			}
			// An unseen paper_id gets a new empty list that is stored, so wrong mode never returns
			// null here. A later loadResource() then fills that same object.
			questions = mWrongQuestion.get(loadParam.getParams().get("paper_id"));
			if (questions == null) {
				questions = new ArrayList<Question>();
				mWrongQuestion.put(loadParam.getParams().get("paper_id"), questions);
			}
		} else {
			questions = super.get(loadParam);
		}
		return questions;
	}

	@Override
	public boolean isReachBottom(LoadParam loadParam) {
		// Local lists are loaded whole, so they never have a further page.
		if (isLoadFromFavorites(loadParam) || LOAD_FROM_WRONG.equals(loadParam.getParams().get("load_from"))) {
			return true;
		} else {
			return super.isReachBottom(loadParam);
		}
	}

	@Override
	public void release(LoadParam loadParam) {
		// Local modes only empty their own list and leave the base loader's data untouched.
		if (isLoadFromFavorites(loadParam)) {
			mFavoritesQuestion.clear();
		} else if (LOAD_FROM_WRONG.equals(loadParam.getParams().get("load_from"))) {
			get(loadParam).clear();
		} else {
			super.release(loadParam);
		}
	}

	@Override
	public NetLoader.EnumLoadingStatus getLoadingStatus(LoadParam loadParam) {
		// Local lists are filled synchronously in loadResource(), so they always report success.
		if (isLoadFromFavorites(loadParam)) {
			return NetLoader.EnumLoadingStatus.LoadSuccess;
		} else if (LOAD_FROM_WRONG.equals(loadParam.getParams().get("load_from"))) {
			return NetLoader.EnumLoadingStatus.LoadSuccess;
		} else {
			return super.getLoadingStatus(loadParam);
		}
	}

	public boolean isLoadFromFavorites(LoadParam loadParam) {
		return LOAD_FROM_FAVORITES.equals(loadParam.getParams().get("load_from"));
	}

	/**
	 * Values of the "load_from" param that select the local modes.
	 */
	public static final String LOAD_FROM_FAVORITES = "favorites";
	public static final String LOAD_FROM_WRONG = "wrong";

	/**
	 * Toggles a question in favorites. It removes the question if contains() finds an equal one;
	 * otherwise it inserts it at the front, so the newest favorites come first. On first use the
	 * saved list is loaded first, so the toggle does not overwrite earlier favorites. The whole
	 * list is then written back with commit(). A null question is ignored.
	 */
	public void changeFavorites(Question question) {
		if (question != null) {
			SharedPreferences sp = App.mContext.getSharedPreferences("question", Context.MODE_PRIVATE);
			if (mFavoritesQuestion == null) {
				mFavoritesQuestion = new ArrayList<Question>();
				String test = sp.getString("question", "");
				if (!test.isEmpty()) {
					Gson gson = new Gson();
					ArrayList<Question> questions = gson.fromJson(test, new TypeToken<ArrayList<Question>>() {
					}.getType());
					mFavoritesQuestion.addAll(questions);
				}
			}
			if (mFavoritesQuestion.contains(question)) {
				mFavoritesQuestion.remove(question);
			} else {
				mFavoritesQuestion.add(0, question);
			}
			// Broadcasts with null params before the preferences write below.
			sendBroadCast(App.mContext, true, "", null);
			Gson gson = new Gson();
			sp.edit().putString("question", gson.toJson(mFavoritesQuestion)).commit();
		}
	}

	/**
	 * 刷新收藏夹
	 */
	public void loadFavorites() {
		// Builds a favorites LoadParam so that refreshResource() reloads mFavoritesQuestion from
		// preferences and broadcasts.
		LoadParam loadParam = new LoadParam();
		loadParam.addParams("load_from", LOAD_FROM_FAVORITES);
		refreshResource(loadParam);
	}

	/**
	 * Returns the shared favorites list, creating an empty one if nothing has been loaded yet. It
	 * does not read preferences itself.
	 */
	public ArrayList<Question> getFavorites() {
		if (mFavoritesQuestion == null) {
			mFavoritesQuestion = new ArrayList<Question>();
		}
		return mFavoritesQuestion;
	}
}
