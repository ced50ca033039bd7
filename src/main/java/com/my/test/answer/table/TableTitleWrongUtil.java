/*
 * Stores wrong-answer records in a SQLite table, one row per test id and title id pair, each
 * holding a code version and a JSON content string. It keeps a companion side-title table in step
 * through a TableSideWrongTitleUtil built on the same database. initDB probes the table and
 * creates it when the probe throws. insert adds a row only when none exists for the pair and
 * records side titles separately. deleteDB drops the row once no side titles remain, and searchAll
 * pages rows by code version and attaches their side-title data.
 */
package com.my.test.answer.table;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存放题目内容
 */

public class TableTitleWrongUtil extends BaseTableUtil {
	/**
	 * Table name used by every statement and query here.
	 */
	private final String DATABASE_TEST_WRONG = "my_test_wrong";
	private TableSideWrongTitleUtil mTableSideTitleUtil;

	public TableTitleWrongUtil(SQLiteDatabase sqLiteDatabase) {
		super(sqLiteDatabase);
		mTableSideTitleUtil = new TableSideWrongTitleUtil(sqLiteDatabase);
	}

	@Override
	public boolean initDB(Context context) {
		boolean firstTime = false;
		try {
			// A query against a missing table throws SQLiteException; the arguments do not matter
			// since only the throw is tested, so a true result means the table was just created.
			searchDB("1", "1");
		} catch (SQLiteException e) {
			createDB();
			firstTime = true;
		}
		// The companion table is initialized on every call, whether or not this table was new.
		mTableSideTitleUtil.initDB(context);
		return firstTime;
	}

	@Override
	protected void createDB() {
		getSQLDataBase().execSQL(
				"create table " + DATABASE_TEST_WRONG + "(_id integer primary key autoincrement,"
				+ "test_id char(50),title_id char(50),code_version integer,content_json text)");
	}

	public void insert(String testId, String titleId, String sideTitleId, String content_json, int codeVersion) {
		// Order must match the column list in the insert statement below.
		String[] strs = {testId, titleId, String.valueOf(codeVersion), content_json};
		// The insert is skipped when a row for the pair already exists, so the first content_json
		// stored for a testId/titleId pair is kept.
		String json_content = searchDB(testId, titleId);
		if (json_content == null) {
			getSQLDataBase().execSQL(
					"insert into " + DATABASE_TEST_WRONG + "(test_id,title_id,code_version,content_json) values(?,?,?,?)", strs);
		}
		// The side title is recorded even when the main row already existed, so one main row can
		// collect several side titles.
		if (sideTitleId != null) {
			mTableSideTitleUtil.insertDB(testId, titleId, sideTitleId);
		}
	}

	public String searchDB(String testId, String titleId) {
		String[] cloumn = {"content_json"};
		String selection = "test_id=? AND title_id=?";
		String[] selectionArgs = {testId, titleId};
		Cursor c = getSQLDataBase().query(DATABASE_TEST_WRONG, cloumn, selection, selectionArgs, null, null, null);
		// If several rows match, the loop leaves the last row's value; null when nothing matches,
		// which insert reads as absent.
		if (c.getCount() > 0) {
			String json_content = null;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				json_content = c.getString(0);
				c.moveToNext();
			}
			c.close();
			return json_content;
		}
		c.close();
		return null;
	}

	public List<JSONObject> searchAll(int codeVersion, int begin, int end) {
		String[] cloumn = {"test_id", "title_id", "code_version", "content_json"};
		String selection = "code_version>=?";
		String[] selectionArgs = {String.valueOf(codeVersion)};
		Cursor c = getSQLDataBase().query(DATABASE_TEST_WRONG, cloumn, selection, selectionArgs, null, null, null,
				new StringBuilder().append(begin).append(",").append((end - begin)).toString());
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				JSONObject json = new JSONObject();
				try {
					json.put("test_id", c.getString(0));
					json.put("title_id", c.getString(1));
					// code_version is read with getString, so it goes into the JSON as a string,
					// not a number.
					json.put("code_version", c.getString(2));
					json.put("content_json", c.getString(3));
					list.add(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				c.moveToNext();
			}
			c.close();
			// Side titles are looked up after the cursor closes; a null result leaves the
			// side_title_id key out.
			for (JSONObject json : list) {
				try {
					String side_title_ids = mTableSideTitleUtil.searchAll(json.getString("test_id"), json.getString("title_id"));
					if (side_title_ids != null) {
						json.put("side_title_id", side_title_ids);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}
		c.close();
		// An empty page returns null rather than an empty list.
		return null;
	}

	public void deleteDB(String testId, String titleId, String sideTitleId) {
		String selection = "test_id=? AND title_id=?";
		String[] selectionArgs = {testId, titleId};
		// A null or empty side title deletes the main row at once without calling the companion
		// table.
		if (sideTitleId == null || sideTitleId.equals("")) {
			getSQLDataBase().delete(DATABASE_TEST_WRONG, selection, selectionArgs);
		} else {
			mTableSideTitleUtil.deleteDB(testId, titleId, sideTitleId);
			// After removing one side title, the main row is deleted only when the companion
			// searchAll returns null for the pair.
			String side_id = mTableSideTitleUtil.searchAll(testId, titleId);
			if (side_id == null) {
				getSQLDataBase().delete(DATABASE_TEST_WRONG, selection, selectionArgs);
			}
		}
	}

}
