/*
 * Application subclass that stores itself in a static context so the static helpers can look up
 * layout, id, string and color resources by name in the app's own package. mContext is set only in
 * onCreate, so the helpers must not run before it.
 */
package com.lf.app;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口；资源按名字在运行时查找
 */
public class App extends Application {
	public static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
	}

	public static int layout(String name) {
		return identifier(name, "layout");
	}

	public static int id(String name) {
		return identifier(name, "id");
	}

	public static String string(String name) {
		return mContext.getString(identifier(name, "string"));
	}

	@SuppressWarnings("deprecation")
	public static int color(String name) {
		return mContext.getResources().getColor(identifier(name, "color"));
	}

	private static int identifier(String name, String type) {
		// getIdentifier returns 0 for an unknown name, and string and color then ask for resource
		// 0, which throws Resources.NotFoundException.
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}
}
