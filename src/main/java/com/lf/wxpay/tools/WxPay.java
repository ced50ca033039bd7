/*
 * Creates a server-side payment order and hands the signed result to the payment SDK. pay converts
 * the price to hundredths and asks WxPayOrderUtil to send the order with APP_KEY and user_id from
 * Constant. parse reads a JSON string whose "data" object fills a PayReq, then either sends it
 * through msgApi or reports failure to PayManager's listener. The singleton keeps the first
 * Context passed to getInstance.
 */
package com.lf.wxpay.tools;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.pay.Constant;
import com.lf.pay.PayManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPay {
	/**
	 * 微信appId
	 */
	private static final String APP_ID = "YOUR_WX_APP_ID";
	public static WxPay mWxPay;
	private Context mContext;
	IWXAPI msgApi;
	private WxPayOrderUtil mOrderUtil;

	public static WxPay getInstance(Context context) {
		if (mWxPay == null) {
			mWxPay = new WxPay(context);
		}
		return mWxPay;
	}

	private WxPay(Context context) {
		mContext = context;
		mOrderUtil = new WxPayOrderUtil(context);
		msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp(APP_ID);

	}

	public void pay(String subject, String body, double price,String orderId,String goodsId) {
		// Multiplied by 100 and truncated, e.g. 12.5 becomes 1250.
		int wxprice = (int) (price * 100);
		IpTool ipTool = new IpTool();
		mOrderUtil.loadOrder(subject, body, wxprice, ipTool.getIp(mContext),orderId,goodsId);
	}

	public class WxPayOrderUtil extends NetLoader {
		private PayReq request;

		public WxPayOrderUtil(Context context) {
			super(context);
		}

		public void loadOrder(String subject, String body, int wxprice,
				String ip,String orderId,String goodsId) {
			HashMap<String, String> requestParam = new HashMap<String, String>();
			requestParam.put("appKey", Constant.APP_KEY);
			requestParam.put("user_id", Constant.user_id);
			requestParam.put("body", subject);
			requestParam.put("detail", body);
			requestParam.put("total_fee", wxprice + "");
			requestParam.put("spbill_create_ip", ip);
			requestParam.put("goods_id", goodsId);
			requestParam.put("out_trade_no", orderId);
			loadWithParams(requestParam);
		}

		public PayReq getPayReq() {
			return request;
		}
		@Override
		public String parse(String json, Object... pamer_pairs) {
			// A fresh PayReq per response, so a failed parse leaves later fields unset instead of
			// reusing an old order; checkArgs then picks sending or failing.
			request = new PayReq();
			JSONObject orderJson;
			try {
				orderJson = new JSONObject(json);
				JSONObject data = new JSONObject(orderJson.getString("data"));
				
				request.appId = data.getString("appid");
				request.partnerId = data.getString("partnerid");
				request.prepayId = data.getString("prepayid");
				request.packageValue = data.getString("package");
				request.nonceStr = data.getString("noncestr");
				request.timeStamp = data.getString("timestamp");
				request.sign = data.getString("sign");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PayReq req = mOrderUtil.getPayReq();
			if (req == null || !req.checkArgs()) {
				// Failure goes out with result 0, PAY_RESULT_FAIL, and an empty order id.
				PayManager.getInstance().paySuccess("", 0, "服务器数据获取异常");

				// 表明返回数据异常
			} else {
				PayReq requestlocal = mOrderUtil.getPayReq();
				msgApi.sendReq(requestlocal);
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		public DownloadCheckTask initDownloadTask() {
			DownloadCheckTask checkTask = new DownloadCheckTask();
			checkTask.mIsSimple = true;
			checkTask.mUrl = "http://www.payserver.example/pay/wxAlipayReturn.json";

			// Adds the current time in milliseconds to each request's parameters.
			checkTask.addParams("sys_time", System.currentTimeMillis() + "");
			LoadUtils.addUniversalParam(getContext(), checkTask);
			return checkTask;
		}
	}
}
