/*
 * Keeps a read-only city database. copyDBFile copies the bundled asset to the app's database path
 * once, and searchCity queries that copy by name. copyDBFile must have run before searchCity,
 * which opens and closes the database on each call.
 */
package com.zaaach.citypicker.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaaach.citypicker.model.City;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DBManager
{
	private static final String DB_NAME = "cities.db";

	private Context mContext;
	private File mDBFile;

	public DBManager(Context context)
	{
		mContext = context;
		mDBFile = context.getDatabasePath(DB_NAME);
	}

	/**
	 * 把assets中的城市数据库复制到应用的数据库目录（已存在则跳过）
	 */
	public void copyDBFile()
	{
		// An existing file is never overwritten, so a newer asset is not copied over an older
		// copy.
		if (mDBFile.exists())
		{
			return;
		}
		mDBFile.getParentFile().mkdirs();
		try
		{
			InputStream input = mContext.getAssets().open(DB_NAME);
			OutputStream output = new FileOutputStream(mDBFile);
			byte[] buffer = new byte[4096];
			int length;
			// Copies in 4 KB chunks until read returns end of stream.
			while ((length = input.read(buffer)) > 0)
			{
				output.write(buffer, 0, length);
			}
			output.flush();
			output.close();
			input.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public List<City> searchCity(String keyword)
	{
		List<City> result = new ArrayList<City>();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(mDBFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The keyword is bound as a parameter and wrapped in %, so it matches anywhere in a name;
		// an empty keyword matches every non-null name.
		Cursor cursor = db.rawQuery("select name, root from city where name like ?", new String[] { "%" + keyword + "%" });
		while (cursor.moveToNext())
		{
			City city = new City();
			city.setName(cursor.getString(0));
			city.setRoot(cursor.getString(1));
			result.add(city);
		}
		cursor.close();
		db.close();
		return result;
	}
}
