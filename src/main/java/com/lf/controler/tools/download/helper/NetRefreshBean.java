/*
 * Decides whether an earlier successful load is still fresh. Only Time_Hour with a recorded
 * success time counts, for mTimeValue hours.
 */
package com.lf.controler.tools.download.helper;

/**
 * 加载结果的有效期
 */
public class NetRefreshBean {
	private NetEnumRefreshTime mType;
	private int mTimeValue;

	public NetRefreshBean(NetEnumRefreshTime type) {
		mType = type;
	}

	public void setTimeValue(int timeValue) {
		mTimeValue = timeValue;
	}

	/**
	 * successTime 时成功加载的结果是否仍有效
	 */
	boolean isFresh(long successTime) {
		if (mType == NetEnumRefreshTime.Time_Hour && successTime > 0) {
			// A value of 2 gives a window of 7,200,000 ms. The default of 0 never counts as fresh.
			return System.currentTimeMillis() - successTime < mTimeValue * 60 * 60 * 1000L;
		}
		return false;
	}
}
