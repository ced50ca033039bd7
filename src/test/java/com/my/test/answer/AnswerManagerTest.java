/*
 * Tests AnswerManager, which keeps users' answers per test and question, along with wrong and
 * collected question titles, in a database. Each test gets the singleton anew, because AppTestCase
 * releases it and clears it after every test. The tests cover how a stored answer is kept or
 * rewritten, how answers are deleted while the test id is kept, how side ids gather on one title
 * and how titles go away, and how titles are paged by code version. The last test works on the
 * table helpers directly, over an in-memory database, and checks that every cursor they open is
 * closed.
 */
package com.my.test.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.google.gson.Gson;
import com.my.AppTestCase;
import com.my.test.Question;
import com.my.test.answer.table.TableTitleCollectionUtil;
import com.my.test.answer.table.TableTitleWrongUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AnswerManagerTest extends AppTestCase {
	private AnswerManager mManager;

	@Before
	public void open() {
		// This instance lasts for one test only, since AppTestCase releases it and clears the
		// static field after each test.
		mManager = AnswerManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Every question is on paper 1 and is worth 10 points; only id, type and true answer change.
	 */
	private static Question question(String id, int type, String trueAnswer) {
		return new Gson().fromJson("{\"id\":\"" + id + "\",\"paper_id\":\"1\",\"item_type\":" + type
				+ ",\"true_answer\":\"" + trueAnswer + "\",\"score\":10}", Question.class);
	}

	@Test
	public void withoutStoredAnswersNothingScores() {
		// No answers are stored for test 2, so even questions with true answers score 0.
		assertEquals(0f, mManager.computeScore("2", Arrays.asList(question("101", 1, "B"), question("103", 4, "10或十"))), 0f);
	}

	@Test
	public void storedAnswerIsRewrittenOnlyWhenItDoesNotEndWithTheNewOne() {
		assertNull(mManager.getAnswer("1"));
		assertNull(mManager.getAnswer("1", "101"));
		mManager.addUserAnswer("1", "101", "AB");
		// AB already ends with B, so the stored answer stays AB.
		mManager.addUserAnswer("1", "101", "B");
		assertEquals("AB", mManager.getAnswer("1", "101"));
		// AB does not end with A, so the stored answer is rewritten to A.
		mManager.addUserAnswer("1", "101", "A");
		mManager.addUserAnswer("1", "102", "C");
		assertEquals("A", mManager.getAnswer("1", "101"));
		// Answers to two questions still list test 1 once.
		assertEquals(Arrays.asList("1"), mManager.getAllTestId());
	}

	@Test
	public void deletingAnswersKeepsTheTestId() {
		mManager.addUserAnswer("1", "101", "A");
		mManager.addUserAnswer("1", "102", "C");
		mManager.deleteAnswer("1", "101");
		assertEquals(Collections.singletonMap("102", "C"), mManager.getAnswer("1"));
		// Deleting every answer makes getAnswer return null, yet the next assertion shows the test
		// id is still listed.
		mManager.deleteAnswer("1");
		assertNull(mManager.getAnswer("1"));
		assertEquals(Arrays.asList("1"), mManager.getAllTestId());
	}

	@Test
	public void titlesGatherSideIdsAndKeepTheirFirstContent() throws Exception {
		// Two saves with side ids a and b must gather both on one row; the order is not checked,
		// so the ids are compared as sets.
		mManager.saveWrongTitle("1", "101", "a", "first", 3);
		mManager.saveWrongTitle("1", "101", "b", "second", 3);
		mManager.saveCollectionTitle("1", "101", "c", "first", 3);
		// A null side id leaves the stored side id c and the first content.
		mManager.saveCollectionTitle("1", "101", null, "second", 3);
		JSONObject wrong = mManager.getWrongTitle(3, 0, 10).get(0);
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")),
				new HashSet<String>(Arrays.asList(wrong.getString("side_title_id").split(","))));
		assertEquals("first", wrong.getString("content_json"));
		JSONObject collection = mManager.getCollectionTitle(3, 0, 10).get(0);
		assertEquals("c", collection.getString("side_title_id"));
		assertEquals("first", collection.getString("content_json"));
	}

	@Test
	public void titleGoesWithItsLastSideIdOrAtOnceWithoutOne() {
		mManager.saveWrongTitle("1", "101", "a", "{}", 3);
		mManager.saveWrongTitle("1", "101", "b", "{}", 3);
		mManager.saveCollectionTitle("1", "101", "a", "{}", 3);
		// Side id b is still on the title, so the row stays.
		mManager.removeWrongTitle("1", "101", "a");
		assertEquals(1, mManager.getWrongTitle(3, 0, 10).size());
		// Once its last side id goes, the title goes too, and an empty result comes back as null,
		// not as an empty list.
		mManager.removeWrongTitle("1", "101", "b");
		assertNull(mManager.getWrongTitle(3, 0, 10));
		// Given an empty side id, the collected title goes at once, although it was saved with
		// side id a.
		mManager.removeCollectionTitle("1", "101", "");
		assertNull(mManager.getCollectionTitle(3, 0, 10));
	}

	@Test
	public void titlesArePagedFromStartToEndAtOrAboveTheCodeVersion() throws Exception {
		// Saved at version 2, this title must be left out of queries for version 3.
		mManager.saveWrongTitle("1", "100", null, "{}", 2);
		mManager.saveCollectionTitle("1", "100", null, "{}", 2);
		for (int i = 1; i <= 4; i++) {
			mManager.saveWrongTitle("1", "10" + i, null, "{}", 3);
			mManager.saveCollectionTitle("1", "10" + i, null, "{}", 3);
		}
		// Of the four version 3 titles, 101 to 104, positions 1 and 2 come back, 102 and 103, so
		// the end position 3 is not included.
		List<JSONObject> wrong = mManager.getWrongTitle(3, 1, 3);
		assertEquals(2, wrong.size());
		assertEquals("102", wrong.get(0).getString("title_id"));
		assertEquals(4, mManager.getWrongTitle(3, 0, 10).size());
		List<JSONObject> collection = mManager.getCollectionTitle(3, 1, 3);
		assertEquals(2, collection.size());
		assertEquals("102", collection.get(0).getString("title_id"));
		assertEquals(4, mManager.getCollectionTitle(3, 0, 10).size());
	}

	@Test
	public void lookupsThatFindNothingCloseTheirCursors() {
		final List<Cursor> cursors = new ArrayList<Cursor>();
		// The factory records every cursor made on this database, so the test can check at the end
		// that all were closed.
		SQLiteDatabase db = SQLiteDatabase.create(new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String table, SQLiteQuery query) {
				Cursor cursor = new SQLiteCursor(driver, table, query);
				cursors.add(cursor);
				return cursor;
			}
		});
		AnswerDBUtil answers = new AnswerDBUtil(db);
		// Each helper creates its own table on the in-memory database.
		answers.initDB(null);
		TableTitleWrongUtil wrong = new TableTitleWrongUtil(db);
		wrong.initDB(null);
		TableTitleCollectionUtil collection = new TableTitleCollectionUtil(db);
		collection.initDB(null);
		// These first lookups run on empty tables, where a cursor is easy to leave open.
		assertTrue(answers.searchTestId().isEmpty());
		assertNull(answers.searchDB("1"));
		answers.insertDB("1", "101", "A");
		wrong.insert("1", "101", "a", "{}", 3);
		collection.insert("1", "101", "a", "{}", 3);
		collection.deleteDB("1", "101", "a");
		// After its only row is deleted, the collection query finds nothing and gives null.
		assertNull(collection.searchAll(3, 0, 10));
		wrong.deleteDB("1", "101", "a");
		for (Cursor cursor : cursors) {
			assertTrue(cursor.isClosed());
		}
	}
}
