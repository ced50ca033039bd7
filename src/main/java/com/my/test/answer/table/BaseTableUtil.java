/*
 * Base for table helpers that share one caller-owned database handle; initDB creates the table
 * through createDB when it is missing.
 */
package com.my.test.answer.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseTableUtil {

	private SQLiteDatabase mSQLDataBase;
	
	public BaseTableUtil(SQLiteDatabase sqlDataBase){
		mSQLDataBase = sqlDataBase;
	}
	
	public SQLiteDatabase getSQLDataBase(){
		return mSQLDataBase;
	}
	
	public abstract boolean initDB(Context context);
	
	protected abstract void createDB();
}
