/*
 * Checks that the score screen grades the answers stored for a test, shows right, wrong, score and
 * full marks, and writes the wrong questions to the store. It then checks that both the review and
 * try-again actions pass on the same test JSON.
 */
package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lf.app.App;
import com.my.AppTestCase;
import com.my.test.TestLoader;
import com.my.test.answer.AnswerManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ScoreTest extends AppTestCase {
	/**
	 * The serialized test passed as the extra. The screens the score page leads to must receive
	 * exactly this string back.
	 */
	private static final String TEST_1 = "{\"id\":\"1\",\"answer_time\":120,\"question_num\":5,\"total_score\":60}";

	@Test
	public void scoreCountsStoredAnswersSavesWrongOnesAndLeadsOn() throws Exception {
		AnswerManager answers = AnswerManager.getInstance(App.mContext);
		answers.addUserAnswer("1", "101", "B");
		answers.addUserAnswer("1", "102", "A");
		answers.addUserAnswer("1", "103", "十");
		final ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class,
				new Intent(App.mContext, ScoreActivity.class).putExtra("test", TEST_1)).setup().get();
		// Only 101 (B) and 103 (十) are stored right, so the right count reads 2 once grading has
		// finished.
		waitFor(() -> text(score, "score_text_right").equals("答对2题"));

		assertEquals("20.0", text(score, "score_text_score"));
		// Wrong is 3 out of 5 questions: the stored wrong answer 102 plus the unanswered 104 and
		// 105.
		assertEquals("答错3题", text(score, "score_text_wrong"));
		assertEquals("满分60分", text(score, "score_text_total"));
		List<String> wrongIds = new ArrayList<String>();
		for (JSONObject wrong : answers.getWrongTitle(TestLoader.CODE_VERSION, 0, 500)) {
			wrongIds.add(wrong.getString("title_id"));
		}
		// The wrong list holds the unanswered questions too, in question order.
		assertEquals(List.of("102", "104", "105"), wrongIds);

		score.findViewById(App.id("score_layout_wrong")).performClick();
		Intent review = shadowOf(score).getNextStartedActivity();
		assertEquals(WrongQuestionActivity.class.getName(), review.getComponent().getClassName());
		assertEquals(TEST_1, review.getStringExtra("test"));
		score.findViewById(App.id("score_button_try_again")).performClick();
		Intent again = shadowOf(score).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(TEST_1, again.getStringExtra("test"));
		// Try again also finishes the score screen.
		assertTrue(score.isFinishing());
	}

	private static String text(ScoreActivity activity, String id) {
		return ((TextView) activity.findViewById(App.id(id))).getText().toString();
	}
}
