/*
 * Dispatches a PayBean to a payment route and relays the outcome to one shared PayListener. For
 * PAY_WXPAY a string resource switch picks either the in-process WxPay order flow or a separate
 * plug-in app. The plug-in route registers a receiver for "com.lf.pay.plugin.result" and hands the
 * bean to InstallPayPlugInTool, which launches or installs the plug-in. setPayListener must come
 * before pay, because both the receiver and paySuccess call the listener without a null check.
 */
package com.lf.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;

import com.lf.alipay.tools.AliPay;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.wxpay.tools.InstallPayPlugInTool;
import com.lf.wxpay.tools.WxPay;
import com.mobi.tool.R;

import java.util.HashMap;

public class PayManager {
	public static final int PAY_ALIPAY = 1;
	public static final int PAY_WXPAY = 2;
	public static final int PAY_LFPAY = 3;
	
	public static final int PAY_RESULT_SUCCESS=1;
	public static final int PAY_RESULT_FAIL=0;
	public static final int PAY_RESULT_CANCLE=-1;
	
	private PayListener mPayListener;
	private boolean mRegistered;
	/**
	 * Handles one plug-in result: forwards orderId, result (0, i.e. PAY_RESULT_FAIL, when absent)
	 * and reason, then unregisters itself and clears mRegistered so the next plug-in payment
	 * registers again.
	 */
	private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals("com.lf.pay.plugin.result")) {
				String orderid = intent.getStringExtra("orderId");
				int result = intent.getIntExtra("result", 0);
				String reason = intent.getStringExtra("reason");
				mPayListener.payResult(orderid, result, reason);
				if (mBroadcastReceiver!=null) {
					context.unregisterReceiver(mBroadcastReceiver);
					mRegistered = false;
				}
			}
		}
	};

	private PayManager() {
	}

	private static PayManager mPayManager;

	/**
	 * Created lazily on first call; the listener and registration flag it holds are shared by
	 * every caller.
	 */
	public static PayManager getInstance() {
		if (mPayManager == null) {
			mPayManager = new PayManager();
		}
		return mPayManager;
	}
	
	public void init(Context context){
		WxPay.getInstance(context.getApplicationContext());
	}
	
	public void setUserId(String user_id){
		Constant.user_id=user_id;
	}

	public final void pay(Context context, final int payType, final PayBean bean) {
		switch (payType) {
		case PAY_ALIPAY:
			AliPay.getInstance(context).pay(bean.getSubject(), bean.getBody(),
					bean.getPrice(), bean.getOrderId(), bean.getGoodsId());
			break;
		case PAY_WXPAY:
			// A value of "1" sends the order through WxPay in this process; any other value uses
			// the plug-in app, launching it when installed and otherwise asking the user first.
			if(context.getResources().getString(R.string(context, "pay_function_switch_payplugin")).equals("1")){
				WxPay.getInstance(context.getApplicationContext()).pay(
						bean.getSubject(), bean.getBody(), bean.getPrice(),
						bean.getOrderId(),bean.getGoodsId());
			}else{
				if(InstallPayPlugInTool.getInstance(context).isAppInstalled(context, "com.zw.zuji")){
					payByPlutIn(context, bean);
				}else{
					showPayDialog(context, bean);
				}
			}
			break;
			
		// PAY_LFPAY and unknown types do nothing, so no result ever reaches the listener.
		default:
			break;
		}
	
	}
	private void showPayDialog(final Context context,final PayBean bean) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout(context, "pay_layout_dialog_install_plug"), null);

		HashMap<Integer, String> valueMap = new HashMap<Integer, String>();
		valueMap.put(R.id(context, "dialog_messege"), context.getResources().getString(R.string(context, "pay_install_dialog_message")));
		valueMap.put(R.id(context, "layout_sure"), context.getResources().getString(R.string(context, "pay_install_dialog_sure")));
		valueMap.put(R.id(context, "layout_cancle"), context.getString(R.string(context, "pay_install_dialog_cancle")));
		
		// context must be an Activity for these casts; sure starts the plug-in route and closes
		// the dialog, cancel only closes it and reports nothing.
		DialogManager.getDialogManager().onShow((Activity) context, dialogView, valueMap, "pay_layout_dialog_install_plug", new DialogClickListener() {
			@Override
			public void onDialogItemClick(View v, String tag) {
				 if (v.getId() == R.id(context, "layout_sure")) {
					payByPlutIn(context, bean);
					DialogManager.getDialogManager().onCancel((Activity) context,
							"pay_layout_dialog_install_plug");
				} else if (v.getId() == R.id(context, "layout_cancle")) {
					DialogManager.getDialogManager().onCancel((Activity) context, "pay_layout_dialog_install_plug");
				}
			}
		});
	}
	public void setPayListener(PayListener payListener) {
		mPayListener = payListener;
		
	}
	public void paySuccess(String orderid, int mark, String failmessage) {
		mPayListener.payResult(orderid, mark, failmessage);
		
	}

	private void payByPlutIn(Context context,PayBean bean){

		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.lf.pay.plugin.result");
		// mRegistered stops a second registration of the same receiver; the permission argument
		// means only broadcasters holding "com.lf.pay.plugin.permission.RESULT" reach it.
		if (!mRegistered) {
			context.getApplicationContext().registerReceiver(mBroadcastReceiver, intentfilter, "com.lf.pay.plugin.permission.RESULT", null);
			mRegistered = true;
		}
		
		// The bean is stored first because installPayPlugIn may call pay() at once, which does
		// nothing without a bean.
		InstallPayPlugInTool.getInstance(context).setBean(bean);
		InstallPayPlugInTool.getInstance(context).installPayPlugIn();
	
	}
}
