/*
 * Stores a user's answers per test and question in SQLite, plus a separate table listing the test
 * ids that have answers. initDB probes each of the two tables with a query and creates whichever
 * one throws, so it must run before the other methods on a fresh database. insertDB writes a new
 * answer or updates an existing one through searchDB and updateDB, then records the test id once
 * in the id table. The search methods read back one answer, all answers of a test as a map, or the
 * recorded ids, and the delete methods remove answer rows only.
 */
package com.my.test.answer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerDBUtil {

	/**
	 * Database handle supplied by the caller; this class never opens or closes it.
	 */
	private SQLiteDatabase mSQLDataBase;
	
	private final String DATABASE_TEST_ANSWER = "my_test_answer";
	private final String DATABASE_TEST_ID = "my_test_id";
	private final String DATABASE_TEST_WRONG = "my_test_wrong";
	
	public AnswerDBUtil(SQLiteDatabase sqlDataBase) {
		mSQLDataBase = sqlDataBase;
	}
	
	public boolean initDB(Context context){
		// True when at least one of the two tables had to be created during this call.
		boolean isNewOpen = false;
		try {
			// A query against a missing table throws SQLiteException, which triggers createDB; the
			// probe values only need to make the query run, and any rows found are ignored.
			searchDB("1", "1");
		} catch (SQLiteException e) {
			createDB();
			isNewOpen = true;
		}
		
		try {
			searchTestId("1");
		} catch (SQLiteException e) {
			createTestIdDB();
			isNewOpen = true;
		}
		return isNewOpen;
	}
	
	private void createDB(){
		StringBuilder builder = new StringBuilder();
		builder.append("create table ").append(DATABASE_TEST_ANSWER).
				append("(_id integer primary key autoincrement,")
				.append("test_id char(50),")
				.append("questions_id char(50),")
				.append("answer text)");
		mSQLDataBase.execSQL(builder.toString());
	}
	
	private void createTestIdDB(){
		StringBuilder builder = new StringBuilder();
		builder.append("create table ").append(DATABASE_TEST_ID)
				.append("(_id integer primary key autoincrement,")
				.append("test_id char(50))");
		mSQLDataBase.execSQL(builder.toString());
	}
	
	public void insertDB(String test_id, String question_id, String answer){
		
		String [] arrays = new String[3];
		arrays[0] = test_id;
		arrays[1] = question_id;
		arrays[2] = answer;
		
		// Null means there is no row for this test and question yet, so a new one is inserted; an
		// existing row is only ever changed through updateDB, so this method never adds a second
		// row for the same pair.
		String result = searchDB(test_id, question_id);
		if(result == null){
			StringBuilder builder = new StringBuilder();
			builder.append("insert into ").append(DATABASE_TEST_ANSWER).
					append("(test_id,questions_id,answer) values(?,?,?)");
			mSQLDataBase.execSQL(builder.toString(), arrays);
		}else{
			if(!result.endsWith(answer)){
				updateDB(test_id + "", question_id + "", answer);
			}
		}
		
		// Registers the test id once; searchTestId(String) returning null means it is not in the
		// id table yet.
		String test_id_result = searchTestId(test_id);
		String [] testIdarrays = new String[1];
		testIdarrays[0] = test_id;
		if(test_id_result == null){
			StringBuilder testIdBuilder = new StringBuilder();
			testIdBuilder.append("insert into ").append(DATABASE_TEST_ID).
			append("(test_id) values(?)");
			mSQLDataBase.execSQL(testIdBuilder.toString(), testIdarrays);
		}
	}
	
	/**
	 * Returns the answer column of the rows matching both ids. If several rows match, the loop
	 * leaves the last one's value, and it returns null when none match.
	 */
	public String searchDB(String test_id, String question_id){
		String [] columns = new String[1];
		columns[0] = "answer";
	
		String [] params = new String[2];
		params[0] = test_id;
		params[1] = question_id;
		
		StringBuilder builder = new StringBuilder();
		builder.append("test_id=?").append(" AND ").append("questions_id=?");
		
		Cursor cursor = mSQLDataBase.query(DATABASE_TEST_ANSWER, 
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
	 * Maps each question id of the test to its stored answer, with a later row replacing an
	 * earlier one that has the same question id. Returns null, not an empty map, when the test has
	 * no rows, so callers must check for null.
	 */
	public Map<String, String> searchDB(String test_id){
		String [] columns = new String[2];
		columns[0] = "questions_id";
		columns[1] = "answer";
	
		String [] params = new String[1];
		params[0] = test_id + "";
		
		StringBuilder builder = new StringBuilder();
		builder.append("test_id=?");
		
		Cursor cursor = mSQLDataBase.query(DATABASE_TEST_ANSWER, 
				columns, builder.toString()
				, params, null, null, null);
		Map<String, String> result = null;
		if(cursor.getCount() >0 ){
			cursor.moveToFirst();
			result = new HashMap<String, String>();
			while (!cursor.isAfterLast()) {
				result.put(cursor.getString(0), cursor.getString(1));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Returns every id recorded in the id table, or an empty list when there are none; no sort
	 * order is requested.
	 */
	public List<String> searchTestId(){
		String [] columns = new String[1];
		columns[0] = "test_id";
	
		List<String> searchResult = new ArrayList<String>();
		Cursor cursor = mSQLDataBase.query(DATABASE_TEST_ID, 
				columns, null
				, null, null, null, null);
		if(cursor.getCount() >0 ){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				searchResult.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return searchResult;
	}
	
	/**
	 * Existence check: returns test_id itself when it is in the id table, otherwise null.
	 */
	public String searchTestId(String test_id){
		String [] columns = new String[1];
		columns[0] = "test_id";
	
		String [] params = new String[1];
		params[0] = test_id + "";
		
		StringBuilder builder = new StringBuilder();
		builder.append("test_id=?");
		String result = null;
		Cursor cursor = mSQLDataBase.query(DATABASE_TEST_ID, 
				columns, builder.toString()
				, params, null, null, null);
		if(cursor.getCount() >0 ){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				result = cursor.getString(0);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Rewrites the answer of every row matching both ids; insertDB calls it only after searchDB
	 * has found such a row.
	 */
	private void updateDB(String test_id, String  questions_id, String answer){
		String [] params = new String[2];
		params[0] = test_id;
		params[1] = questions_id;
		
		ContentValues cv = new ContentValues();
		cv.put("answer", answer);
		
		StringBuilder builder = new StringBuilder();
		builder.append("test_id=?").append(" AND ").append("questions_id=?");
		
		mSQLDataBase.update(DATABASE_TEST_ANSWER, cv, 
				builder.toString(), 
				params);
	}
	
	/**
	 * Removes the answer rows for one question of a test.
	 */
	public void deleteDB(String test_id, String question_id){
		StringBuilder builder = new StringBuilder();
		builder.append("test_id=?").append(" AND ").append("questions_id=?");
		String [] args = new String[2];
		args[0] = test_id;
		args[1] = question_id;
		mSQLDataBase.delete(DATABASE_TEST_ANSWER, builder.toString(), args);
	}
	
	/**
	 * Removes every answer row of the test; its entry in my_test_id is left in place, so
	 * searchTestId() still lists it.
	 */
	public void deleteDB(String test_id){
		StringBuilder builder = new StringBuilder();
		builder.append("test_id=?");
		String [] args = new String[1];
		args[0] = test_id;
		mSQLDataBase.delete(DATABASE_TEST_ANSWER, builder.toString(), args);
	}
}
