/*
 * Scrolls a layout up while the soft keyboard is open so a chosen view stays above it, checking
 * the visible window frame on every global layout.
 */
package com.my.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出时把需要看到的控件顶上来
 */
public class KeyBoardHelper {
	/**
	 * @param root 要滚动的布局
	 * @param keepVisible 键盘弹出时要保持可见的控件
	 */
	public static void controlKeyboardLayout(final View root, final View keepVisible) {
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				root.getWindowVisibleDisplayFrame(rect);
				int keyboardHeight = root.getRootView().getHeight() - rect.bottom;
				// The keyboard counts as open when more than a quarter of the root height is
				// hidden, e.g. over 500 of 2000 px.
				if (keyboardHeight > root.getRootView().getHeight() / 4) {
					int[] location = new int[2];
					keepVisible.getLocationInWindow(location);
					// 滚动root会带着它里面的控件一起移动，算遮挡时要去掉已滚动的高度
					int scrolled = keepVisible == root ? 0 : root.getScrollY();
					// E.g. view top at 1500 with height 100 and frame bottom at 1400 gives 200 px
					// covered; a negative value scrolls back to 0.
					int covered = location[1] + scrolled + keepVisible.getHeight() - rect.bottom;
					root.scrollTo(0, covered > 0 ? covered : 0);
				} else {
					root.scrollTo(0, 0);
				}
			}
		});
	}
}
