/*
 * Checks how RVBaseAdapter flattens the items of several modules into one list: modules of higher
 * rank come first, and within a rank the items are interleaved by sub-rank. The module helper
 * builds modules with a fixed rank and sub-rank start, each item stepping two sub-ranks on, so
 * items of two modules in one rank alternate. The tests also check that adding, removing and
 * clearing modules change the item count and order, and that ties keep the order the modules were
 * given in.
 */
package com.lf.view.tools;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;

import com.my.AppTestCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RVBaseAdapterTest extends AppTestCase {
	/** A module whose items take every second sub-rank from its start. */
	private static RVModule<String> module(final int rank, final int subRankStart, String... items) {
		// The list is built once per module, so each call to getDatas hands back the same list.
		final ArrayList<String> datas = new ArrayList<String>(Arrays.asList(items));
		return new RVModule<String>() {
			@Override
			public int getRank() {
				return rank;
			}

			@Override
			public int getSubRankStart() {
				return subRankStart;
			}

			@Override
			public int getSubRankTotalCount() {
				// The step of two is what lets a module starting at 0 and one starting at 1
				// alternate: 0, 1, 2, 3.
				return 2;
			}

			@Override
			public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int type) {
				// No views are made; these tests read items only, so no layout is bound.
				return null;
			}

			@Override
			public ArrayList<String> getDatas() {
				return datas;
			}

			@Override
			public int getItemType(String data) {
				return 0;
			}

			@Override
			public int span() {
				return 1;
			}

			@Override
			public void releaseResource() {
			}

			@Override
			public void reshowResource(Context context) {
			}
		};
	}

	@Test
	public void itemsGoByRankDescendingThenSubRankAcrossModules() {
		List<RVModule<?>> modules = new ArrayList<RVModule<?>>();
		// Items a1 and a2 take sub-ranks 0 and 2.
		modules.add(module(1, 0, "a1", "a2"));
		// Items b1 and b2 take sub-ranks 1 and 3, which slot between those of a.
		modules.add(module(1, 1, "b1", "b2"));
		// The only module of rank 2, so it must lead although it is added last.
		modules.add(module(2, 0, "top"));
		RVBaseAdapter adapter = new RVBaseAdapter(modules);
		List<Object> order = new ArrayList<Object>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			order.add(adapter.getItem(i));
		}
		// Trace: rank 2 gives top; rank 1 sorted by sub-rank gives a1 (0), b1 (1), a2 (2), b2 (3).
		assertEquals(Arrays.asList("top", "a1", "b1", "a2", "b2"), order);
	}

	@Test
	public void addedRemovedAndClearedModulesChangeTheItems() {
		RVModule<?> a = module(1, 0, "a1", "a2");
		RVBaseAdapter adapter = new RVBaseAdapter(new ArrayList<RVModule<?>>(Arrays.asList(a)));
		adapter.add(module(2, 0, "top"));
		// The module goes in at list position 0 but has rank 0, so its item still sorts after
		// every higher rank.
		adapter.add(0, module(0, 0, "low"));
		assertEquals(4, adapter.getItemCount());
		assertEquals("top", adapter.getItem(0));
		adapter.remove(a);
		// After a is removed, only top (rank 2) and low (rank 0) remain, still in rank order.
		assertEquals(Arrays.asList("top", "low"), Arrays.asList(adapter.getItem(0), adapter.getItem(1)));
		assertEquals(2, adapter.getItemCount());
		adapter.clearData();
		assertEquals(0, adapter.getItemCount());
	}

	@Test
	public void itemsOfEqualRankAndSubRankKeepTheirModuleOrder() {
		List<RVModule<?>> modules = new ArrayList<RVModule<?>>();
		List<Object> expected = new ArrayList<Object>();
		for (int i = 0; i < 32; i++) {
			// Even i gives rank 0 and odd i gives rank 1; every module has sub-rank 0, so items
			// tie within their rank.
			modules.add(module(i % 2, 0, "m" + i));
			// Rank 1 comes first in module order, m1, m3, up to m31 (2i+1 for i below 16); then
			// rank 0, m0 up to m30 (2i-32 for i from 16).
			expected.add(i < 16 ? "m" + (2 * i + 1) : "m" + (2 * i - 32));
		}
		RVBaseAdapter adapter = new RVBaseAdapter(modules);
		List<Object> order = new ArrayList<Object>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			order.add(adapter.getItem(i));
		}
		assertEquals(expected, order);
	}
}
