/*
 * Callback that hands a `Directory` item to a view or fragment.
 */
package com.lf.directory.ui;

import com.lf.directory.Directory;

public interface OnDirectoryChangeListener{
	/**
	 * The row holders call this from `initData` each time a row is bound to an item.
	 */
	void onChange(Directory object);
}
