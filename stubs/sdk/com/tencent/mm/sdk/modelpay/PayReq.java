// Stand-in for the WeChat SDK's PayReq (billing service, not rebuilt): the payment request's fields only.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;

	public boolean checkArgs() {
		return notEmpty(appId) && notEmpty(partnerId) && notEmpty(prepayId) && notEmpty(packageValue)
				&& notEmpty(nonceStr) && notEmpty(timeStamp) && notEmpty(sign);
	}

	private boolean notEmpty(String value) {
		return value != null && value.length() > 0;
	}
}
