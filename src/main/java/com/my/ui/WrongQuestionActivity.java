/*
 * Shows wrong answers in scan mode, with no commit button or timer. Given a "test" extra, it
 * limits questions to that paper and preloads the answer cache with its wrong answers. Without
 * one, it uses paper id "-1". Loader data for the same parameters is released on destroy.
 */
package com.my.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.my.test.Question;
import com.my.test.QuestionLoader;
import com.my.test.Test;
import com.my.test.answer.AnswerManager;

import java.util.ArrayList;
import java.util.Map;

public class WrongQuestionActivity extends BaseQuestionsActivity{
    LoadParam mLoadParam;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String testGson=getIntent().getStringExtra("test");
        mLoadParam=new LoadParam();
        if(testGson==null){
            // "-1" is used when the screen is opened without a paper.
            mLoadParam.addParams("paper_id", "-1");
        }else{
            Gson gson=new Gson();
            Test test=gson.fromJson(testGson, Test.class);
            mLoadParam.addParams("paper_id", test.getId());
        }
        //get来的题目不同，可能是从某一个test进入，也可能是从主界面进入
        mQuestionsFragment.setQuestionLoader(QuestionLoader.getInstance());

        //根据loader加载题目
        mLoadParam.addParams("load_from", "wrong");
        // mLoadParam is kept in a field because the same object is later used to read questions
        // back and to release them.
        mQuestionsFragment.goToLoad(mLoadParam, QuestionModule.MODEL_SCAN, this, "wrong");


        if(testGson!=null){
            Gson gson=new Gson();
            Test test=gson.fromJson(testGson, Test.class);
            //将错题加入到缓存中，界面会查询
            ArrayList<Question> questions=QuestionLoader.getInstance().get(mLoadParam);
            Map<String, String> wrongAnswers=AnswerManager.getInstance(App.mContext).getWrongAnswer(
                    test.getId(), questions);
            mQuestionsFragment.getQuestionModule().setAnswersCache(wrongAnswers);
        }
        findViewById(App.id("test_button_commit")).setVisibility(View.GONE);
        findViewById(App.id("test_layout_time")).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees loader data held for these parameters.
        QuestionLoader.getInstance().release(mLoadParam);
    }
}
