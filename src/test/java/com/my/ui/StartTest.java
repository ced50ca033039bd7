/*
 * Walks the start-up path. The welcome screen reads favorite questions saved in shared
 * preferences, then after a delay opens the home screen and finishes. The home screen shows the
 * home fragment and loads the free count, fee and pay order from the server.
 */
package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lf.app.App;
import com.my.AppTestCase;
import com.my.test.Config;
import com.my.test.QuestionLoader;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

public class StartTest extends AppTestCase {
	@Test
	public void welcomeLeadsToHomeAndLoadsConfigAndFavorites() throws Exception {
		App.mContext.getSharedPreferences("question", Context.MODE_PRIVATE).edit()
				.putString("question", "[{\"id\":\"101\",\"paper_id\":\"1\",\"item_type\":1}]").commit();
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals("101", QuestionLoader.getInstance().getFavorites().get(0).getId());
		// Nothing is started before the delay runs out.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		// Advancing the main looper three seconds fires the delayed start.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.getSupportFragmentManager().findFragmentById(App.id("main_fragment_home")).getView().isShown());
		// The configuration loads asynchronously, so the fee and pay order are checked only after
		// the free count has arrived.
		waitFor(() -> Config.mMaxFreeCount == 3);
		assertEquals(12f, Config.mFee, 0f);
		assertEquals(Arrays.asList(2, 1, 3), Config.mPayOrder);
	}
}
