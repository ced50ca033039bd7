/*
 * Declares a paged loader for TestGroup items whose download task and page parameter names are all
 * null, so it defines no server request itself.
 */
package com.my.test;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;

public class TestGroupLoader extends FenYeMapLoader2<TestGroup> {

	public TestGroupLoader(Context context) {
		super(context);
	}

	@Override
	protected DownloadCheckTask initDownloadTask() {
		return null;
	}

	@Override
	protected String getPageIndexNameOnWeb() {
		return null;
	}

	@Override
	protected String getPageCountNameOnWeb() {
		return null;
	}
}
