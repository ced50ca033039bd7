// Stand-in for the Alipay SDK's PayTask (billing service, not rebuilt): always answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** The answer pay() gives: unpaid (user cancelled). Only tests may change it. */
	public static String sResult = "resultStatus={6001};memo={用户取消};result={}";

	public PayTask(Activity activity) {
	}

	public String pay(String order, boolean showLoading) {
		return sResult;
	}
}
