package com.my.test.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.my.AppTestCase;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SearchHistoryTest extends AppTestCase {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void wordsAreUniqueNewestFirstAndKept() {
		SearchHistory history = new SearchHistory();
		history.addHistory(mContext, "数组");
		history.addHistory(mContext, "指针");
		history.addHistory(mContext, "数组");
		assertEquals(Arrays.asList("数组", "指针"), history.getHistory(mContext));
		assertEquals(Arrays.asList("数组", "指针"), new SearchHistory().getHistory(mContext));
	}

	@Test
	public void clearEmptiesTheKeptHistory() {
		new SearchHistory().addHistory(mContext, "数组");
		SearchHistory history = new SearchHistory();
		history.clear(mContext);
		assertTrue(history.getHistory(mContext).isEmpty());
		assertTrue(new SearchHistory().getHistory(mContext).isEmpty());
	}
}
