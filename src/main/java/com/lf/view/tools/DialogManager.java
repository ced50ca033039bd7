/*
 * Singleton that shows and dismisses dialogs keyed by activity text plus tag. onShow first
 * dismisses any dialog under the same key, then builds an untitled Dialog around the view, sets
 * texts and one shared click listener on the listed controls, stores the dialog and shows it.
 * onCancel removes and dismisses it.
 */
package com.lf.view.tools;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 对话框管理，按界面和标签记住显示中的对话框
 */
public class DialogManager {
	private static DialogManager mDialogManager;
	private HashMap<String, Dialog> mDialogs = new HashMap<String, Dialog>();

	public static DialogManager getDialogManager() {
		if (mDialogManager == null) {
			mDialogManager = new DialogManager();
		}
		return mDialogManager;
	}

	/**
	 * @param idAndTexts 控件id和要显示的文字，这些控件的点击回调给listener
	 */
	public void onShow(Activity activity, View view, Map<Integer, String> idAndTexts, final String tag,
			final DialogClickListener listener) {
		// Showing the same tag twice on one activity replaces the first dialog instead of stacking
		// them.
		onCancel(activity, tag);
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDialogItemClick(v, tag);
			}
		};
		for (Map.Entry<Integer, String> entry : idAndTexts.entrySet()) {
			View child = view.findViewById(entry.getKey());
			if (child instanceof TextView) {
				((TextView) child).setText(entry.getValue());
			}
			// Every listed id must exist in view; otherwise findViewById returns null and this
			// call throws.
			child.setOnClickListener(clickListener);
		}
		mDialogs.put(getKey(activity, tag), dialog);
		dialog.show();
	}

	public void onCancel(Activity activity, String tag) {
		// remove both forgets and returns the dialog, so a second onCancel for the same key does
		// nothing.
		Dialog dialog = mDialogs.remove(getKey(activity, tag));
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private String getKey(Activity activity, String tag) {
		return activity.toString() + tag;
	}
}
