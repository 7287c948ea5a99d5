/*
 * Opens a writable database through its helper when built; find returns all columns of the named
 * table's rows whose key column equals date, already on the first row, for the caller to close.
 */
package me.account.work;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQL{
	DatabaseHelpers dbHelper=null;
	public SQLiteDatabase mDH=null;
	Context mContext=null;
	public SQL(String name, Context context){
		mContext=context;
		dbHelper=new DatabaseHelpers(name,mContext);
		mDH=dbHelper.getWritableDatabase();
	}
	/*查找数据，根据执行语句*/
	public Cursor find(String table, String key, String date){
		Cursor cursor= mDH.query(table, null, key+"=?", new String[]{date}, null, null, null);
		if(cursor!=null){
			cursor.moveToFirst();
		}
		return cursor;
	}
}
