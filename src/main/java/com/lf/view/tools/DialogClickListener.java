/*
 * Callback for a click on a dialog control, given the clicked view and the tag of its dialog.
 */
package com.lf.view.tools;

import android.view.View;

public interface DialogClickListener {
	void onDialogItemClick(View view, String tag);
}
