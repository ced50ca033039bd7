/*
 * Runs a search screen on top of BaseQuestionsActivity and its mQuestionsFragment. If the intent's
 * data URI carries query parameters, it loads those results at once. Otherwise it shows the search
 * history and the keyboard. A typed keyword reaches goToSearch through the search button, the
 * keyboard's search action or a history tap. goToSearch records the keyword, encodes it into
 * "word" and "type" params and calls goToLoad, which hides the history and shows the fragment in
 * scan mode. Tapping the edit box switches back to search mode.
 */
package com.my.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.my.test.QuestionLoader;
import com.my.test.search.SearchHistory;
import com.my.ui.adapter.SearchHistoryAdapter;
import com.my.ui.view.EditTextHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import static com.lf.app.App.id;
import static com.lf.app.App.layout;
import static com.lf.app.App.string;

public class SearchActivity extends BaseQuestionsActivity implements AdapterView.OnItemClickListener, View.OnClickListener, TextView.OnEditorActionListener {
	private SearchHistory mSearchHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The edit_edit box is found after super.onCreate, whose layout is forced to
		// test_activity_search by the setContentView override below.
		EditText editText = (EditText)findViewById(id("edit_edit"));
		editText.setOnEditorActionListener(this);
		editText.setOnClickListener(this);
		String title = getIntent().getStringExtra("title");
		// A non-empty "title" extra replaces the box's hint, and the layout's own hint stays
		// otherwise.
		if (title != null && title.length()>0){
			editText.setHint(title);
		}

		EditTextHelper.init(this, findViewById(id("search_layout_search")));
		findViewById(id("search_button_back")).setOnClickListener(this);
		findViewById(id("search_button_search")).setOnClickListener(this);

		mSearchHistory = new SearchHistory();
		ListView searchListView = (ListView) findViewById(id("search_list_history"));
		// Adding a footer before setAdapter makes the ListView wrap the adapter in a
		// HeaderViewListAdapter, which is why later code unwraps it with getWrappedAdapter.
		searchListView.addFooterView(View.inflate(this, layout("test_layout_search_history_clear"), null));
		searchListView.setOnItemClickListener(this);
		SearchHistoryAdapter adapter = new SearchHistoryAdapter(this, mSearchHistory.getHistory(App.mContext));
		searchListView.setAdapter(adapter);
		// The clear button lives in the footer, so it is looked up through the list.
		searchListView.findViewById(id("search_history_layout_clear")).setOnClickListener(this);
		// The fragment uses the search loader instance, and this call also registers its receiver.
		mQuestionsFragment.setQuestionLoader(QuestionLoader.getSearchInstance());
		LoadParam loadParam = new LoadParam();
		loadParam.addParams(getIntent().getData());
		// Query parameters in the data URI trigger an immediate load, with the raw query string
		// passed as "from".
		if (loadParam.getParams().size()>0){
			goToLoad(getIntent().getData().getQuery(),loadParam);
		}else {
			showSearch();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (adapterView.getId() == id("search_list_history")) {
			// The item is the stored keyword string, which is put into the box and searched as if
			// typed.
			String word = (String) adapterView.getAdapter().getItem(position);
			EditText editText = (EditText) findViewById(id("edit_edit"));
			editText.setText(word);
			goToSearch();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == id("search_button_back")) {
			EditText editText = (EditText) findViewById(id("edit_edit"));
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			finish();
		} else if (view.getId() == id("search_button_search")) {
			goToSearch();
		} else if (view.getId() == id("edit_edit")) {
			EditText editText = (EditText) findViewById(id("edit_edit"));
			editText.setHint(string("search_search_hint"));
			showSearch();
		} else if (view.getId() == id("search_history_layout_clear")) {
			// After clearing the stored history, the list is hidden and its adapter told to
			// redraw.
			mSearchHistory.clear(App.mContext);
			ListView searchHistoryListView = (ListView) findViewById(id("search_list_history"));
			searchHistoryListView.setVisibility(View.GONE);
			((SearchHistoryAdapter) ((HeaderViewListAdapter) searchHistoryListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		}
	}

	private void goToSearch() {
		EditText editText = (EditText) findViewById(id("edit_edit"));
		String keyWord = editText.getText().toString();
		// toString never returns null, so only the empty check matters; an empty box does nothing.
		if (keyWord != null && keyWord.length() != 0) {
			// History keeps the raw text; only the request param is encoded, so "a b" is stored as
			// typed but sent as "a+b".
			mSearchHistory.addHistory(App.mContext, keyWord);
			LoadParam loadParam = new LoadParam();
			//关键字需要encode
			try {
				keyWord = URLEncoder.encode(keyWord,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				// If the exception occurs, the keyword is sent unencoded.
				e.printStackTrace();
			}
			loadParam.addParams("word", keyWord);
			loadParam.addParams("type", string("search_type"));
			goToLoad("search",loadParam);
		}
	}

	private void goToLoad(String from,LoadParam loadParam) {
		ListView searchHistoryListView = (ListView) findViewById(id("search_list_history"));
		// The history list is hidden before results show, so the two never overlap.
		searchHistoryListView.setVisibility(View.GONE);
		((SearchHistoryAdapter) ((HeaderViewListAdapter) searchHistoryListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		// Uses scan mode, with this activity as the finish listener.
		mQuestionsFragment.goToLoad(loadParam, QuestionModule.MODEL_SCAN, this,from);
		// The fragment's view is made visible after its load has started.
		mQuestionsFragment.getView().setVisibility(View.VISIBLE);
		EditText editText = (EditText) findViewById(id("edit_edit"));
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is closed so the results are not covered.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private void showSearch() {
		if (mSearchHistory.getHistory(App.mContext).size() > 0) {
			findViewById(id("search_list_history")).setVisibility(View.VISIBLE);
		} else {
			findViewById(id("search_list_history")).setVisibility(View.INVISIBLE);
		}
		// Search mode hides the results fragment entirely while the history or hint is shown.
		mQuestionsFragment.getView().setVisibility(View.GONE);
		// The keyboard request runs 200ms later through the handler rather than at once.
		handler.postDelayed(runnable, 200);
	}

	/**
	 * Created on the UI thread with the activity, so the runnable posted to it runs on the UI
	 * thread.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			EditText editText = (EditText) findViewById(id("edit_edit"));
			InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as goToLoad and the
			// back button do.
			inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		}
	};

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
		// Only the keyboard's search key runs a search and consumes the event; other actions fall
		// through to default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			goToSearch();
			return true;
		}
		return false;
	}

	@Override
	public void setContentView(int layoutResID) {
		// The given id is ignored, so any layout the base class asks for becomes
		// test_activity_search.
		super.setContentView(layout("test_activity_search"));
	}
}
