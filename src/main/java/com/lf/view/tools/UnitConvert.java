/*
 * Converts dp to pixels with the screen density, rounded to the nearest pixel, e.g. 12dp at 1.5
 * gives 18.
 */
package com.lf.view.tools;

import android.content.Context;

public class UnitConvert {
	public static int DpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
