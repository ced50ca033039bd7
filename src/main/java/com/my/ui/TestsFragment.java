/*
 * Shows a paged list of tests from TestLoader. The list works in two modes chosen by the
 * "load_from" parameter. In "record" mode, rows show answered/total progress, and a click opens
 * ScoreActivity. Otherwise rows are plain, and a click opens TestActivity; both routes pass the
 * test as JSON. Per-test answered counts are cached and cleared on resume. A broadcast receiver,
 * registered in onActivityCreated and unregistered in onDestroy, rebinds rows when the city action
 * fires.
 */
package com.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.FenYeAdapter;
import com.lf.view.tools.SimpleFenYeAdapter;
import com.lf.view.tools.SimpleFenYeFragment2;
import com.my.test.Test;
import com.my.test.TestLoader;
import com.my.test.answer.AnswerManager;
import com.zaaach.citypicker.CityManager;

import java.util.HashMap;
import java.util.Map;

public class TestsFragment extends SimpleFenYeFragment2<Test> {
    private static final String TEST_LOAD_FORM="load_from";
    //已完成的测试列表
    private static final String TEST_LOAD_FORM_HISTORY="record";
    private boolean isFinishedTest;
    /**
     * Caches answered counts by test id, so rebinding rows does not query AnswerManager each time.
     */
    private Map<String, Integer> mFinishedNums;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setBackgroundColor(App.color("module_1"));
        mFinishedNums=new HashMap<String, Integer>();
        // These are static fields, so the texts apply to every FenYeAdapter, not only this list.
        FenYeAdapter.mLoadLoadFailedText=App.string("test_load_failed");
        FenYeAdapter.mLoadOverText=App.string("test_load_over");

        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(CityManager.getInstance(App.mContext).getAction());
        getContext().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DataCollect.getInstance(App.mContext).addEvent(getActivity(), "click_test");
        DataCollect.getInstance(App.mContext).onceEvent(getActivity(), "once_click_test");
        Intent i=null;
        Gson gson=new Gson();

        Test test=(Test) getAdapter().getItem(position);
        // The mode decides the target screen; both targets read the "test" extra as JSON.
        if(isFinishedTest){
            i=new Intent(getContext(), ScoreActivity.class);
            i.putExtra("test", gson.toJson(test));
        }else{
            i=new Intent(getContext(), TestActivity.class);
            i.putExtra("test", gson.toJson(test));
        }
        getContext().startActivity(i);
    }

    @Override
    public FenYeMapLoader2<Test> getLoader() {
        return TestLoader.getInstance();
    }

    @Override
    public SimpleFenYeAdapter.ViewHolder<Test> getViewHolder() {
        // The row layout depends on isFinishedTest, which goToLoad sets from the load parameters.
        return isFinishedTest?new FinishedTestHolder(App.layout("test_item_test_progress"),Test.class)
                :new SimpleViewHolder(App.layout("test_item_test"), Test.class);
    }

    @Override
    public void goToLoad(LoadParam param) {
        super.goToLoad(param);
        // Only the exact value "record" selects finished mode; a missing key gives false.
        isFinishedTest=TEST_LOAD_FORM_HISTORY.equals(param.getParams().get(TEST_LOAD_FORM));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the cache makes rows re-read answer counts, which may have changed in a test
        // just closed; finished lists are also reloaded.
        mFinishedNums.clear();
        if(isFinishedTest){
            onRefresh();
        }
    }

    public class FinishedTestHolder extends SimpleViewHolder{
        ProgressBar progressBar;
        TextView textProgress;
        public FinishedTestHolder(int layoutId, Class<Test> tClass) {
            super(layoutId, tClass);
        }

        @Override
        public View initView() {
            View view=super.initView();
            progressBar=(ProgressBar) view.findViewById(App.id("test_progress"));
            textProgress=(TextView) view.findViewById(App.id("test_text_score"));
            return view;
        }

        @Override
        public void initData(final Test t) {
            super.initData(t);
            // On a cache miss, the count is the number of stored answers for this test id, and it
            // is cached for later binds.
            Integer finshedNum=mFinishedNums.get(t.getId());
            if(finshedNum==null){
                Map<String, String> answersCache= AnswerManager.getInstance(App.mContext).getAnswer(t.getId());
                finshedNum=answersCache.size();
                mFinishedNums.put(t.getId(), finshedNum);
            }
            // For example, 7 stored answers on a 20-question test gives a bar at 7 of 20 and the
            // text "7/20".
            progressBar.setMax(t.getQuestion_num());
            progressBar.setProgress(finshedNum);
            textProgress.setText(finshedNum+"/"+t.getQuestion_num());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mReceiver);
    }
    private BroadcastReceiver mReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the city action triggers a rebind; data is not reloaded.
            if(intent.getAction().equals(CityManager.getInstance(App.mContext).getAction())){
                getAdapter().notifyDataSetChanged();
            }
        }
    };
}
