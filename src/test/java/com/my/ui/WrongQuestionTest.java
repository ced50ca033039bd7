/*
 * Checks the wrong-question review. Answers are stored for tests 1 and 2, and each test is scored
 * through the score screen to fill the wrong-question store. Review opened with a test shows only
 * that test's wrong questions, with the stored answer preselected. Opened without a test, it shows
 * all of them.
 */
package com.my.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.lf.app.App;
import com.my.AppTestCase;
import com.my.test.Question;
import com.my.test.TestLoader;
import com.my.test.answer.AnswerManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WrongQuestionTest extends AppTestCase {
	private static final String TEST_1 = "{\"id\":\"1\",\"question_num\":5,\"total_score\":60}";
	private static final String TEST_2 = "{\"id\":\"2\",\"question_num\":5,\"total_score\":60}";

	@Test
	public void reviewShowsOneTestsWrongQuestionsWithAnswersOrAllOfThem() throws Exception {
		AnswerManager answers = AnswerManager.getInstance(App.mContext);
		answers.addUserAnswer("1", "101", "A");
		answers.addUserAnswer("1", "102", "A,C");
		answers.addUserAnswer("1", "103", "10");
		answers.addUserAnswer("1", "104", "B");
		answers.addUserAnswer("2", "201", "A");
		answers.addUserAnswer("2", "202", "A,C");
		answers.addUserAnswer("2", "203", "1");
		answers.addUserAnswer("2", "204", "B");
		score(TEST_1);
		score(TEST_2);

		WrongQuestionActivity review = open(TEST_1);
		// For test 1, the wrong ones are 101 (answered A) and the unanswered 105.
		assertEquals(List.of("101", "105"), ids(review));
		assertEquals("A", review.mQuestionsFragment.getQuestionModule().getAnswersCache().get("101"));
		ListView choices = (ListView) review.mQuestionsFragment.getCurQuestionView().findViewById(App.id("answer"));
		// The stored answer A is preselected as row 0.
		assertEquals(0, choices.getCheckedItemPosition());

		// Without a test extra the list covers both tests, and test 2 adds only 205.
		assertEquals(List.of("101", "105", "205"), ids(open(null)));
	}

	private static void score(String test) throws Exception {
		// Scoring stores wrong questions asynchronously, so the test waits for the count to rise
		// above its value before scoring.
		final int before = count();
		Robolectric.buildActivity(ScoreActivity.class, new Intent(App.mContext, ScoreActivity.class).putExtra("test", test)).setup();
		waitFor(() -> count() > before);
	}

	private static int count() {
		// A null result from getWrongTitle counts as zero.
		return AnswerManager.getInstance(App.mContext).getWrongTitle(TestLoader.CODE_VERSION, 0, 500) == null ? 0
				: AnswerManager.getInstance(App.mContext).getWrongTitle(TestLoader.CODE_VERSION, 0, 500).size();
	}

	private static WrongQuestionActivity open(String test) throws Exception {
		Intent intent = new Intent(App.mContext, WrongQuestionActivity.class);
		// Leaving out the test extra asks the review for every test.
		if (test != null) {
			intent.putExtra("test", test);
		}
		final WrongQuestionActivity activity = Robolectric.buildActivity(WrongQuestionActivity.class, intent).setup().get();
		waitFor(() -> activity.getCurQuestion() != null);
		return activity;
	}

	private static List<String> ids(WrongQuestionActivity activity) {
		List<String> ids = new ArrayList<String>();
		for (Question question : activity.mQuestionsFragment.getQuestionModule().getDatas()) {
			ids.add(question.getId());
		}
		return ids;
	}
}
