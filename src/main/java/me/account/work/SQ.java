/*
 * Wraps one writable SQLite database whose table shares the name given to the constructor, and
 * opens it through the helper as soon as the object is built. Rows come in through insert, their
 * isIn and isUp flags are later set to 1 by row id, and find and isIN read them back. Close
 * releases the database, so it belongs at the end of the object's use.
 */
package me.account.work;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQ{
	DatabaseHelper dbHelper=null;
	public SQLiteDatabase mDH=null;
	Context mContext=null;
	/*数据库配置*/
	String TABLE_NAME=null;
	/**
	 * The name goes both to the helper and into TABLE_NAME, which every method without a table
	 * argument uses, so the database and its table must share it.
	 */
	public SQ(String name, Context context){
		mContext=context;
		dbHelper=new DatabaseHelper(name,mContext);
		mDH=dbHelper.getWritableDatabase();
		TABLE_NAME=name;
	}

	/**
	 * Stores st twice: as given in time, and with every dash removed in tms, so "2024-03-05" is
	 * also kept as "20240305". Returns the new row id, or -1 if the insert fails.
	 */
	public long insert(String type,String mon, String all,String empty,String isin,String isup,String st){
		ContentValues values= new ContentValues();
		values.put("type",type);
		values.put("mon",mon);
		values.put("alls",all);
		values.put("empty",empty);
		values.put("isIn",isin);
		values.put("isUp",isup);
		String[] tms=st.split("-");
		String tm="";
		for(int i=0;i<tms.length;i++){
			tm+=tms[i];
		}
		values.put("tms",tm);
		values.put("time",st);
		return mDH.insert(TABLE_NAME,null,values);
	}

	/*更新数据，根据数据流水号来查找，主要是更新数据状态*/
	public void inSuccess(String id) {
		ContentValues values = new ContentValues();
		values.put("isIn",1);
		mDH.update(TABLE_NAME, values, "id=?", new String[]{id});

	}
	public void upSuccess(String id) {
		ContentValues values = new ContentValues();
		values.put("isUp",1);
		mDH.update(TABLE_NAME, values, "id=?", new String[]{id});

	}
	/**
	 * key is placed into the where clause as a column name while date is bound as its argument, so
	 * only rows whose key column equals date are removed.
	 */
	public void delete(String key, String date) {
		mDH.delete(TABLE_NAME,key+"=?", new String[]{date});
	}
	public void delete(String table, String key, String date) {
		mDH.delete(table,key+"=?", new String[]{date});
	}
	/**
	 * Besides the three given values, it always sets empty to 1 on the row with this id in the
	 * named table.
	 */
	public void update(String table, String type, String mon, String all, String id) {
		ContentValues values = new ContentValues();
		values.put("type",type);
		values.put("mon",mon);
		values.put("alls",all);
		values.put("empty",1);
		mDH.update(table, values, "id=?", new String[]{id});
	}
	/*查找数据，根据执行语句*/
	public Cursor find(String key, String date){
		// The returned cursor is already on its first row when one exists; the caller owns it and
		// must close it.
		Cursor cursor= mDH.query(TABLE_NAME, null, key+"=?", new String[]{date}, null, null, null);
		if(cursor!=null){
			cursor.moveToFirst();
		}
		return cursor;
	}
	/**
	 * True only when a row with this id exists and its isIn column reads 1; a missing row or any
	 * other value gives false, and the cursor is closed before returning.
	 */
	public boolean isIN(String ids) {
		boolean isN=false;
		Cursor cursor= mDH.query(TABLE_NAME, new String[]{"isIn"},
								 "id=?",new String[]{ids}, null, null, null);
		if(cursor!=null&&cursor.moveToFirst()){
			int flag=cursor.getInt(0);
			if(flag==1){
				isN=true;
			}
		}
		if(cursor!=null){
			cursor.close();
		}
		return isN;
	}
	public void Close(){
		mDH.close();
	}
}
