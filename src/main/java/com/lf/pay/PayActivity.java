/*
 * Reads a JSON payment description from the "pay_info" extra, copies its identity fields into
 * Constant and starts a PAY_WXPAY payment through PayManager. Every outcome, including bad JSON,
 * goes out as a "com.lf.pay.plugin.result" broadcast with result and reason, the action
 * PayManager's receiver listens for, and the activity then finishes.
 */
package com.lf.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String payInfo = intent.getStringExtra("pay_info");
		
		// Constant is filled before paying because the order request reads APP_KEY and user_id
		// from it; a missing key lands in the catch as PAY_RESULT_FAIL.
		try {
			JSONObject json = new JSONObject(payInfo);
			Constant.user_id=json.getString("user_id");
			Constant.APP_KEY=json.getString("appkey");
			Constant.package_name=json.getString("package_name");
			Constant.market=json.getString("market");
			Constant.version=json.getString("version");
			PayBean bean = new PayBean(json);
			// Set before pay(), since failure paths call the listener without a null check.
			PayManager.getInstance().setPayListener(new PayListener() {
				
				@Override
				public void payResult(String orderid, int mark, String failmessage) {
					Intent intent = new Intent("com.lf.pay.plugin.result");
					intent.putExtra("orderId", "");
					intent.putExtra("result", mark);
					intent.putExtra("reason", failmessage);
					sendBroadcast(intent);
					PayActivity.this.finish();
				}
			});
			PayManager.getInstance().pay(this, PayManager.PAY_WXPAY, bean);
		} catch (JSONException e) {
			e.printStackTrace();
			Intent result = new Intent("com.lf.pay.plugin.result");
			result.putExtra("orderId", "");
			result.putExtra("result", PayManager.PAY_RESULT_FAIL);
			result.putExtra("reason", e.getMessage());
			sendBroadcast(result);
			finish();
		}
		
	}
	
}
