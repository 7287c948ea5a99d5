package me.account.work;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/* The database of SQL: one file per table, named after the table of the create statement it is given. */
class DatabaseHelpers extends SQLiteOpenHelper {
	private String create;

	DatabaseHelpers(String create, Context context) {
		super(context, table(create) + "s.db", null, 1);
		this.create = create;
	}

	private static String table(String create) {
		Matcher m = Pattern.compile("create\\s+table\\s+(\\w+)").matcher(create);
		m.find();
		return m.group(1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(create);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
