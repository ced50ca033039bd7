/*
 * Covers the timed test screen: opening a test from the home list, the answered count and
 * countdown, the automatic move after a single choice, paging through every answer type with true
 * answers hidden, and leaving by back. Commit depends on the is_vip right. Without it, commit
 * shows the pay dialog and stores nothing. payForVip signs in, installs the payment app package
 * and sets the pay result so that the dialog's buy button grants is_vip. After that, commit opens
 * a dialog whose base_dialog_text_button_1 either toasts about having no answer or stores the
 * answers and a record, then opens the score screen.
 */
package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.my.AppTestCase;
import com.my.test.Test;
import com.my.test.TestLoader;
import com.my.test.answer.AnswerManager;
import com.zw.zuji.right.RightsManager;
import com.zw.zuji.user.UserManager;

import java.time.Duration;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TestActivityTest extends AppTestCase {
	/**
	 * The same test JSON that the score screen is expected to receive unchanged.
	 */
	private static final String TEST_1 = "{\"id\":\"1\",\"answer_time\":120,\"question_num\":5,\"total_score\":60}";

	@org.junit.Test
	public void tappedTestLoadsQuestionsAndSingleChoiceMovesOn() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(App.id("main_fragment_home"));
		final TestsFragment tests = (TestsFragment) home.getChildFragmentManager().findFragmentById(App.id("home_layout_tests"));
		waitFor(() -> tests.getAdapter().getCount() > 1);
		ListView list = tests.getListView();
		// Skips the header rows so the click lands on the first test row, whose id is 1.
		int row = list.getHeaderViewsCount();
		// getView builds the row directly, so no layout pass is needed before the click.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", new Gson().fromJson(intent.getStringExtra("test"), Test.class).getId());

		TestActivity activity = open(intent);
		assertEquals("101", activity.getCurQuestion().getId());
		assertEquals("0/5", text(activity, "test_text_count"));
		// answer_time 120 shows as 120:00. Allowing 119:ss covers one tick of the countdown before
		// the read.
		assertTrue(text(activity, "test_time").matches("120:00|119:\\d\\d"));
		pick(activity, 1);
		assertEquals("1/5", text(activity, "test_text_count"));
		// After 400 ms the screen is still on 101, and by 1400 ms in total it has moved to 102. So
		// the automatic move fires between those two marks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals("101", activity.getCurQuestion().getId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("102", activity.getCurQuestion().getId());
	}

	@org.junit.Test
	public void commitWithoutVipShowsPayDialogAndStoresNothing() throws Exception {
		TestActivity activity = open(testIntent());
		pick(activity, 1);
		activity.onClick(activity.findViewById(App.id("test_button_commit")));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(App.string("add_pay_title"), text(dialog, "base_dialog_text_title"));
		// A null answer map means nothing was stored for test 1.
		assertNull(AnswerManager.getInstance(App.mContext).getAnswer("1"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@org.junit.Test
	public void commitWithPaidVipStoresAnswersRecordAndOpensScore() throws Exception {
		TestActivity activity = open(testIntent());
		payForVip(activity);
		pick(activity, 1);
		activity.onClick(activity.findViewById(App.id("test_button_commit")));
		// This dialog button goes ahead with the commit.
		ShadowDialog.getLatestDialog().findViewById(App.id("base_dialog_text_button_1")).performClick();

		// Only 101 was picked, and row 1 is stored as B.
		assertEquals(Collections.singletonMap("101", "B"), AnswerManager.getInstance(App.mContext).getAnswer("1"));
		LoadParam record = new LoadParam().addParams("load_from", "record");
		// Loading from the record source shows that test 1 was saved as a finished test.
		TestLoader.getInstance().loadResource(record);
		assertEquals("1", TestLoader.getInstance().get(record).get(0).getId());
		Intent score = shadowOf(activity).getNextStartedActivity();
		assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
		assertEquals(TEST_1, score.getStringExtra("test"));
		assertTrue(activity.isFinishing());
	}

	@org.junit.Test
	public void commitWithVipButNoAnswerOnlyToasts() throws Exception {
		TestActivity activity = open(testIntent());
		payForVip(activity);
		activity.onClick(activity.findViewById(App.id("test_button_commit")));
		ShadowDialog.getLatestDialog().findViewById(App.id("base_dialog_text_button_1")).performClick();
		assertEquals(App.string("test_no_answer"), ShadowToast.getTextOfLatestToast());
		assertNull(AnswerManager.getInstance(App.mContext).getAnswer("1"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@org.junit.Test
	public void buttonsPageThroughEveryQuestionTypeWithTrueAnswersHidden() throws Exception {
		TestActivity activity = open(testIntent());
		String[] ids = {"101", "102", "103", "104", "105"};
		String[] kinds = {"single", "multiple", "text", "single", "none"};
		for (int i = 0; i < ids.length; i++) {
			// Previous on the first question keeps it at 101. After that, each pass steps forward
			// once.
			press(activity, i == 0 ? "test_button_previous" : "test_button_next");
			assertEquals(ids[i], activity.getCurQuestion().getId());
			View page = activity.mQuestionsFragment.getCurQuestionView();
			// Question 105 has no answer view, so kind reports none.
			assertEquals(kinds[i], kind(page.findViewById(App.id("answer"))));
			assertEquals(View.GONE, page.findViewById(App.id("layout_true_answer")).getVisibility());
		}
		press(activity, "test_button_previous");
		// Previous from the last question goes back one.
		assertEquals("104", activity.getCurQuestion().getId());
	}

	@org.junit.Test
	public void backLeavesAtOnceWithoutAnswersAndOnSecondPressWithThem() throws Exception {
		TestActivity activity = open(testIntent());
		// With no answers given, a single back press finishes at once.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		activity = open(testIntent());
		pick(activity, 1);
		// With an answer given, the first back press only shows the quit toast.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(App.string("main_quit"), ShadowToast.getTextOfLatestToast());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	private static void press(TestActivity activity, String button) {
		activity.findViewById(App.id(button)).performClick();
		// Runs a second of main-looper work so that the page change and any delayed tasks finish
		// before the caller reads the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String kind(View answer) {
		if (answer instanceof EditText) {
			return "text";
		} else if (answer instanceof ListView) {
			return ((ListView) answer).getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE ? "multiple" : "single";
		}
		// Any other view type is reported by class name, so a failed assertion shows what was
		// actually found.
		return answer == null ? "none" : answer.getClass().getName();
	}

	private static Intent testIntent() {
		return new Intent(App.mContext, TestActivity.class).putExtra("test", TEST_1);
	}

	private static TestActivity open(Intent intent) throws Exception {
		final TestActivity activity = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
		waitFor(() -> activity.getCurQuestion() != null);
		return activity;
	}

	/** Picks the answer row on the current single-choice page. */
	private static void pick(TestActivity activity, int position) {
		ListView answers = (ListView) activity.mQuestionsFragment.getCurQuestionView().findViewById(App.id("answer"));
		// getView works on rows that are not yet laid out, unlike getChildAt.
		answers.performItemClick(answers.getAdapter().getView(position, null, answers), position, position);
	}

	/** Signs in and buys is_vip through the pay dialog, Alipay present and answering paid. */
	private static void payForVip(TestActivity activity) throws Exception {
		UserManager.getInstance(App.mContext).login();
		waitFor(() -> UserManager.getInstance(App.mContext).getUser() != null);
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		shadowOf(App.mContext.getPackageManager()).installPackage(alipay);
		// Sets the result string the pay task will return, before the dialog starts paying.
		PayTask.sResult = "resultStatus={9000};memo={};result={}";
		activity.onClick(activity.findViewById(App.id("test_button_commit")));
		// The first commit without the right opened the pay dialog. This is its buy button.
		ShadowDialog.getLatestDialog().findViewById(App.id("base_dialog_text_button")).performClick();
		// The right is granted asynchronously after the pay result.
		waitFor(() -> RightsManager.getRight(App.mContext, "is_vip"));
	}

	private static String text(TestActivity activity, String id) {
		return ((TextView) activity.findViewById(App.id(id))).getText().toString();
	}

	private static String text(Dialog dialog, String id) {
		return ((TextView) dialog.findViewById(App.id(id))).getText().toString();
	}
}
