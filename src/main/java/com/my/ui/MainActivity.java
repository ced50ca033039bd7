/*
 * Activity that shows its layout, found by resource name, then runs load on a new Config on every
 * creation.
 */
package com.my.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lf.app.App;
import com.my.test.Config;

/**
 * 主界面，布局中放着HomeFragment
 */
public class MainActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(App.layout("test_activity_main"));
		new Config(this).load();
	}
}
