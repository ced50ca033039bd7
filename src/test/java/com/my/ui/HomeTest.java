package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lf.app.App;
import com.my.AppTestCase;
import com.zaaach.citypicker.CityManager;
import com.zaaach.citypicker.model.City;
import com.zw.zuji.user.UserManager;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTestCase {
	@Test
	public void homeShowsServerTestsAndEntriesDaysLeftAndSignsIn() throws Exception {
		City city = new City();
		city.setName("杭州");
		city.setRoot("浙江");
		CityManager.getInstance(App.mContext).setCity(city);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(App.id("main_fragment_home"));
		final TestsFragment tests = (TestsFragment) home.getChildFragmentManager().findFragmentById(App.id("home_layout_tests"));
		final GridView grid = (GridView) home.getView().findViewById(App.id("home_grid_entry"));
		waitFor(() -> tests.getAdapter().getCount() > 1 && grid.getAdapter().getCount() > 0
				&& UserManager.getInstance(main).getUser() != null);

		assertEquals(3, tests.getAdapter().getCount());
		assertEquals("浙江计算机二级C语言 2019年3月真题", text(tests.getAdapter().getView(0, null, tests.getListView()), "name"));
		assertEquals("浙江计算机二级C语言 2018年9月真题", text(tests.getAdapter().getView(1, null, tests.getListView()), "name"));
		String[] titles = {"我的收藏", "我的错题", "考试记录", "模拟题"};
		assertEquals(titles.length, grid.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], text(grid.getAdapter().getView(i, null, grid), "grid_entry_title"));
		}
		grid.getAdapter().getView(3, null, grid).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals("tests://www.quizapp.example/question/question.json?type=2", opened.getDataString());
		assertEquals(TestsActivity.class.getName(), main.getPackageManager().resolveActivity(opened, 0).activityInfo.name);

		long days = Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(App.string("home_time"))));
		assertEquals(String.format(App.string("home_time_pre"), days), text(home.getView(), "home_text_time"));
		assertTrue(sServer.requests.toString().contains("/user/login.json"));
		assertTrue(UserManager.getInstance(main).getUser().getId().length() > 0);
	}

	private static String text(View view, String id) {
		return ((TextView) view.findViewById(App.id(id))).getText().toString();
	}

	@Test
	public void homeStaysUpWhenSignInFails() throws Exception {
		sServer.failing.add("/user/login.json");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(App.id("main_fragment_home"));
		final TestsFragment tests = (TestsFragment) home.getChildFragmentManager().findFragmentById(App.id("home_layout_tests"));
		waitFor(() -> tests.getAdapter().getCount() > 1 && sServer.failing.isEmpty());
		assertTrue(home.getView().isShown());
		assertNull(UserManager.getInstance(main).getUser());
	}
}
