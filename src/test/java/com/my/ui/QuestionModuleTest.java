/*
 * Binds QuestionModule pages in test mode and clicks their answers to check the cached answer per
 * question id. Each page is a question with options A, B and C; type 2 is multiple choice and type
 * 1 single choice. The finish listener records each question it is given, to count reports.
 */
package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lf.app.App;
import com.my.AppTestCase;
import com.my.test.Question;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class QuestionModuleTest extends AppTestCase {
	/**
	 * Every question reported by the module through onFinish.
	 */
	private final ArrayList<Question> mFinished = new ArrayList<Question>();
	/**
	 * Starts from an empty question list, with the cache keyed by question id.
	 */
	private final QuestionModule mModule = new QuestionModule(new ArrayList<Question>(),
			new QuestionModule.FinishQuestionListener() {
				@Override
				public void onFinish(Question question) {
					mFinished.add(question);
				}
			}, QuestionModule.MODEL_TEST);

	/** Binds a question page of the given type and returns its answer list. */
	private ListView page(int type) {
		// Options A, B and C are at list positions 0, 1 and 2.
		Question question = new Gson().fromJson("{\"id\":\"q\",\"item_type\":" + type + ",\"true_answer\":\"A\","
				+ "\"answer\":[{\"tag\":\"A\"},{\"tag\":\"B\"},{\"tag\":\"C\"}]}", Question.class);
		QuestionModule.RVBaseViewHolder holder = mModule.getViewHolder(
				new FrameLayout(RuntimeEnvironment.getApplication()), RuntimeEnvironment.getApplication(), type);
		// Binding the question fills the answer list that the clicks act on.
		holder.onBindViewHolder(question);
		return (ListView) holder.itemView.findViewById(App.id("answer"));
	}

	private static void click(ListView list, int... positions) {
		for (int position : positions) {
			// No view is passed; the position doubles as the item id.
			list.performItemClick(null, position, position);
		}
	}

	@Test
	public void multipleChoiceRebuildsInAnswerOrderAndDeselectRemoves() {
		ListView list = page(2);
		// Clicking C then A gives A,C: the answer follows option order, not click order.
		click(list, 2, 0);
		assertEquals("A,C", mModule.getAnswersCache().get("q"));
		// Adding B puts it in its place between A and C.
		click(list, 1);
		assertEquals("A,B,C", mModule.getAnswersCache().get("q"));
		// A second click on C deselects it.
		click(list, 2);
		assertEquals("A,B", mModule.getAnswersCache().get("q"));
		// With every option deselected the entry is removed, not left empty.
		click(list, 0, 1);
		assertFalse(mModule.getAnswersCache().containsKey("q"));
		// Multiple choice never reports a finish.
		assertEquals(0, mFinished.size());
	}

	@Test
	public void singleChoiceReplacesAndReportsEachPick() {
		ListView list = page(1);
		// A then C: each pick replaces the one before.
		click(list, 0, 2);
		assertEquals("C", mModule.getAnswersCache().get("q"));
		// Both picks were reported, one per click.
		assertEquals(2, mFinished.size());
	}
}
