/*
 * Drives MainActivity with its home fragment against the server from AppTestCase. The first test
 * checks the first page of tests and the load-more row, paging on scroll, the entry grid and the
 * screen the grid opens, the days-left text and sign-in. The second test checks that a
 * TestsActivity opened and closed with the home URI leaves the home list's paging alone, and the
 * third that home still shows when sign-in fails. Tests load over HTTP on other threads, so each
 * test idles the main looper until the data is there.
 */
package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.my.AppTestCase;
import com.my.test.Test;
import com.my.test.TestLoader;
import com.zw.zuji.user.UserManager;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.robolectric.Robolectric;

public class HomeTest extends AppTestCase {
	@org.junit.Test
	public void homeShowsServerTestsAndEntriesDaysLeftAndSignsIn() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(App.id("main_fragment_home"));
		final TestsFragment tests = (TestsFragment) home.getChildFragmentManager().findFragmentById(App.id("home_layout_tests"));
		final GridView grid = (GridView) home.getView().findViewById(App.id("home_grid_entry"));
		// More than one row means at least one test beyond the load-more row; all three loads run
		// in parallel.
		waitFor(() -> tests.getAdapter().getCount() > 1 && grid.getAdapter().getCount() > 0
				&& UserManager.getInstance(main).getUser() != null);

		// A first page of 20 tests and the load-more row, more than one screen shows.
		assertEquals(21, tests.getAdapter().getCount());
		// Not every row is visible, so reaching the last row takes the scroll below.
		assertTrue(tests.getListView().getLastVisiblePosition() < tests.getListView().getCount() - 1);
		assertEquals("全国计算机二级C语言 2019年3月真题", text(tests.getAdapter().getView(0, null, tests.getListView()), "name"));
		assertEquals("全国计算机二级C语言 2018年9月真题", text(tests.getAdapter().getView(1, null, tests.getListView()), "name"));
		// At the bottom of the list the next page loads; a layout (another answer's) may come after the
		// loader has the page and before the list is told of it.
		ListView list = tests.getListView();
		// Selecting the last row, the load-more row, asks for the next page.
		list.setSelection(list.getCount() - 1);
		List<Test> loaded = TestLoader.getInstance().get(new LoadParam().addParams(Uri.parse(App.string("home_test_uri"))));
		// Runs main looper tasks one at a time, sleeping while the looper is empty, until the
		// loader holds at least 22 tests or 500 rounds pass.
		for (int i = 0; i < 500 && loaded.size() < 22; i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(20);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		// A fresh measure and layout at the list's present size make it pick up the rows the
		// loader already holds.
		list.requestLayout();
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// 23 rows are 22 tests, 20 from page 0 and two from page 1, plus the load-more row.
		waitFor(() -> tests.getAdapter().getCount() == 23);
		// The next page is page 1 of size 20.
		assertTrue(sServer.requests.toString().contains("type=1&start_page=1&size=20"));
		assertEquals("全国计算机二级C语言 2008年9月真题", text(tests.getAdapter().getView(21, null, tests.getListView()), "name"));
		String[] titles = {"我的收藏", "我的错题", "考试记录", "模拟题"};
		assertEquals(titles.length, grid.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], text(grid.getAdapter().getView(i, null, grid), "grid_entry_title"));
		}
		// The fourth entry opens the tests list of type 2, which must resolve to TestsActivity.
		grid.getAdapter().getView(3, null, grid).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals("tests://www.quizapp.example/question/question.json?type=2", opened.getDataString());
		assertEquals(TestsActivity.class.getName(), main.getPackageManager().resolveActivity(opened, 0).activityInfo.name);

		// Days left run from today to the home_time date and never go below 0, so a date already
		// past shows 0.
		long days = Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(App.string("home_time"))));
		assertEquals(String.format(App.string("home_time_pre"), days), text(home.getView(), "home_text_time"));
		assertTrue(sServer.requests.toString().contains("/user/login.json"));
		assertTrue(UserManager.getInstance(main).getUser().getId().length() > 0);
	}

	@org.junit.Test
	public void closingATestsListWithTheHomeQueryLeavesHomesNextPage() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(App.id("main_fragment_home"));
		final TestsFragment tests = (TestsFragment) home.getChildFragmentManager().findFragmentById(App.id("home_layout_tests"));
		waitFor(() -> tests.getAdapter().getCount() == 21);
		// The activity shares the home query, and is run through its whole life and destroyed
		// before home scrolls.
		Robolectric.buildActivity(TestsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(App.string("home_test_uri"))))
				.setup().pause().stop().destroy();
		tests.getListView().setSelection(tests.getListView().getCount() - 1);
		waitFor(() -> tests.getAdapter().getCount() == 23);
		// Page 0 must have been requested exactly once, so closing the other list did not restart
		// the shared load.
		assertEquals(1, sServer.requests.stream().filter(uri -> uri.contains("type=1&start_page=0")).count());
	}

	@org.junit.Test
	public void homeStaysUpWhenSignInFails() throws Exception {
		// The sign-in request fails until the server uses up this entry.
		sServer.failing.add("/user/login.json");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(App.id("main_fragment_home"));
		final TestsFragment tests = (TestsFragment) home.getChildFragmentManager().findFragmentById(App.id("home_layout_tests"));
		// An empty failing set shows that the sign-in request has been made.
		waitFor(() -> tests.getAdapter().getCount() > 1 && sServer.failing.isEmpty());
		assertTrue(home.getView().isShown());
		assertNull(UserManager.getInstance(main).getUser());
	}

	/**
	 * Reads the text of a child by resource name; the child must be a TextView.
	 */
	private static String text(View view, String id) {
		return ((TextView) view.findViewById(App.id(id))).getText().toString();
	}
}
