/*
 * Drives a purchase from the offer dialog to the result. showPayDialog fills the shared mPayBean
 * and shows a confirm dialog. Pressing that dialog's button runs goToPay, which closes the dialog,
 * registers this object as the pay listener and starts payment through the first configured
 * channel whose app is installed. payResult then grants the purchased right on success or reports
 * the reason on failure. Subclasses supply the activity, and showPayDialog must run before the
 * other two methods because both read mPayBean.
 */
package com.my.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.ApkUtil;
import com.lf.pay.PayBean;
import com.lf.pay.PayListener;
import com.lf.pay.PayManager;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.my.test.Config;
import com.zw.zuji.right.RightsManager;
import com.zw.zuji.user.User;
import com.zw.zuji.user.UserManager;

import java.util.HashMap;

public abstract class PayHelper implements DialogClickListener, PayListener
{
	/**
	 * Holds the current purchase; each showPayDialog call replaces it, so only the latest offer is
	 * paid for and reported.
	 */
	public MyPayBean mPayBean;

	@SuppressLint("UseSparseArrays")
	public void showPayDialog(String content, String tag, String goodsId, String goodsName, float price, String message, String right)
	{
		mPayBean = new MyPayBean();
		mPayBean.setBody(goodsName);
		mPayBean.setSubject(goodsName);
		mPayBean.setPrice(price);
		mPayBean.setGoodsId(goodsId);
		mPayBean.mTag = tag;
		mPayBean.mPaySuccessToast = message;
		mPayBean.mRight = right;
		DataCollect.getInstance(App.mContext).addEvent(getActivity(), tag, "show_pay");
		View dialogLayout = View.inflate(getActivity(), App.layout("base_layout_dialog"), null);
		HashMap<Integer, String> idAndContents = new HashMap<Integer, String>();
		// Each @ in the content becomes the price as text, so "Pay @ now" with a price of 6 reads
		// "Pay 6.0 now".
		content = content.replace("@", price + "");
		idAndContents.put(App.id("base_dialog_text_title"), App.string("add_pay_title"));
		idAndContents.put(App.id("base_dialog_text_message"), content);
		idAndContents.put(App.id("base_dialog_text_button"), App.string("add_pay_button"));
		DialogManager.getDialogManager().onShow(getActivity(), dialogLayout, idAndContents, tag, PayHelper.this);
	}

	@Override
	public void payResult(String orderId, int result, String reason)
	{
		// Only a result of 1 counts as success; any other value is treated as a failure and its
		// reason is shown.
		if (1 == result)
		{
			DataCollect.getInstance(App.mContext).addEvent(getActivity(), mPayBean.mTag, "pay_success");
			DataCollect.getInstance(App.mContext).addEvent(getActivity(), "pay_success", mPayBean.mTag + "_" + Config.mFee);
			Toast.makeText(getActivity(), mPayBean.mPaySuccessToast, Toast.LENGTH_LONG).show();
			RightsManager.setRight(getActivity(), mPayBean.mRight, true);
		}
		else
		{
			DataCollect.getInstance(App.mContext).addEvent(getActivity(), mPayBean.mTag, "pay_failed:" + reason);
			Toast.makeText(getActivity(), reason, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onDialogItemClick(View view, String tag)
	{
		if (view.getId() == App.id("base_dialog_text_button"))
		{
			goToPay();
		}
	}
	
	private void goToPay()
	{
		DataCollect.getInstance(App.mContext).addEvent(getActivity(), mPayBean.mTag, "go_to_pay");
		DialogManager.getDialogManager().onCancel(getActivity(), mPayBean.mTag);
		PayManager.getInstance().setPayListener(this);
		User curUser = UserManager.getInstance(getActivity()).getUser();
		// Without a non-empty user id, no order id is set here and the bean goes to payment
		// without one.
		if (curUser != null && curUser.getId() != null && !"".equals(curUser.getId()))
		{
			PayManager.getInstance().setUserId(curUser.getId());
			String now = System.currentTimeMillis() + "";
			// Keeps four digits of the millisecond clock and drops the last one: a time ending in
			// 98765 gives 9876, so the order id reads 9876_<user id>_<goods id>.
			now = now.substring(now.length() - 5, now.length() - 1);
			mPayBean.setOrderId(now + "_" + curUser.getId() + "_" + mPayBean.getGoodsId());
		}
		boolean goToPay = false;
		// 1: 支付宝, 3: wp, 2: 微信
		for (int pay : Config.mPayOrder)
		{
			if (pay == 1 && ApkUtil.isInstall(getActivity(), "com.eg.android.AlipayGphone"))
			{
				PayManager.getInstance().pay(getActivity(), 1, mPayBean);
				DataCollect.getInstance(getActivity()).addEvent(getActivity(), "go_to_pay_by_ali");
				goToPay = true;
				break;
			}
			else if (pay == 3 && ApkUtil.isInstall(getActivity(), "com.eg.android.AlipayGphone"))
			{
				PayManager.getInstance().pay(getActivity(), 3, mPayBean);
				DataCollect.getInstance(getActivity()).addEvent(getActivity(), "go_to_pay_by_wp");
				goToPay = true;
				break;
			}
			else if (pay == 2 && ApkUtil.isInstall(getActivity(), "com.tencent.mm"))
			{
				try {
					PayManager.getInstance().pay(getActivity(), 2, mPayBean);
					DataCollect.getInstance(getActivity()).addEvent(getActivity(), "go_to_pay_by_wechat");
					goToPay = true;
					break;
				} catch (Exception e) {
					Toast.makeText(getActivity(), App.string("user_details_no_alipay"), Toast.LENGTH_LONG).show();
					// If channel 2 fails to start, a toast is shown and the loop moves on to the
					// next configured channel.
					continue;
				}
			}
		}
		// Reached when no channel started, including when the order list is empty.
		if (!goToPay)
		{
			Toast.makeText(getActivity(), App.string("user_details_no_alipay"), Toast.LENGTH_LONG).show();
		}
	}

	public abstract Activity getActivity();
	
	public class MyPayBean extends PayBean
	{
		public String mTag;
		public String mPaySuccessToast;
		public String mRight;
	}

}
