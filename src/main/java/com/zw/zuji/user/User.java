/*
 * Data holder for the signed-in user's id, phone number and online head image path.
 */
package com.zw.zuji.user;

/**
 * 用户，保存在本机
 */
public class User {
	private String id;
	private String phoneNum;
	private String onlineHeadPath;

	public String getId() {
		return id;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getOnlineHeadPath() {
		return onlineHeadPath;
	}
}
