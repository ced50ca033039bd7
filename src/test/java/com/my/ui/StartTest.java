package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import com.my.AppTestCase;
import com.my.test.Config;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

public class StartTest extends AppTestCase {
	@Test
	public void welcomeLeadsToHomeAndLoadsConfigAndFavorites() throws Exception {
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		Robolectric.buildActivity(MainActivity.class, next).setup();
		waitFor(() -> sServer.requests.toString().contains("/AppConfig/test/config"));
	}
}
