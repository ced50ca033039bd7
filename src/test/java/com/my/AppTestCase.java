package com.my;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.animation.AnimationUtils;

import com.alipay.sdk.app.PayTask;
import com.lf.alipay.tools.AliPay;
import com.lf.entry.EntryManager;
import com.lf.pay.PayManager;
import com.lf.switcher.Switcher;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogManager;
import com.lf.wxpay.tools.InstallPayPlugInTool;
import com.lf.wxpay.tools.WxPay;
import com.my.stub.StubServer;
import com.my.test.Config;
import com.my.test.QuestionLoader;
import com.my.test.TestLoader;
import com.my.test.answer.AnswerManager;
import com.zaaach.citypicker.CityManager;
import com.zw.zuji.user.UserManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test against the stand-in server, with the app's process-wide singletons cleared, as
 * in a freshly started process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	private static final Class<?>[] SINGLETONS = {QuestionLoader.class, TestLoader.class, AnswerManager.class,
			CityManager.class, EntryManager.class, UserManager.class, DataCollect.class, Switcher.class,
			DialogManager.class, PayManager.class, AliPay.class, WxPay.class, InstallPayPlugInTool.class};
	private static final String UNPAID = PayTask.sResult;
	protected static StubServer sServer;

	@Before
	public void startServer() {
		if (sServer == null) {
			sServer = StubServer.start();
		}
		sServer.requests.clear();
		// AnimationUtils keeps, per thread, the last frame time of an earlier test (the clock restarts
		// each test and frame time never goes back); read outside a frame it restarts from now.
		AnimationUtils.currentAnimationTimeMillis();
	}

	@After
	public void clearSingletons() throws Exception {
		PayTask.sResult = UNPAID;
		Config.mFee = 9.f;
		Config.mMaxFreeCount = 5;
		Config.mPayOrder.clear();
		Config.mPayOrder.addAll(Arrays.asList(1, 2, 3));
		for (Class<?> type : SINGLETONS) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					if (type == AnswerManager.class && field.get(null) != null) {
						((AnswerManager) field.get(null)).relese();
					}
					field.set(null, null);
				}
			}
		}
	}

	/** Runs what is due on the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds: HTTP answers arrive on other threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
