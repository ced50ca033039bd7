/*
 * Tests the loaders and the config parser against the server started in AppTestCase. Saved records
 * must come back newest first with no repeats, a bad config must leave the pay order as it was,
 * and question pages must append with running indexes until a short page marks the bottom. Failed
 * loads must set the LoadFail status and broadcast a false status extra. The load helper starts a
 * load and idles the main looper until the status leaves Loading, because answers arrive on other
 * threads.
 */
package com.my.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader.EnumLoadingStatus;
import com.my.AppTestCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoaderTest extends AppTestCase {
	/**
	 * The Robolectric application, which both loaders and Config take as their context.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * Each item must be a Question or a Test; anything else fails the cast.
	 */
	private static List<String> ids(List<?> items) {
		List<String> ids = new ArrayList<String>();
		for (Object item : items) {
			ids.add(item instanceof Question ? ((Question) item).getId() : ((com.my.test.Test) item).getId());
		}
		return ids;
	}

	private static void load(final FenYeMapLoader2<?> loader, final LoadParam loadParam) throws Exception {
		loader.loadResource(loadParam);
		// Waiting on the status, not on the data, also ends the wait when the load fails.
		waitFor(() -> loader.getLoadingStatus(loadParam) != EnumLoadingStatus.Loading);
	}

	/**
	 * Returns the last matching broadcast, or null if none was sent, in which case the callers'
	 * reads fail on null.
	 */
	private Intent lastBroadcast(String action) {
		Intent last = null;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				last = intent;
			}
		}
		return last;
	}

	@Test
	public void recordsAreNewestFirstWithoutDuplicates() {
		TestLoader loader = new TestLoader(mContext);
		// Saving id 1 twice: the second save must move it to the front and not add a second entry.
		for (String id : new String[] {"1", "2", "1"}) {
			loader.saveRecord(new Gson().fromJson("{\"id\":\"" + id + "\"}", com.my.test.Test.class));
		}
		LoadParam record = new LoadParam().addParams("load_from", "record");
		// The results are read straight after loadResource with no waiting, so record loads must
		// finish at once.
		loader.loadResource(record);
		assertEquals(Arrays.asList("1", "2"), ids(loader.get(record)));
		// A record list is all there is, so it reports the bottom after one load.
		assertTrue(loader.isReachBottom(record));
	}

	@Test
	public void badConfigKeepsOrRestoresThePayOrder() {
		Config config = new Config(mContext);
		// Text that is not JSON makes parse return its error message, which names the JSON
		// exception.
		assertTrue(config.parse("<html>").contains("JSONException"));
		assertEquals(Arrays.asList(1, 2, 3), Config.mPayOrder);
		// An empty pay_order must not give OK, and the order stays at the 1, 2, 3 that AppTestCase
		// sets after each test.
		assertNotEquals("OK", config.parse("{\"config\":{\"fee\":1,\"pay_order\":\"\"}}"));
		assertEquals(Arrays.asList(1, 2, 3), Config.mPayOrder);
	}

	@Test
	public void questionPagesAppendInOrderWithIndexesUntilAShortPage() throws Exception {
		// The page size is 2, as the size=2 in the request shows.
		QuestionLoader loader = new QuestionLoader(mContext, 2, 0);
		LoadParam paper = new LoadParam().addParams("paper_id", "1");
		load(loader, paper);
		// A full first page of two does not mark the bottom.
		assertFalse(loader.isReachBottom(paper));
		load(loader, paper);
		load(loader, paper);
		// Trace: page 0 gives 101 and 102, page 1 gives 103 and 104, and page 2 gives only 105, a
		// short page, so the bottom is reached.
		assertTrue(loader.isReachBottom(paper));
		List<Question> questions = loader.get(paper);
		assertEquals(Arrays.asList("101", "102", "103", "104", "105"), ids(questions));
		assertEquals(5, questions.get(4).getIndex());
		assertEquals(1, questions.get(0).getIndex());
		// The third request asks for start_page=2, so pages count from 0.
		assertTrue(sServer.requests.toString().contains("paper_id=1&start_page=2&size=2"));
	}

	@Test
	public void failedLoadsBroadcastFalse() throws Exception {
		QuestionLoader questions = new QuestionLoader(mContext, 20, 0);
		LoadParam paper = new LoadParam().addParams("paper_id", "1");
		// Requests to this path fail until the server uses up the entry.
		sServer.failing.add("/question/questionList.json");
		load(questions, paper);
		assertEquals(EnumLoadingStatus.LoadFail, questions.getLoadingStatus(paper));
		// The default of true means a broadcast missing the extra would also fail this check.
		assertFalse(lastBroadcast(questions.getAction()).getBooleanExtra("baseloader_status", true));
		TestGroupLoader groups = new TestGroupLoader(mContext);
		load(groups, new LoadParam());
		// The status is looked up with a fresh empty LoadParam, so the lookup has to match params
		// by their contents.
		assertEquals(EnumLoadingStatus.LoadFail, groups.getLoadingStatus(new LoadParam()));
		assertFalse(lastBroadcast(groups.getAction()).getBooleanExtra("baseloader_status", true));
	}
}
