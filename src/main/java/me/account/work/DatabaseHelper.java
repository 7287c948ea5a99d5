package me.account.work;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/* The database of SQ: one file per table, which it creates as the day-by-day account table. */
class DatabaseHelper extends SQLiteOpenHelper {
	private String table;

	DatabaseHelper(String name, Context context) {
		super(context, name + ".db", null, 1);
		table = name;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + table + "(id INTEGER PRIMARY KEY AUTOINCREMENT,type TEXT,mon TEXT,"
				+ "alls TEXT,empty TEXT,isIn int,isUp int,tms TEXT,time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
