/*
 * Starts an Alipay payment for one order in two steps. `pay` posts the order fields to the server
 * through the inner `NetLoader` subclass. `parse` reads the signed order string from the reply's
 * "message" field and runs the SDK `PayTask` on a new background thread. That thread sends the raw
 * result to `mHandler`, which turns the result status into a call to `PayManager.paySuccess`. One
 * shared instance holds the most recent `Context`, which the payment thread casts to `Activity`.
 */
package com.lf.alipay.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.pay.Constant;
import com.lf.pay.PayManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPay{
	
	/**
	 * `Message.what` code that tags the payment result posted from the pay thread to `mHandler`.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private AliPayOrderUtil mOrderUtil;
	/**
	 * Process-wide singleton, created lazily by `getInstance`.
	 */
	public static AliPay mAliPay;
	private Context mContext;
	public static AliPay getInstance(Context context){
		if(mAliPay == null){
			mAliPay = new AliPay(context);
		}
		// The stored context is replaced on every call, so the payment uses whichever context was
		// passed last. That context must be an `Activity` by the time the reply is parsed.
		mAliPay.mContext = context;
		return mAliPay;
	}
	private AliPay(Context context){
		mContext = context;
		// The loader gets the application context, so it does not hold on to a single screen.
		mOrderUtil = new AliPayOrderUtil(context.getApplicationContext());
	}
	
	/**
	 * Only sends the order request here; the payment itself starts later, when the server reply
	 * arrives in `parse`.
	 */
	public void pay(String subject,String body,double price,String orderId,String goodsId){
		Log.i("ccc", "需要支付   pay");
		mOrderUtil.loadOrder(subject, body, price, orderId, goodsId);
	}
	
	/**
	 * Network loader that requests the signed order string and, on reply, launches the SDK
	 * payment.
	 */
	public class AliPayOrderUtil extends NetLoader{

		public AliPayOrderUtil(Context context) {
			super(context);
		}
		
		public void loadOrder(String subject,String body,double price,String orderId,String goodsId){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("appKey", Constant.APP_KEY);
			map.put("user_id", Constant.user_id);
			map.put("subject", subject);
			map.put("body", body);
			// The price is sent as Java's decimal text for a double, e.g. 9.9 becomes "9.9" and 10
			// becomes "10.0".
			map.put("price", price+"");
			map.put("goods_id", goodsId);
			map.put("out_trade_no", orderId);
			loadWithParams(map);
		}


		/**
		 * Any JSON error, including a missing "message" key (`getString` throws), goes to the
		 * catch block. There `paySuccess` reports failure with status 0, as it does for an empty
		 * order string.
		 */
		@Override
		public String parse(String jsonStr, Object... args) {
			Log.i("ccc", "需要支付  "+jsonStr);
			JSONObject json;
			try {
				json = new JSONObject(jsonStr);
				final String order = json.getString("message");
				if(order == null || order.equals("")){
					PayManager.getInstance().paySuccess("", 0, "服务器数据获取异常");
					return "";
				}
				// `PayTask.pay` blocks until the payment UI finishes, so it runs on its own thread
				// and hands the result back through the `Handler`.
				Runnable payRunnable = new Runnable() {  
				    @Override  
				    public void run() {  
				        // Casting `mContext` throws at run time if the last context given to
				        // `getInstance` was not an `Activity`.
				        PayTask alipay = new PayTask((Activity)mContext);  
				        String result = alipay.pay(order, true);  
				        
				        Message msg = new Message();  
				        msg.what = SDK_PAY_FLAG;  
				        msg.obj = result;  
				        mHandler.sendMessage(msg);  
				    }  
				};  
				  
				Thread payThread = new Thread(payRunnable);  
				payThread.start();
			} catch (JSONException e) {
				e.printStackTrace();
				PayManager.getInstance().paySuccess("", 0, "服务器数据获取异常");
			} 
			return null;
		}
		/**
		 * Builds the request for the order endpoint. The timestamp and the shared universal
		 * parameters are added to the parameters collected in `loadOrder`.
		 */
		@Override
		public DownloadCheckTask initDownloadTask() {
			DownloadCheckTask task = new DownloadCheckTask();
			task.mIsSimple = true;
			task.mUrl = "http://203.0.113.10/pay/alipayReturn.json";
			// Current time in milliseconds, so each request carries a different `sys_time` value.
			task.addParams("sys_time", System.currentTimeMillis() + "");
			//添加公共的参数
			LoadUtils.addUniversalParam(getContext(), task);
			return task;
		}
		
	}
	
	/**
	 * Created as a field initializer while the constructor runs, so it binds to the `Looper` of
	 * the thread that first calls `getInstance`. That thread must have a `Looper`.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {  
        @Override
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case SDK_PAY_FLAG: {  
                // `msg.obj` is the raw string returned by `PayTask.pay`; `PayResult` splits it
                // into a status and a result string.
                PayResult payResult = new PayResult((String) msg.obj);  
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签  
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息  
                String resultStatus = payResult.getResultStatus();  
                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档  
                if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {  
                	Map<String, String> listStr = Util.getStringParams(resultInfo);
                	String out_trade_no = listStr.get("out_trade_no");
                }  
                // "9000" and "8000" both report status 1, with different messages. Any other
                // status, including null, reports -1.
                if(TextUtils.equals(resultStatus, "9000")){
                	PayManager.getInstance().paySuccess("", 1,"支付成功");  
                }else if(TextUtils.equals(resultStatus, "8000")){
                	PayManager.getInstance().paySuccess("", 1,"支付成功，但需要去服务器验证");  
                }else{
                	PayManager.getInstance().paySuccess("", -1,"取消支付");  
                }
                break;  
            }  

            default:  
                break;  
            }  
        };  
    };  
}
