/*
 * Checks the test list screen in two modes chosen by its URI. With a query it lists matching tests
 * from the server and opens the test screen. Without one it lists finished tests with their
 * answered count out of question_num, opens the score screen, and rereads the count on resume.
 * finishTest2 builds the finished state by saving test 2 as a record and storing one answer per
 * given question id.
 */
package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lf.app.App;
import com.my.AppTestCase;
import com.my.test.TestLoader;
import com.my.test.answer.AnswerManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TestsActivityTest extends AppTestCase {
	private ActivityController<TestsActivity> open(String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.setClassName(App.mContext, App.mContext.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(TestsActivity.class, intent).setup();
	}

	private static void finishTest2(String... questionIds) {
		com.my.test.Test test = new Gson().fromJson("{\"id\":\"2\",\"name\":\"全国计算机二级C语言 2018年9月真题\",\"question_num\":5}",
				com.my.test.Test.class);
		TestLoader.getInstance().saveRecord(test);
		for (String id : questionIds) {
			// Each id adds one stored answer, so the progress shown equals the number of ids
			// given. For example, two ids against question_num 5 give 2/5.
			AnswerManager.getInstance(App.mContext).addUserAnswer("2", id, "A");
		}
	}

	private static ListView list(TestsActivity activity) {
		return (ListView) activity.findViewById(App.id("simple_fenye_list"));
	}

	private static String text(ListView list, int row, String id) {
		// Reads a laid-out row, so callers first wait for child views to exist.
		return ((TextView) list.getChildAt(row).findViewById(App.id(id))).getText().toString();
	}

	@Test
	public void queryListsMatchingTestsFromServer() throws Exception {
		TestsActivity activity = open("tests://www.quizapp.example/question/question.json?type=2").get();
		ListView list = list(activity);
		// Waits for both the adapter data and the laid-out rows, since text looks up views by row
		// position.
		waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		assertEquals("浙江省计算机二级C语言 模拟题（一）", text(list, 0, "name"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(TestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noQueryListsFinishedTestsWithProgressAndOpensScore() throws Exception {
		finishTest2("201", "202");
		TestsActivity activity = open("tests://www.quizapp.example/question/question.json").get();
		ListView list = list(activity);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("全国计算机二级C语言 2018年9月真题", text(list, 0, "name"));
		assertEquals("2/5", text(list, 0, "test_text_score"));
		ProgressBar progress = (ProgressBar) list.getChildAt(0).findViewById(App.id("test_progress"));
		assertEquals(2, progress.getProgress());
		assertEquals(5, progress.getMax());
		// A finished test opens the score screen instead of the test screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent score = shadowOf(activity).getNextStartedActivity();
		assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
		assertEquals("2", new Gson().fromJson(score.getStringExtra("test"), com.my.test.Test.class).getId());
	}

	@Test
	public void finishedProgressIsReadAgainOnResume() throws Exception {
		finishTest2("201");
		ActivityController<TestsActivity> controller = open("tests://www.quizapp.example/question/question.json");
		ListView list = list(controller.get());
		waitFor(() -> list.getChildCount() == 2 && "1/5".equals(text(list, 0, "test_text_score")));
		finishTest2("202", "203");
		// Pausing and resuming the same activity must pick up the added answers, 1 plus 2 giving
		// 3/5, without adding rows.
		controller.pause().resume();
		waitFor(() -> "3/5".equals(text(list, 0, "test_text_score")));
		assertEquals(2, list.getAdapter().getCount());
	}
}
