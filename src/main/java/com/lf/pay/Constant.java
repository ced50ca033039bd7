/*
 * Mutable static identity values, set by PayActivity and PayManager, read whenever payment
 * requests are built.
 */
package com.lf.pay;

/**
 *甲方ID管理
 */
public class Constant {
	
	public static String APP_KEY="YOUR_APP_KEY";
	
	//这里会进行修改
	public static String user_id="qw";
	
	public static String package_name="qw";
	
	public static String market="qw";
	
	public static String version="qw";
	
	
}
