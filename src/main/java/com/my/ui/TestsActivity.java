/*
 * Lists tests using the query parameters of the intent's data Uri as load parameters. When the Uri
 * has no query parameters, it asks for "record", which TestsFragment treats as the finished-tests
 * list. It also logs a "show_tests" event and sets the title bar from the "title" extra.
 */
package com.my.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.TitleBar;

import java.util.Set;

public class TestsActivity extends FragmentActivity{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(App.layout("test_activity_tests"));
        // The intent must carry a data Uri; its query names become load keys verbatim.
        Uri uri=getIntent().getData();
        Set<String> set=uri.getQueryParameterNames();
        LoadParam param=new LoadParam();
        if(set.size()>0){
            for(String key:set){
                param.addParams(key, uri.getQueryParameter(key));
            }
        }else{
            param.addParams("load_from", "record");
        }
        TestsFragment fragment=(TestsFragment) getSupportFragmentManager().findFragmentById(
                App.id("tests_layout_tests"));
        fragment.goToLoad(param);
        DataCollect.getInstance(App.mContext).addEvent(this,
                "show_tests", uri.getQuery() + "");

        String title=getIntent().getStringExtra("title");
        TitleBar titleBar=(TitleBar) findViewById(App.id("title_bar"));
        titleBar.setTitle(title);
    }
}
