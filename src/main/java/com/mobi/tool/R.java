package com.mobi.tool;

import android.content.Context;

/**
 * 按名字查找资源 id
 */
public class R {

	public static int layout(Context context, String name) {
		return identifier(context, name, "layout");
	}

	public static int id(Context context, String name) {
		return identifier(context, name, "id");
	}

	public static int string(Context context, String name) {
		return identifier(context, name, "string");
	}

	private static int identifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
