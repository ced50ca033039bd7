/*
 * Checks the two random entries on the home screen. Random question starts a questions URI with
 * sort=random, and its list request reaches the mock server. Random test starts the test screen
 * with one of the twenty loaded home tests, passed as a JSON extra.
 */
package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.my.AppTestCase;
import com.my.test.TestLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RandomTest extends AppTestCase {
	@Test
	public void randomQuestionOpensQuestionsFromServer() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(App.id("home_layout_random_question")).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("random", intent.getData().getQueryParameter("sort"));
		// The started intent only carries a URI, so its handling activity is resolved and pinned
		// before building it.
		intent.setClassName(App.mContext, App.mContext.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		QuestionsActivity questions = Robolectric.buildActivity(QuestionsActivity.class, intent).setup().get();
		waitFor(() -> questions.getCurQuestion() != null);
		// The shared server's recorded requests show that the list was fetched with the random
		// sort parameter.
		assertTrue(sServer.requests.toString().contains("/question/questionList.json?"));
		assertTrue(sServer.requests.toString().contains("sort=random"));
	}

	@Test
	public void randomTestOpensOneOfTheHomeTests() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoadParam home = new LoadParam().addParams(Uri.parse(App.string("home_test_uri")));
		// Waits for all twenty home tests so that the random pick below is made from a loaded
		// list.
		waitFor(() -> TestLoader.getInstance().get(home).size() == 20);
		main.findViewById(App.id("home_layout_random_test")).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
		com.my.test.Test test = new Gson().fromJson(intent.getStringExtra("test"), com.my.test.Test.class);
		// contains compares with equals, so the test deserialized from the extra has to equal one
		// of the loaded entries.
		assertTrue(TestLoader.getInstance().get(home).contains(test));
	}
}
