/*
 * Reads the current display size in pixels from the context's resources as a two-element array,
 * width first.
 */
package com.lf.view.tools;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenParameter {
	/**
	 * @return {宽, 高}，单位px
	 */
	public static int[] getDisplayWidthAndHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
}
