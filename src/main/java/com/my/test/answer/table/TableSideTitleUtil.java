/*
 * Keeps a set of side question ids per test and question in its own table, one row per (test,
 * question, side id) triple. initDB probes the table with a query and creates it when the query
 * throws. insertDB adds a triple only when searchDB does not find it, deleteDB removes it, and
 * searchAll returns all side ids of a question joined with commas.
 */
package com.my.test.answer.table;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class TableSideTitleUtil extends BaseTableUtil {

	/**
	 * Table name; each row holds a test id, a question id and a side question id.
	 */
	private final String DATABASE_TEST_SIDETITLEID = "my_test_side_title_id";
	
	public TableSideTitleUtil(SQLiteDatabase sqlDataBase) {
		super(sqlDataBase);
	}

	@Override
	public boolean initDB(Context context) {
		boolean isNewOpen = false;
		try {
			// A query on a missing table throws SQLiteException, which triggers createDB; the
			// probe values only need to make the query run.
			searchDB("1", "1", "1");
		} catch (SQLiteException e) {
			createDB();
			isNewOpen = true;
		}
		return isNewOpen;
	}

	@Override
	protected void createDB() {
		StringBuilder builder = new StringBuilder();
		builder.append("create table ").append(DATABASE_TEST_SIDETITLEID).
				append("(_id integer primary key autoincrement,")
				.append("test_id char(50),")
				.append("questions_id char(50),")
				.append("side_questions_id char(50))");
		getSQLDataBase().execSQL(builder.toString());
	}
	
	/**
	 * Returns side_questions_id when the exact triple exists, otherwise null; insertDB uses it as
	 * an existence check.
	 */
	public String searchDB(String test_id, String question_id, String side_questions_id){
		String [] columns = new String[1];
		columns[0] = "side_questions_id";
	
		String [] params = new String[3];
		params[0] = test_id;
		params[1] = question_id;
		params[2] = side_questions_id;
		
		StringBuilder builder = new StringBuilder();
		builder.append("test_id=?").append(" AND ").append("questions_id=?")
				.append(" AND ").append("side_questions_id=?");
		
		Cursor cursor = getSQLDataBase().query(DATABASE_TEST_SIDETITLEID, 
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
	 * Joins the side ids of every row for the test and question in cursor order, so rows "a" and
	 * "b" give "a,b". Returns null, not an empty string, when there are none.
	 */
	public String searchAll(String test_id, String question_id){
		String [] columns = new String[1];
		columns[0] = "side_questions_id";
	
		String [] params = new String[2];
		params[0] = test_id;
		params[1] = question_id;
		
		StringBuilder builder = new StringBuilder();
		builder.append("test_id=?").append(" AND ").append("questions_id=?");
		
		Cursor cursor = getSQLDataBase().query(DATABASE_TEST_SIDETITLEID, 
				columns, builder.toString()
				, params, null, null, null);
		String result = null;
		if(cursor.getCount() >0 ){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if(result == null){
					result = cursor.getString(0);
				}else{
					result = result + "," + cursor.getString(0);
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Skipping triples that already exist keeps inserts made through this method free of
	 * duplicates.
	 */
	public void insertDB(String test_id, String question_id, String side_questions_id){
		
		String [] arrays = new String[3];
		arrays[0] = test_id;
		arrays[1] = question_id;
		arrays[2] = side_questions_id;
		
		String result = searchDB(test_id, question_id, side_questions_id);
		if(result == null){
			StringBuilder builder = new StringBuilder();
			builder.append("insert into ").append(DATABASE_TEST_SIDETITLEID).
					append("(test_id,questions_id,side_questions_id) values(?,?,?)");
			getSQLDataBase().execSQL(builder.toString(), arrays);
		}
	}
	
	/**
	 * Removes every row matching all three ids.
	 */
	public void deleteDB(String test_id, String question_id, String side_questions_id){
		StringBuilder builder = new StringBuilder();
		builder.append("test_id=?").append(" AND ").append("questions_id=?")
		.append(" AND ").append("side_questions_id=?");
		String [] args = new String[3];
		args[0] = test_id;
		args[1] = question_id;
		args[2] = side_questions_id;
		getSQLDataBase().delete(DATABASE_TEST_SIDETITLEID, builder.toString(), args);
	}
}
