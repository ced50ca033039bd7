// Stand-in for the WeChat SDK's IWXAPI (billing service, not rebuilt): only the calls WxPay makes.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(PayReq req);
}
