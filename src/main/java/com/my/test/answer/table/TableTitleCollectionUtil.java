/*
 * Stores collected titles as JSON text per test and title id, together with a code_version number,
 * and keeps each title's side question ids in a TableSideTitleUtil that shares the same database.
 * insert writes the title row once and adds the side id to the side table. searchAll pages through
 * titles and attaches their side ids, and deleteDB removes a side id and drops the title once none
 * are left. initDB must run first so both tables exist.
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

public class TableTitleCollectionUtil extends BaseTableUtil {

	private final String DATABASE_TEST_COLLECTION = "my_test_collection";
	
	/**
	 * Side id table for collected titles; it is created here on the same handle and set up by this
	 * class's initDB.
	 */
	private TableSideTitleUtil mTableSideTitleUtil; 
	
	public TableTitleCollectionUtil(SQLiteDatabase sqlDataBase) {
		super(sqlDataBase);
		mTableSideTitleUtil = new TableSideTitleUtil(sqlDataBase);
	}

	@Override
	public boolean initDB(Context context) {
		boolean isNewOpen = false;
		try {
			// The probe query throws SQLiteException when the table is missing, which triggers
			// createDB.
			searchDB("1", "1");
		} catch (SQLiteException e) {
			createDB();
			isNewOpen = true;
		}
		
		// Runs on every call, so the side table is created even when the collection table already
		// existed.
		mTableSideTitleUtil.initDB(context);
		
		return isNewOpen;
	}

	@Override
	protected void createDB() {
		StringBuilder builder = new StringBuilder();
		builder.append("create table ").append(DATABASE_TEST_COLLECTION).
				append("(_id integer primary key autoincrement,")
				.append("test_id char(50),")
				.append("title_id char(50),")
				.append("code_version integer,")
				.append("content_json text)");
		getSQLDataBase().execSQL(builder.toString());
	}

	/**
	 * questions_id is stored in the title_id column.
	 */
	public void insert(String test_id, String questions_id, String side_questions_id, String json, int code_version){		
		String [] arrays = new String[4];
		arrays[0] = test_id;
		arrays[1] = questions_id;
		arrays[2] = code_version + "";
		arrays[3] = json;
		
		// A title is stored once per test and title id; a later call with new json or code_version
		// leaves the existing row unchanged and only records the side id.
		String result = searchDB(test_id, questions_id);
		if(result == null){
			StringBuilder builder = new StringBuilder();
			builder.append("insert into ").append(DATABASE_TEST_COLLECTION).
					append("(test_id,title_id,code_version,content_json) values(?,?,?,?)");
			getSQLDataBase().execSQL(builder.toString(), arrays);
		}
		
		if(side_questions_id != null){
			mTableSideTitleUtil.insertDB(test_id, questions_id, side_questions_id);
		}
	}
	
	/**
	 * Returns the content_json of the matching title, the last one if several match, or null when
	 * there is none.
	 */
	public String searchDB(String test_id, String questions_id){
		String [] columns = new String[1];
		columns[0] = "content_json";
	
		String [] params = new String[2];
		params[0] = test_id;
		params[1] = questions_id;
		
		StringBuilder builder = new StringBuilder();
		builder.append("test_id=?").append(" AND ").append("title_id=?");
		
		Cursor cursor = getSQLDataBase().query(DATABASE_TEST_COLLECTION, 
				columns, builder.toString()
				, params, null, null, null);
		String result = null;
		if(cursor.getCount() >0 ){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				result =  cursor.getString(0);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return result;
	}	
	
	/**
	 * Selects titles whose code_version is at least the given value and returns each as a
	 * JSONObject with its four columns as strings.
	 */
	public List<JSONObject> searchAll(int code_version, int startNum, int endNum){
		String [] columns = new String[4];
		columns[0] = "test_id";
		columns[1] = "title_id";
		columns[2] = "code_version";
		columns[3] = "content_json";
	
		String [] params = new String[1];
		params[0] = code_version + "";
		
		StringBuilder builder = new StringBuilder();
		builder.append("code_version>=?");
		
		Cursor cursor = getSQLDataBase().query(DATABASE_TEST_COLLECTION, 
				columns, builder.toString()
				, params, null, null, null, startNum + "," + (endNum - startNum));
		List<JSONObject> result = new ArrayList<JSONObject>();
		if(cursor.getCount() >0 ){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("test_id", cursor.getString(0));
					jsonObject.put("title_id", cursor.getString(1));
					jsonObject.put("code_version", cursor.getString(2));
					jsonObject.put("content_json", cursor.getString(3));
					
					result.add(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				cursor.moveToNext();
			}
			// The cursor is closed before the side lookups, each of which opens its own query.
			cursor.close();
			
			for (JSONObject jsonObject : result) {
				try {
					String side_title_id = mTableSideTitleUtil.searchAll(jsonObject.getString("test_id"), 
							jsonObject.getString("title_id"));
					// side_title_id is the comma-joined list from searchAll and is added only when
					// the title has side ids.
					if(side_title_id != null)
						jsonObject.put("side_title_id", side_title_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return result;
		}
		cursor.close();
		// Returns null, not an empty list, when no title matches.
		return null;
	}
	
	public void deleteDB(String test_id, String questions_id, String side_questions_id){
		StringBuilder builder = new StringBuilder();
		builder.append("test_id=?").append(" AND ").append("title_id=?");
		String [] args = new String[2];
		args[0] = test_id;
		args[1] = questions_id;
		// Without a side id, the title row is deleted directly.
		if(side_questions_id != null && !side_questions_id.equals("")){
			mTableSideTitleUtil.deleteDB(test_id, questions_id, side_questions_id);
			// remove the title itself once no side titles are left
			String side_id_result = mTableSideTitleUtil.searchAll(test_id, questions_id);
			if(side_id_result == null){
				getSQLDataBase().delete(DATABASE_TEST_COLLECTION, builder.toString(), args);
			}
		}else{
			getSQLDataBase().delete(DATABASE_TEST_COLLECTION, builder.toString(), args);
		}
	}
}
