/*
 * Shows the result of a finished test, which arrives as a Gson JSON string in the "test" extra.
 * Questions come from the QuestionLoader singleton, keyed by the test's id as "paper_id". If none
 * are cached, a load starts, and the broadcast receiver re-runs showScore when the loader
 * broadcasts. showScore computes the score, counts wrong answers, saves the wrong questions in
 * index order and fills the score, wrong, right and total texts.
 */
package com.my.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.my.test.Question;
import com.my.test.QuestionLoader;
import com.my.test.Test;
import com.my.test.TestLoader;
import com.my.test.answer.AnswerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import static com.lf.app.App.id;
import static com.lf.app.App.layout;
import static com.lf.app.App.string;

public class ScoreActivity extends Activity implements Comparator<Question>{
	/**
	 * Reacts to every broadcast of the loader's action and recomputes the whole screen each time.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showScore();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("test_activity_score"));

		IntentFilter filter = new IntentFilter();
		filter.addAction(QuestionLoader.getInstance().getAction());
		// Registering before loadResource means a broadcast sent when that load ends is received.
		registerReceiver(mReceiver, filter);

		String testGson = getIntent().getStringExtra("test");
		Gson gson = new Gson();
		Test test = gson.fromJson(testGson, Test.class);
		LoadParam lp = new LoadParam();
		lp.addParams("paper_id", test.getId());
		ArrayList<Question> questionArray = QuestionLoader.getInstance().get(lp);
		if (questionArray.size() == 0) {
			QuestionLoader.getInstance().loadResource(lp);
		}
		// Renders at once from whatever is cached, then again on each broadcast.
		showScore();
	}

	public void onClick(View view) {
		if (view.getId() == id("score_layout_wrong")) {
			Intent intent = new Intent();
			intent.setClass(this, WrongQuestionActivity.class);
			intent.putExtra("test", getIntent().getStringExtra("test"));
			startActivity(intent);
		} else if (view.getId() == id("score_button_try_again")) {
			// This screen finishes before TestActivity starts with the same test JSON, so going
			// back from the new test does not return to this score.
			finish();
			Intent intent = new Intent();
			intent.setClass(this, TestActivity.class);
			intent.putExtra("test", getIntent().getStringExtra("test"));
			startActivity(intent);
		} else if (view.getId() == id("titlebar_btn_left")) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	public void showScore() {
		String testGson = getIntent().getStringExtra("test");
		Gson gson = new Gson();
		Test test = gson.fromJson(testGson, Test.class);
		LoadParam lp = new LoadParam();
		lp.addParams("paper_id", test.getId());
		ArrayList<Question> questionArray = QuestionLoader.getInstance().get(lp);
		float score = AnswerManager.getInstance(App.mContext).computeScore(test.getId(), questionArray);
		TextView textScore = (TextView) findViewById(id("score_text_score"));
		// The float is shown with Java's float formatting, so 85 displays as "85.0".
		textScore.setText(score + "");

		Map<String,String> wrongAnswer = AnswerManager.getInstance(App.mContext).getWrongAnswer(test.getId(), questionArray);
		String wrong = String.format(string("score_wrong"),wrongAnswer.size());
		TextView textWrong = (TextView) findViewById(id("score_text_wrong"));
		textWrong.setText(wrong);
		/**
		 * 保存错题
		 * 首先，找到错题
		 *
		 */
		ArrayList<Question> wrongQuesions = new ArrayList<>();
		// Matches each wrong-answer id against every question, so the work is wrong count ×
		// question count; a question id that appears twice in the list is added twice.
		for (String wrongQuesionId : wrongAnswer.keySet()) {
			for (Question question : questionArray) {
				if (wrongQuesionId.equals(question.getId())) {
					wrongQuesions.add(question);
				}
			}
		}
		// Sorted by getIndex ascending through compare below, so wrong questions are saved in
		// question order.
		Collections.sort(wrongQuesions, this);
		for (Question question : wrongQuesions) {
			/**
			 * 将错题保存下来
			 */
			String gsonString = gson.toJson(question);
			// Each wrong question is stored as its own JSON with its paper id and
			// TestLoader.CODE_VERSION; showScore runs on every broadcast, so saving repeats each
			// time.
			AnswerManager.getInstance(App.mContext).saveWrongTitle(question.getPaper_id(), question.getId(), null, gsonString, TestLoader.CODE_VERSION);
		}

		// Right count = questions − wrong; for example, 20 questions with 3 wrong gives 17.
		String right = String.format(string("score_right"),questionArray.size()-wrongAnswer.size());
		TextView textRight = (TextView) findViewById(id("score_text_right"));
		textRight.setText(right);

		// The int cast drops any fraction, so a total of 99.5 shows as 99.
		int total = (int) test.getTotal_score();
		String strtotal = String.format(string("score_total"),total);
		TextView textTotal = (TextView) findViewById(id("score_text_total"));
		textTotal.setText(strtotal);
	}

	@Override
	public int compare(Question lhs, Question rhs) {
		// Integer.compare avoids the overflow that subtracting indexes could cause.
		return Integer.compare(lhs.getIndex(),rhs.getIndex());
	}
}
