/*
 * Stores named boolean flags in the private preferences file rights, read with false as default
 * and written with commit.
 */
package com.zw.zuji.right;

import android.content.Context;

/**
 * 用户权限，保存在本机，未设置时为 false
 */
public class RightsManager {

	public static boolean getRight(Context context, String name) {
		return context.getSharedPreferences("rights", Context.MODE_PRIVATE).getBoolean(name, false);
	}

	public static void setRight(Context context, String name, boolean right) {
		context.getSharedPreferences("rights", Context.MODE_PRIVATE).edit().putBoolean(name, right).commit();
	}
}
