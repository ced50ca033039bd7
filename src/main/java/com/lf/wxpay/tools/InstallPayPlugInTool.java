/*
 * Runs the plug-in payment route. When the plug-in package is installed it launches that package's
 * PayActivity with the stored PayBean and identity values as JSON; otherwise it installs the
 * plug-in APK. The APK is looked for in the public Downloads directory and, if absent, first
 * copied there from this app's assets. After an install the payment is not launched here, and pay
 * silently does nothing until setBean has been called.
 */
package com.lf.wxpay.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.SoftwareData;
import com.lf.pay.Constant;
import com.lf.pay.PayBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallPayPlugInTool {
	private Context mContext;
	private PayBean bean;

	private static InstallPayPlugInTool mInstallPayPlugInTool;

	private InstallPayPlugInTool(Context context) {
		mContext = context.getApplicationContext();
	}

	public static InstallPayPlugInTool getInstance(Context context)

	{
		if (mInstallPayPlugInTool == null) {
			mInstallPayPlugInTool = new InstallPayPlugInTool(context);
		}
		return mInstallPayPlugInTool;
	}

	public void installPayPlugIn() {
		File file = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"PayPlugIn.apk");
		if (isAppInstalled(mContext, "com.zw.zuji")) {
			pay();
		}else{
			if (file.exists()) {
				ApkUtil.install(mContext, file.getPath());
			} else {				
				try {
					copyBigDataToSD(mContext,file.toString());
					ApkUtil.install(mContext, file.getPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}


	}
	public void pay(){
		if (bean!=null) {
			
		JSONObject object = new JSONObject();
			try {
				object.put("user_id", Constant.user_id);
				object.put("appkey", Constant.APP_KEY);
				object.put("subject", bean.getSubject());
				object.put("body", bean.getBody());
				object.put("price", bean.getPrice());
				object.put("orderId", bean.getOrderId());
				object.put("goodsId", bean.getGoodsId());
				object.put("package_name",mContext.getPackageName());
				// market comes from application meta-data, with "" when that value is null or
				// empty; a JSONException stops filling the object, but the launch below still
				// happens with the fields put so far.
				String market = SoftwareData.getMetaData("UMENG_CHANNEL", mContext);
				if (market != null && !"".equals(market)) {
					object.put("market",market);
				}else{
					object.put("market","");
				}
				object.put("version",SoftwareData.getAppliactionVersion(mContext));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// NEW_TASK is needed because mContext is the application context; the explicit
			// component targets com.lf.pay.PayActivity inside the plug-in package, which reads
			// "pay_info".
			Intent intent=new Intent("com.zw.zuji");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName name=new ComponentName("com.zw.zuji", "com.lf.pay.PayActivity");
			intent.setComponent(name);
			intent.putExtra("pay_info", object.toString());
			mContext.startActivity(intent);
		
		}
	}
	/**
	 * Streams the bundled asset in 4096-byte chunks until read returns no bytes, overwriting any
	 * file already at the path.
	 */
	private void copyBigDataToSD(Context context ,String strOutFileName)
	throws IOException {
		OutputStream myOutput = new FileOutputStream(strOutFileName);
		InputStream myInput = context.getAssets().open("PayPlugIn.apk");
		byte[] buffer = new byte[4096];
		int length = myInput.read(buffer);
		while (length > 0) {
			myOutput.write(buffer, 0, length);
			length = myInput.read(buffer);
		}
		myOutput.flush();
		myInput.close();
		myOutput.close();
	}
	/**
	 * True unless the package manager throws NameNotFoundException for the package name.
	 */
	public boolean isAppInstalled(Context ctx, String packagename) {

		PackageManager pm;
		boolean bl = true;
		pm = ctx.getPackageManager();
		try {
			pm.getPackageInfo(packagename,
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			bl = false;
		}
		return bl;
	}
	public PayBean getBean() {
		return bean;
	}
	public void setBean(PayBean bean) {
		this.bean = bean;
	}
	public interface InstallListener {
		void installSuccess();
		void installFail();
		
	}
}
