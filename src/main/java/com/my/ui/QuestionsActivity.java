/*
 * Runs the practice screen: it picks a question loader, starts loading in practice mode and
 * registers itself as the finish listener. Pressing the commit button first checks the
 * free-question limit. It then commits the current cached answer, marks it right or wrong, records
 * wrong answers, and reveals the result panel with an animation. onFinish refreshes the
 * answered-count label from the size of the answer cache.
 */
package com.my.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.view.tools.TitleBar;
import com.my.test.Config;
import com.my.test.Question;
import com.my.test.QuestionLoader;
import com.my.test.TestLoader;
import com.my.test.answer.AnswerManager;
import com.my.ui.view.PayHelper;
import com.zw.zuji.right.RightsManager;

import java.util.Arrays;

public class QuestionsActivity extends BaseQuestionsActivity implements QuestionModule.FinishQuestionListener {
    private Handler mHandler = new Handler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuestionLoader questionLoader;
        // A random extra of exactly "true" gets a fresh loader; otherwise the shared instance is
        // reused.
        if ("true".equals(getIntent().getStringExtra("random"))) {
            questionLoader = new QuestionLoader(App.mContext, 100, 0);
        } else {
            questionLoader = QuestionLoader.getInstance();
        }
        LoadParam loadParam = new LoadParam();
        // Load parameters come from the intent's data, so the launching intent selects which
        // questions are loaded.
        loadParam.addParams(getIntent().getData());
        mQuestionsFragment.setQuestionLoader(questionLoader);
        // In practice mode, answers are checked only when committed through onClick, and this
        // activity receives the onFinish calls.
        mQuestionsFragment.goToLoad(loadParam, QuestionModule.MODEL_PRACTICE, this, "random");
        TextView textView = (TextView)findViewById(App.id("test_text_count"));
        textView.setVisibility(View.GONE);
        TitleBar titleBar = (TitleBar) findViewById(App.id("title_bar"));
        if (getIntent().getStringExtra("title") != null) {
        	titleBar.setTitle(getIntent().getStringExtra("title"));
        }
    }

    public void onClick(View v) {
        if (v.getId() == App.id("test_button_commit")
                && getCurQuestion() != null) {
        	// A question whose index reaches the free limit requires the vip right. Without it,
        	// the pay dialog replaces the commit entirely.
        	if (getCurQuestion().getIndex() >= Config.mMaxFreeCount && !RightsManager.getRight(App.mContext,"is_vip")) {
        		PayHelper payHelper = new PayHelper() {
					@Override
					public Activity getActivity() {
						return QuestionsActivity.this;
					}
				};
				payHelper.showPayDialog(App.string("add_pay_max_message"), "pay_max_count", "vip", "vip", Config.mFee, App.string("add_pay_success"), "is_vip");
        	} else {
	            String answer = mQuestionsFragment.getQuestionModule().
	                    getAnswersCache().
	                    get(getCurQuestion().getId());
	            // Reading questions (type 5) have no user input, so their true answer is committed
	            // as the answer. They always pass the null check and skip the right/wrong
	            // comparison below.
	            if (getCurQuestion().getItem_type() == 5) {
	                answer = getCurQuestion().getTrue_answer();
	            }
	            if (answer == null) {
	            	Toast.makeText(App.mContext, App.string("test_no_answer"), Toast.LENGTH_SHORT).show();
	            } else {
	                mQuestionsFragment.getQuestionModule().commitAnswer(
	                        getCurQuestion().getId(), answer);
	                final View trueAnswerView = mQuestionsFragment.getCurQuestionView().
	                        findViewById(App.id("layout_true_answer"));
	                TextView trueAnswerText = (TextView) mQuestionsFragment.getCurQuestionView().
	                        findViewById(App.id("true_answer"));
	                final TextView annotationText = (TextView) mQuestionsFragment.getCurQuestionView().
	                        findViewById(App.id("annotation"));
	                if (getCurQuestion().getItem_type() != 5) {
		                // The answer is right if the cached answer equals any separator-split form
		                // of the true answer. For multiple choice the cache holds comma-joined
		                // tags, so the true answer must be in the same form to match.
		                if (Arrays.asList(getCurQuestion().getTrue_answer().trim().split("\\s*或\\s*")).contains(answer)) {
		                    trueAnswerText.setText(Html.fromHtml(App.string("test_right")));
		                    annotationText.setVisibility(View.GONE);
		                } else {
		                    String value = App.string("test_wrong");
		                    trueAnswerText.setText(Html.fromHtml(value.replace("@", getCurQuestion().getTrue_answer())));
		                    annotationText.setText(Html.fromHtml(getCurQuestion().getAnnotation() + App.string("test_wrong_note")));
		                    annotationText.setVisibility(View.VISIBLE);
		                    // A wrong answer is saved as the question's JSON together with its
		                    // paper id and question id.
		                    Gson gson = new Gson();
	                        String datas = gson.toJson(getCurQuestion());
	                        AnswerManager.getInstance(App.mContext).saveWrongTitle(
	                        		getCurQuestion().getPaper_id(), getCurQuestion().getId(), null, 
	                        		datas, TestLoader.CODE_VERSION);
		                }
	                }
	                // The panel fades in from transparent while sliding up 500 px over 500 ms.
	                // fillAfter keeps the final, visible state once the animation ends.
	                AnimationSet set = new AnimationSet(true);
	                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
	                set.addAnimation(alphaAnimation);
	                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 500, 0);
	                set.addAnimation(translateAnimation);
	                set.setDuration(500);
	                set.setFillAfter(true);
	                trueAnswerView.setVisibility(View.VISIBLE);
	                trueAnswerView.startAnimation(set);
	                // The scroll is delayed 100 ms so the panel, just made visible, has a layout
	                // pass before its Y position is read.
	                mHandler.postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                        mQuestionsFragment.getCurQuestionView().smoothScrollTo(0, (int) trueAnswerView.getY());
	                    }
	                }, 100);
	                // Closes the soft keyboard that was opened for a completion field, if any view
	                // holds focus.
	                View focusView = getCurrentFocus();
	                if (focusView != null) {
	                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	                }
	            }
        	}
        }
    }
  
    @Override  
    protected void onDestroy() {  
        super.onDestroy();
    }  
    @Override
    public void onFinish(Question question) {
    	// Shows answered/total: for example, 3 cached answers out of 100 loaded questions gives
    	// "3/100". The count is the number of cache entries, so clearing every multiple-choice
    	// selection on a question lowers it.
    	TextView textView = (TextView)findViewById(App.id("test_text_count"));
        textView.setText(
	                String.valueOf(mQuestionsFragment.getQuestionModule().getAnswersCache().size()) +
	                "/" +
	                String.valueOf(mQuestionsFragment.getQuestionLoader().get(mQuestionsFragment.getLoadParam()).size()));
    }
}
