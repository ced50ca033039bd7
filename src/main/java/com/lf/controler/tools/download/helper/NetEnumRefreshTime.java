package com.lf.controler.tools.download.helper;

/**
 * 加载结果的有效期：Server 每次都请求，Time_Hour 在若干小时内不再请求
 */
public enum NetEnumRefreshTime {
	Server, Time_Hour
}
