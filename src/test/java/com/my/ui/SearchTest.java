/*
 * Exercises the question search screen. A word is searched by the button or by the keyboard search
 * action. Matching questions replace the history list, and each searched word moves to the front
 * of the stored history. The tests also cover the history showing ten rows out of twelve stored,
 * the two clear buttons, an empty word sending no request, and a result that arrives after its
 * screen is destroyed leaving a new search screen unchanged.
 */
package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.my.AppTestCase;
import com.my.test.QuestionLoader;
import com.my.test.search.SearchHistory;

import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SearchTest extends AppTestCase {
	private static String shown(SearchActivity activity) {
		// Returns null until a result is shown, so waitFor can poll this before anything loads.
		return activity.getCurQuestion() == null ? null : activity.getCurQuestion().getId();
	}

	@Test
	public void wordShowsMatchesAndJoinsHistoryWhichSearchesAgain() throws Exception {
		SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
		EditText edit = (EditText) activity.findViewById(App.id("edit_edit"));
		ListView history = (ListView) activity.findViewById(App.id("search_list_history"));
		edit.setText("数组");
		activity.findViewById(App.id("search_button_search")).performClick();
		waitFor(() -> "103".equals(shown(activity)));
		// Search results are shown unanswered, with the did-not-answer text in the answer view.
		assertEquals(App.string("test_did_not_answer"), ((TextView) activity.mQuestionsFragment.getCurQuestionView()
				.findViewById(App.id("answer"))).getText().toString());
		assertEquals(View.VISIBLE, activity.mQuestionsFragment.getView().getVisibility());
		assertEquals(View.GONE, history.getVisibility());

		edit.setText("标识符");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> "101".equals(shown(activity)));

		// Tapping the field switches back from results to history.
		edit.performClick();
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(View.GONE, activity.mQuestionsFragment.getView().getVisibility());
		// The most recent word comes first.
		assertEquals(Arrays.asList("标识符", "数组"), new SearchHistory().getHistory(App.mContext));
		// Lets the history list lay out its rows so that getChildAt(1) exists.
		idle();
		// Row 1 is the older word. Picking it fills the field, searches again and moves the word
		// to the front.
		history.performItemClick(history.getChildAt(1), 1, 1);
		assertEquals("数组", edit.getText().toString());
		waitFor(() -> "103".equals(shown(activity)));
		assertEquals(Arrays.asList("数组", "标识符"), new SearchHistory().getHistory(App.mContext));
	}

	@Test
	public void historyShowsTenAndClearsWhileEmptyWordDoesNothing() throws Exception {
		for (int i = 1; i <= 12; i++) {
			new SearchHistory().addHistory(App.mContext, "w" + i);
		}
		SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
		EditText edit = (EditText) activity.findViewById(App.id("edit_edit"));
		ListView history = (ListView) activity.findViewById(App.id("search_list_history"));
		assertEquals(View.VISIBLE, history.getVisibility());
		// Twelve words are stored but ten are shown. The count is taken from the wrapped adapter
		// so header or footer rows are left out.
		assertEquals(10, ((HeaderViewListAdapter) history.getAdapter()).getWrappedAdapter().getCount());

		activity.findViewById(App.id("search_button_search")).performClick();
		idle();
		// An empty word sends no list request and leaves the stored history at all twelve words.
		assertFalse(sServer.requests.toString().contains("questionList"));
		assertEquals(12, new SearchHistory().getHistory(App.mContext).size());

		View clearText = activity.findViewById(App.id("edit_button_clear"));
		edit.setText("数组");
		// The clear-text button appears once the field holds text.
		assertEquals(View.VISIBLE, clearText.getVisibility());
		clearText.performClick();
		assertEquals("", edit.getText().toString());

		history.findViewById(App.id("search_history_layout_clear")).performClick();
		assertEquals(View.GONE, history.getVisibility());
		assertTrue(new SearchHistory().getHistory(App.mContext).isEmpty());
	}

	@Test
	public void lateResultOfAnEarlierSearchLeavesANewSearchScreenAsItWas() throws Exception {
		ActivityController<SearchActivity> earlier = Robolectric.buildActivity(SearchActivity.class).setup();
		((EditText) earlier.get().findViewById(App.id("edit_edit"))).setText("数组");
		earlier.get().findViewById(App.id("search_button_search")).performClick();
		// The earlier screen is destroyed while its search may still be loading.
		earlier.pause().stop().destroy();
		SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
		// Rebuilds the loader key of the earlier search (the URL-encoded word plus the search
		// type) so the test can wait until that result lands in the shared search loader.
		LoadParam earlierParam = new LoadParam().addParams("word", URLEncoder.encode("数组", "UTF-8"))
				.addParams("type", App.string("search_type"));
		waitFor(() -> !QuestionLoader.getSearchInstance().get(earlierParam).isEmpty());
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(App.id("search_list_history")).getVisibility());
		// The late result does not switch the new screen away from its history list.
		assertEquals(View.GONE, activity.mQuestionsFragment.getView().getVisibility());

		EditText edit = (EditText) activity.findViewById(App.id("edit_edit"));
		edit.setText("标识符");
		activity.findViewById(App.id("search_button_search")).performClick();
		// A fresh search on the new screen still shows its own result.
		waitFor(() -> "101".equals(shown(activity)));
	}
}
