/*
 * Tests the pay dialog and the pay plug-in flow for buying the is_vip right. payFromDialog shows
 * the dialog from PayHelper for the given activity, taps its button and checks the dialog closed;
 * what happens next depends on which packages the shadow package manager has installed and on
 * PayTask.sResult, which AppTestCase puts back after each test. Other tests check that PayActivity
 * copies pay_info into Constant and offers to install the plug-in, and that one plug-in result
 * broadcast reaches its listener once however often pay was tapped.
 */
package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lf.app.App;
import com.lf.pay.Constant;
import com.lf.pay.PayActivity;
import com.lf.pay.PayManager;
import com.my.AppTestCase;
import com.my.ui.view.PayHelper;
import com.zw.zuji.right.RightsManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTestCase {
	@Test
	public void noPaymentAppGivesToast() {
		// With no payment app installed, only a toast follows and no request is sent.
		payFromDialog(Robolectric.setupActivity(Activity.class));
		assertEquals(App.string("user_details_no_alipay"), ShadowToast.getTextOfLatestToast());
		assertTrue(sServer.requests.isEmpty());
	}

	@Test
	public void alipayOrderGoesThroughTheServerAndOnlyAPaidAnswerGrantsVip() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		PackageInfo alipay = new PackageInfo();
		// Installing this package name lets the payment go through PayTask.
		alipay.packageName = "com.eg.android.AlipayGphone";
		shadowOf(activity.getPackageManager()).installPackage(alipay);
		payFromDialog(activity);
		// The result comes back off the main thread, so the test waits for the toast.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		// The order is requested from the server before paying, so it is the first request.
		assertTrue(sServer.requests.get(0).startsWith("http://203.0.113.10/pay/alipayReturn.json?"));
		assertFalse(RightsManager.getRight(activity, "is_vip"));

		// With this result string the same flow grants is_vip.
		PayTask.sResult = "resultStatus={9000};memo={};result={}";
		payFromDialog(activity);
		waitFor(() -> RightsManager.getRight(activity, "is_vip"));
		assertEquals(App.string("add_pay_success"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payActivityTakesPayInfoAndInstallsThePlugIn() {
		// Each field of pay_info feeds one Constant field checked below, plus order details.
		Intent intent = new Intent().putExtra("pay_info", "{\"user_id\":\"u7\",\"appkey\":\"k1\",\"package_name\":\"p1\","
				+ "\"market\":\"m1\",\"version\":\"2.0\",\"subject\":\"vip\",\"body\":\"vip\",\"price\":9.0,\"orderId\":\"o1\",\"goodsId\":\"vip\"}");
		Robolectric.buildActivity(PayActivity.class, intent).setup();
		// Shows each pay_info field copied into its static field in Constant.
		assertEquals("u7 k1 p1 m1 2.0", Constant.user_id + " " + Constant.APP_KEY + " " + Constant.package_name + " "
				+ Constant.market + " " + Constant.version);
		// Setup must leave the install dialog showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(App.string("pay_install_dialog_message"),
				((TextView) dialog.findViewById(App.id("dialog_messege"))).getText().toString());
		// Confirming starts a view intent for the plug-in file, which must not be empty.
		dialog.findViewById(App.id("layout_sure")).performClick();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void plugInResultReachesTheListenerOnceHoweverOftenPayWasTapped() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Both package names are installed, which sends paying through the plug-in.
		for (String app : new String[] {"com.tencent.mm", "com.zw.zuji"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = app;
			shadowOf(activity.getPackageManager()).installPackage(info);
		}
		// Paying twice before any result is what the single toast below checks.
		payFromDialog(activity);
		payFromDialog(activity);
		// A failed result with a reason, sent as the plug-in would send it.
		activity.sendBroadcast(new Intent("com.lf.pay.plugin.result").putExtra("result", PayManager.PAY_RESULT_FAIL)
				.putExtra("reason", "plug-in closed"));
		idle();
		// One toast for two taps means the listener was registered once.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("plug-in closed", ShadowToast.getTextOfLatestToast());

		// A success result after a new tap must grant is_vip.
		payFromDialog(activity);
		activity.sendBroadcast(new Intent("com.lf.pay.plugin.result").putExtra("result", PayManager.PAY_RESULT_SUCCESS));
		idle();
		assertTrue(RightsManager.getRight(activity, "is_vip"));
	}

	/**
	 * Shows a pay dialog for 9.0 with is_vip as the right to grant, then taps the dialog's button.
	 */
	private static void payFromDialog(final Activity activity) {
		new PayHelper() {
			@Override
			public Activity getActivity() {
				return activity;
			}
		}.showPayDialog(App.string("add_pay_commit_message"), "pay_commit", "vip", "vip", 9.0f,
				App.string("add_pay_success"), "is_vip");
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(App.id("base_dialog_text_button")).performClick();
		// The dialog must close on the tap, whatever path the payment takes next.
		assertFalse(dialog.isShowing());
	}
}
