/*
 * Drives the question practice screen through Robolectric. A questions URI is resolved to its
 * activity. Answers are chosen in the current page's list or typed into its text field, and the
 * verdict from the commit button is read back from the page's views. The first test checks the
 * empty-answer toast, a right and a wrong choice, the wrong-question store and a completion answer
 * matched against alternatives. The second steps to the last free question without membership and
 * expects the pay dialog on the next one.
 */
package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.app.App;
import com.my.AppTestCase;
import com.my.test.Config;
import com.my.test.TestLoader;
import com.my.test.answer.AnswerManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class QuestionsActivityTest extends AppTestCase {
	private QuestionsActivity open(String uri) throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Asks the package manager which activity handles this VIEW intent, so the test also
		// proves the URI is routed. It then pins the intent to that class name for buildActivity.
		intent.setClassName(App.mContext, App.mContext.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		final QuestionsActivity activity = Robolectric.buildActivity(QuestionsActivity.class, intent).setup().get();
		// Questions load asynchronously, so callers only get the activity once a current question
		// exists.
		waitFor(() -> activity.getCurQuestion() != null);
		return activity;
	}

	private static void pick(QuestionsActivity activity, int position) {
		ListView answers = (ListView) activity.mQuestionsFragment.getCurQuestionView().findViewById(App.id("answer"));
		// getChildAt only returns rows that have been laid out, so the position must be on screen.
		// The position doubles as the row id.
		answers.performItemClick(answers.getChildAt(position), position, position);
	}

	private static String text(QuestionsActivity activity, String id) {
		return ((TextView) activity.mQuestionsFragment.getCurQuestionView().findViewById(App.id(id))).getText().toString();
	}

	@Test
	public void commitShowsVerdictAndSavesWrongQuestion() throws Exception {
		QuestionsActivity activity = open("questions://www.quizapp.example/question/questionList.json?paper_id=1");
		View commit = activity.findViewById(App.id("test_button_commit"));
		activity.onClick(commit);
		// Committing with nothing chosen gives the no-answer toast instead of a verdict.
		assertEquals(App.string("test_no_answer"), ShadowToast.getTextOfLatestToast());

		pick(activity, 1);
		activity.onClick(commit);
		assertTrue(text(activity, "true_answer").contains("回答正确"));
		// For a right answer the annotation view stays hidden. For the wrong answer below, it is
		// shown with the wrong-question note.
		assertEquals(View.GONE, activity.mQuestionsFragment.getCurQuestionView().findViewById(App.id("annotation")).getVisibility());

		activity.findViewById(App.id("test_button_next")).performClick();
		waitFor(() -> "102".equals(activity.getCurQuestion().getId()));
		pick(activity, 0);
		activity.onClick(commit);
		assertTrue(text(activity, "true_answer").contains("正确答案是 A,C"));
		assertTrue(text(activity, "annotation").startsWith("main 函数可以写在任意位置"));
		assertTrue(text(activity, "annotation").contains("本题已加入错题本"));
		// Offset 0 and limit 500 read the whole wrong-question store for this code version.
		// Question 102, answered wrongly here, should be the only entry.
		List<JSONObject> wrong = AnswerManager.getInstance(App.mContext).getWrongTitle(TestLoader.CODE_VERSION, 0, 500);
		assertEquals(1, wrong.size());
		assertEquals("102", wrong.get(0).getString("title_id"));

		// A completion answer is right when it is one of the true answer's alternatives ("10或十").
		activity.findViewById(App.id("test_button_next")).performClick();
		waitFor(() -> "103".equals(activity.getCurQuestion().getId()));
		((TextView) activity.mQuestionsFragment.getCurQuestionView().findViewById(App.id("answer"))).setText("十");
		activity.onClick(commit);
		assertTrue(text(activity, "true_answer").contains("回答正确"));
		// The count stays at 1, so a right completion answer adds nothing to the store.
		assertEquals(1, AnswerManager.getInstance(App.mContext).getWrongTitle(TestLoader.CODE_VERSION, 0, 500).size());
		// Rebinding the pager's pages checks that the verdict survives redrawing and is not only
		// painted on the views present at commit time.
		activity.mQuestionsFragment.mRecyclerView.getAdapter().notifyDataSetChanged();
		idle();
		assertTrue(text(activity, "true_answer").contains("回答正确"));
	}

	@Test
	public void pastMaxFreeCountWithoutVipShowsPayDialog() throws Exception {
		QuestionsActivity activity = open("questions://www.quizapp.example/question/questionList.json?paper_id=1");
		View commit = activity.findViewById(App.id("test_button_commit"));
		for (String id : new String[] {"102", "103", "104"}) {
			activity.findViewById(App.id("test_button_next")).performClick();
			waitFor(() -> id.equals(activity.getCurQuestion().getId()));
		}
		// Three presses of next from the first question reach the last free one, whose zero-based
		// index is one less than the free count.
		assertEquals(Config.mMaxFreeCount - 1, activity.getCurQuestion().getIndex());
		pick(activity, 1);
		activity.onClick(commit);
		assertTrue(text(activity, "true_answer").contains("回答正确"));

		activity.findViewById(App.id("test_button_next")).performClick();
		waitFor(() -> "105".equals(activity.getCurQuestion().getId()));
		// On the question past the limit, committing with no answer opens the pay dialog instead
		// of the no-answer toast, and the true-answer layout stays hidden.
		activity.onClick(commit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(App.id("base_dialog_text_message"))).getText().toString().contains("免费练习的题目已用完"));
		assertEquals(View.GONE, activity.mQuestionsFragment.getCurQuestionView().findViewById(App.id("layout_true_answer")).getVisibility());
	}
}
