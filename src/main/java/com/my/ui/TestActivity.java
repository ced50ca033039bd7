/*
 * Runs a timed test for a paper passed as JSON in the "test" extra. It loads the paper's questions
 * into the shared questions fragment and starts a half-second countdown loop. Each time a question
 * is finished, it moves to the next page and updates the answered-count text. The commit button is
 * shown only to users with the "is_vip" right and leads to a confirmation dialog. On confirmation,
 * the cached answers replace any stored answers for the paper, a record is saved, and
 * ScoreActivity opens with the same JSON.
 */
package com.my.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.my.test.Config;
import com.my.test.Question;
import com.my.test.QuestionLoader;
import com.my.test.Test;
import com.my.test.TestLoader;
import com.my.test.answer.AnswerManager;
import com.my.ui.view.PayHelper;
import com.zw.zuji.right.RightsManager;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class TestActivity extends BaseQuestionsActivity implements DialogClickListener, QuestionModule.FinishQuestionListener{
    SimpleDateFormat mFormat=new SimpleDateFormat("HH:mm:ss");

    private Test mTest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "test" extra is required; every later step reads mTest, including the timer and
        // progress text.
        String testGson=getIntent().getStringExtra("test");
        Gson gson=new Gson();
        mTest=gson.fromJson(testGson, Test.class);
        LoadParam param=new LoadParam();
        param.addParams("paper_id", mTest.getId());
        param.addParams("from_where", "test");
        // The loader must be set before goToLoad, which uses it to fetch questions by "paper_id".
        mQuestionsFragment.setQuestionLoader(QuestionLoader.getInstance());
        mQuestionsFragment.goToLoad(param, QuestionModule.MODEL_TEST, this, "test");

        // The start time is taken here, so the countdown measures from screen creation, not from
        // when loading finishes.
        mStartTime=System.currentTimeMillis();
        mHandler.post(mRunnable);

        TextView textView=(TextView) findViewById(App.id("test_text_count"));
        String progress=App.string("test_progress");
        // The progress format takes the answered count and the total, so it starts at 0 of the
        // paper's question count.
        progress=String.format(progress, 0, mTest.getQuestion_num());
        textView.setText(progress);

        TextView commitText=(TextView) findViewById(App.id("test_button_commit"));
        commitText.setText(App.string("test_commit_test"));
        findViewById(App.id("test_layout_time")).setVisibility(View.VISIBLE);
    }

    public void onClick(View v) {
        if(v.getId()==App.id("test_button_commit")){
            // A null current question means nothing is loaded yet, so there is nothing to commit.
            if(getCurQuestion()==null){
                return;
            }
            // Users without the "is_vip" right get the pay dialog instead of the commit dialog and
            // cannot submit.
            if(!RightsManager.getRight(App.mContext, "is_vip")){
                new PayHelper(){
                    @Override
                    public Activity getActivity() {
                        return TestActivity.this;
                    }
                }.showPayDialog(App.string("add_pay_commit_message"), "pay_commit",
                        "vip", "vip", Config.mFee, App.string("add_pay_success"), "is_vip");
                return;
            }
            View view= View.inflate(this, App.layout("base_layout_dialog_2"), null);
            HashMap<Integer, String> idAndTexts=new HashMap<Integer, String>();
            idAndTexts.put(App.id("base_dialog_text_title"), App.string("test_commit_title"));
            idAndTexts.put(App.id("base_dialog_text_message"), App.string("test_commit_message"));
            idAndTexts.put(App.id("base_dialog_text_button_2"), App.string("test_commit_cancel"));
            idAndTexts.put(App.id("base_dialog_text_button_1"), App.string("test_commit_ok"));
            // The dialog is tagged "commit"; onDialogItemClick closes it by that same tag.
            DialogManager.getDialogManager().onShow(this, view, idAndTexts, "commit", this);
        }
    }

    private long mStartTime;
    /**
     * Any message advances the pager one question. The message code sent by onFinish is the
     * question index, but it is not read here.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mQuestionsFragment.next();
        }
    };
    /**
     * Recomputes remaining time from the start time on each run rather than counting ticks, so
     * delayed runs do not drift.
     */
    private Runnable mRunnable=new Runnable() {
        @Override
        public void run() {
            // Answer time is in minutes; for example, 30 gives 1,800,000 ms.
            long answerTime=mTest.getAnswer_time()*60*1000;
            long delay=System.currentTimeMillis()-mStartTime;
            long leftTime=answerTime-delay;
            if(leftTime>0){
                long leftMin=leftTime/(1000*60);
                // For example, 1,735,000 ms left gives 28 minutes and 55,000 ms remainder, shown
                // as "28:55".
                long leftSec=leftTime%(1000*60)/1000;
                ((TextView)findViewById(App.id("test_time"))).setText(new StringBuilder(
                        String.format("%02d", leftMin)).append(":")
                        .append(String.format("%02d", leftSec)).toString());
            }else{
                ((TextView)findViewById(App.id("test_time"))).setText("00:00");
            }
            // Reposts itself even after time runs out, so the loop continues showing "00:00" until
            // onDestroy removes it. Expiry does not submit the test.
            mHandler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting timer; without this it would keep touching views of the
        // destroyed activity.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onDialogItemClick(View view, String dialog) {
        if(view.getId()==App.id("base_dialog_text_button_2")){
            DialogManager.getDialogManager().onCancel(this, "commit");
            //取消，不提交
        }else if(view.getId()==App.id("base_dialog_text_button_1")){
            DialogManager.getDialogManager().onCancel(this, "commit");

            Map<String, String> answers=mQuestionsFragment.getQuestionModule().getAnswersCache();
            // With nothing answered, nothing is saved and the screen stays open.
            if(answers.size()==0){
                Toast.makeText(App.mContext, App.string("test_no_answer"),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            //将回答结果写入数据库
            AnswerManager.getInstance(App.mContext).deleteAnswer(mTest.getId());
            for(Map.Entry<String, String> entry: answers.entrySet()){
                AnswerManager.getInstance(App.mContext).addUserAnswer(mTest.getId(), entry.getKey(), entry.getValue());
            }
            //将record写入数据库
            TestLoader.getInstance().saveRecord(mTest);

            finish();
            //跳转到成绩界面
            Intent intent=new Intent();
            intent.setClass(this, ScoreActivity.class);
            // Forwards the original JSON string, so ScoreActivity sees the same paper.
            intent.putExtra("test", getIntent().getStringExtra("test"));
            startActivity(intent);
        }
    }

    @Override
    public void onFinish(Question question) {
        // The 500 ms delay lets the chosen answer show before the pager moves on.
        mHandler.sendEmptyMessageDelayed(question.getIndex(), 500);
        TextView textView=(TextView) findViewById(App.id("test_text_count"));
        String progress=App.string("test_progress");
        // The count is the size of the answer cache, so re-answering a question does not raise it.
        progress=String.format(progress,
                mQuestionsFragment.getQuestionModule().getAnswersCache().size(),
                mTest.getQuestion_num());
        textView.setText(progress);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        TextView textView=(TextView) findViewById(App.id("test_text_count"));
        String progress=App.string("test_progress");
        // Recomputed on page change because paging can happen without a new answer.
        progress=String.format(progress,
                mQuestionsFragment.getQuestionModule().getAnswersCache().size(),
                mTest.getQuestion_num());
        textView.setText(progress);
    }
}
