/*
 * Shows the welcome layout and sets MainActivity as the next screen. It also starts loading
 * favorite questions and records a one-time "new_user" event.
 */
package com.my.ui;

import android.os.Bundle;

import com.lf.app.App;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.activity.BaseWelcomeActivity;
import com.my.test.QuestionLoader;

public class WelcomeActivity extends BaseWelcomeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(App.layout("test_activity_welcome"));
        setGoToClass(MainActivity.class.getName(), new Bundle());
        QuestionLoader.getInstance().loadFavorites();
        DataCollect.getInstance(this).onceEvent(this, "new_user");
    }
}
