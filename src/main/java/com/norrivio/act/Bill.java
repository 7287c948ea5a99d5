/*
 * Shows one month's bill: each entry from the local account table whose time contains "yyyy-MM", a
 * monthly summary from the alls table, and a hidden picker listing the months of the current year
 * up to now. onCreate takes today's month, loads its entries and summary, and fills the picker.
 * Picking a month clears the entry list and reloads both parts for that month. Tapping an entry
 * opens Account with that row's id, amounts and type, then finishes. Rows are appended through
 * add()/addch(), which create each adapter once and afterwards refresh it through handler messages
 * 2 and 12. handler also turns JSON bill text into rows via deal().
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import me.account.work.DFILE;
import me.account.work.Posts;
import me.account.work.SQ;
import me.account.work.SQL;
import me.account.work.Tool;
import me.account.work.TxtAdapte;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bill extends Activity {

	private RelativeLayout back;
	private ListView listview,chlistv;

	private ImageView Change;
	/**
	 * Entry rows keyed day, text, mons, id and type. ItemClickListener reads them by list
	 * position, so their order must stay in step with the ListView.
	 */
	private ArrayList<HashMap<String, Object>> ListItem = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> maps = new HashMap<String, Object>();
	
	/**
	 * Picker rows, one per month in order, so position 0 is January; CHClickListener depends on
	 * that by using position+1 as the month.
	 */
	private ArrayList<HashMap<String, Object>> CHItem = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> CHmaps = new HashMap<String, Object>();
	
	private TxtAdapte adapte;
	private TxtAdapte ttadapte;
	/**
	 * The adapter flags stay 0 until the matching adapter has been created once. SUM counts every
	 * row added to either list.
	 */
	private int adapterState = 0,choiceAdapterState = 0,postion = 0,SUM = 0;

	private DFILE df;
	private Posts posts;
	
	private String phone,pass,date;
	
	private TextView all,now,lost,tui,title;
	
	private boolean isCH = false;
	
	private SQ ACT;
	private SQL ALL;
	private RelativeLayout CHV;
	private int Month,Year;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bill);
		one();
		two();
		// getMonth() also sets Year, which getACT reads to build its search text, so it has to run
		// first; August becomes "08".
		Month = getMonth();
		String month = "";
		if(Month<10){
			month = "0";
		}
		month = month + Month;
		getACT(month);
		Year = getYear();
		date = Year+"-"+month;
		// Offers only months from January up to the current one, so in March the picker holds
		// three rows.
		for(int a=1;a<=Month;a++){
			String mon = Year+"年"+a+"月";
			addch(mon);
		}
		// Passes the unpadded month, because alls stores month and year as integers.
		intdate(Year,Month);
		CHV.setVisibility(View.INVISIBLE);
	}

	private void one() {
		df = new DFILE();
		posts = new Posts();
		phone = Tool.getName();
		pass = Tool.getPass();
		all = (TextView) findViewById(R.id.get);
		now = (TextView) findViewById(R.id.op_del);
		lost = (TextView) findViewById(R.id.allt);
		tui = (TextView) findViewById(R.id.op_ad);
		title = (TextView) findViewById(R.id.out);
		listview = (ListView) findViewById(R.id.listView1);
		chlistv = (ListView) findViewById(R.id.listView2);
		back = (RelativeLayout) findViewById(R.id.bk);
		Change = (ImageView) findViewById(R.id.imageView1);
		ACT = new SQ("account",this);
		
		CHV = (RelativeLayout) findViewById(R.id.bill_choice);
		// total, out and lost are kept as text; intdate reads only the first row found for a year
		// and month.
		String tt = "create table  alls(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"total TEXT,out TEXT,lost TEXT,month int,year int)";
		ALL = new SQL(tt,this);
	}
	private void two() {
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Bill.this,Main.class);
				startActivity(intent);
				finish();
			}
		});
		Change.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the picker; isCH mirrors whether CHV is visible.
				if(isCH){
					isCH = false;
					CHV.setVisibility(View.INVISIBLE);
				}else{
					isCH = true;
					CHV.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Runs on the main thread. Codes 1 and 11 carry JSON bill text for deal(), and 11 is what
	 * getMonACT posts, first shown as a toast. Codes 2 and 12 refresh the entry and picker
	 * adapters, and 40 reports a failed fetch.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case 1:
				String XML = msg.obj.toString();
				if (XML != null) {
					deal(XML,Bill.this);
				}
				break;
			case 2:
				adapte.notifyDataSetChanged();
				break;
			case 11:
				String XMLS = msg.obj.toString();
				Toast.makeText(Bill.this, XMLS, Toast.LENGTH_SHORT).show();
				if (XMLS != null) {
					deal(XMLS,Bill.this);
				}
				break;
			case 12:
				ttadapte.notifyDataSetChanged();
				break;
			case 40:
				Toast.makeText(Bill.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	private void intdate(int yr,int mon){
		// Defaults of "0" keep the parseFloat below working when the month has no summary row.
		String[] bu = {"0","0","0",};
		Cursor cursor = ALL.mDH.query("alls", new String[] { "total","out","lost" }, "year=? and month=?", new String[] { yr+"",mon+"" }, null,
				null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			for(int a=0;a<bu.length;a++){
				bu[a] = cursor.getString(a);
			}
			all.setText(bu[0]);
			now.setText(bu[1]);
			lost.setText(bu[2]);
		}else{
			all.setText("0");
			now.setText("0");
			lost.setText("0");
		}
		cursor.close();
		// The total in cents over 30 days, back in yuan: 1000 gives 33.33.
		int als = (int) (Float.parseFloat(bu[0])*100);
		// als/30 is integer division, so fractions of a cent are dropped before dividing by 100f.
		float tu = als/30/100f;
		tui.setText(""+tu);
	}
	
	private void addch(String days) {
		// Runs exactly once, so each call appends one row.
		for (int i = 0; i < 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("day", days);
			CHItem.add(map);
		}
		SUM++;
		// The first call builds the adapter around CHItem; later calls only post 12, so CHItem
		// must stay the same list object the adapter holds.
		if (choiceAdapterState == 0) {
			choiceAdapterState = 1;
			ttadapte = new TxtAdapte(this, CHItem, R.layout.bill_list_choice,
					new String[] { "day" }, new int[] { R.id.textView1 });
			chlistv.setAdapter(ttadapte);
		} else {
			handler.sendEmptyMessage(12);
		}
		// Sets the listener again on every call, replacing the previous one.
		chlistv.setOnItemClickListener(new CHClickListener());
	}
	
	private void add(String day, String text,String mons,String id,String tp) {
		for (int i = 0; i < 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("day", day);
			map.put("text", text);
			map.put("mons", mons);
			map.put("id", id);
			map.put("type", tp);
			ListItem.add(map);
		}
		SUM++;
		// The same create-once, then refresh-by-message pattern as addch, using ListItem and code
		// 2.
		if (adapterState == 0) {
			adapterState = 1;
			adapte = new TxtAdapte(this, ListItem, R.layout.list_dones,
					new String[] { "day", "text" }, new int[] {
							R.id.textView1, R.id.textView3 });
			listview.setAdapter(adapte);
		} else {
			handler.sendEmptyMessage(2);
		}
		listview.setOnItemClickListener(new ItemClickListener());
	}
	
    private void getACT(String tms) {
		String s = Year+"-"+tms;
		// The single column string is passed straight into the SELECT, so cursor indexes 0 to 5
		// follow its order. "%2015-08%"-style matching finds any time containing the year and
		// month, newest tms first.
		Cursor cursor = ACT.mDH.query("account", new String[] { "alls,mon,empty,time,id,type" }, "time like?", new String[] { "%"+s+"%" },
				null, null, "tms desc", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String al = cursor.getString(0);
				String mon = cursor.getString(1);
				String em = cursor.getString(2);
				String tm = cursor.getString(3);
				String id = cursor.getString(4);
				String tp = cursor.getString(5);
				String tt = "";
				// Builds the display sum from the parts and the stored total: mon "12+3.5" with
				// alls "15.5" gives "12+" then "12+3.5=15.5". An empty mon leaves the text empty.
				if(!mon.isEmpty()){
					String[] mons = mon.split("\\+");
					for(int m=0;m<mons.length;m++){
						if(m==mons.length-1){
							tt = tt+mons[m]+"="+al;
						}else{
							tt = tt+mons[m]+"+";
						}
					}
				}
				add(getNT(tm),tt,mon,id,tp);
			}
		}
		cursor.close();
		title.setText(Year+"年"+Month+"月账单");
	}
	
	/**
	 * Reads rows with one fixed time value and adds each using time as both label and text, and
	 * tms as both amounts and id.
	 */
	private void getACT() {
		Cursor cursor = ACT.mDH.query("account", new String[] { "alls,empty,time,tms" }, "time=?", new String[] { "2015-08-22" },
				null, null, "tms desc", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String al = cursor.getString(0);
				String em = cursor.getString(1);
				String tm = cursor.getString(2);
				String tms = cursor.getString(3);
				Toast.makeText(this, "呵呵"+tms, Toast.LENGTH_SHORT).show();
				add(tm,tm,tms,tms,"");
				
			}
		}
		cursor.close();
	}
	
	/**
	 * Expects a JSON array of objects with sum, date, userBillId and category. The total is
	 * truncated to int after each addition: "12.5+3.7" gives 12, then 15, text "12.5+3.7=15". A
	 * JSONException stops at that element, and rows already added stay.
	 */
	private void deal(String tt,Context context){
		try {
			JSONArray buss = new JSONArray(tt);
			for (int a = 0; a < buss.length(); a++) {
				JSONObject shops = buss.getJSONObject(a);
				JSONArray snames = shops.names();
				JSONArray slist = shops.toJSONArray(snames);
				String mon = shops.optString("sum");
				String ts = "";
				int al = 0;
				if(!mon.isEmpty()){
					String[] mons = mon.split("\\+");
					for(int m=0;m<mons.length;m++){
						if(m==mons.length-1){
							float tm = Float.parseFloat(mons[m]);
							al = (int) (al+tm);
							ts = ts+mons[m]+"="+al;
						}else{
							ts = ts+mons[m]+"+";
							float tm = Float.parseFloat(mons[m]);
							al = (int) (al+tm);
						}
					}
				}
				add(getNT(shops.optString("date")),ts,mon,shops.optString("userBillId"),shops.optString("category"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	private int getYear(){
		Time time = new Time("GMT+8");
		time.setToNow();
		return time.year;
	}
	private int getMonth(){
		Time time = new Time("GMT+8");
		time.setToNow();
		// Time.month counts from 0, so adding 1 gives 1 to 12.
		int ye = time.month+1;
		Year = time.year;
		return ye;
	}
	/**
	 * Takes a "yyyy-MM-dd" style string whose third dash part must parse as an int. It shifts now
	 * by 8 hours, rolling into the next day, and past Tool.getDays into the next month. It then
	 * labels the entry: another month gives the bare day number; today gives 今日 (today), one day
	 * back 昨日, two days back 前天. With today the 22nd, "2015-08-21" gives 昨日.
	 */
	private String getNT(String times){
		String tm = times;
		String[] tms = tm.split("-");
		Time time = new Time("GMT+8");
		time.setToNow();
		int month = time.month+1;
		int day = time.monthDay;
		int hour = time.hour;
		hour = hour+8;
		if(hour>=24){
			hour = hour-24;
			day = day+1;
			if(day>Tool.getDays(time.year,month)){day=1;month++;if(month>12){month=1;}}
		}
		int dd = Integer.parseInt(tms[2]);
		if(Integer.parseInt(tms[1])!=month){
			tm = tms[2];
		}else if(dd==day){
			tm = "今日";
		}else if(dd==day-1){
			tm = "昨日";
		}else if(dd==day-2){
			tm = "前天";
		}else{
			tm = tms[2];
		}
		return tm;
	}
	//返回键
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		switch (keycode) {
		// Back returns to a fresh Main and closes this screen instead of only popping it.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(Bill.this, Main.class);
			startActivity(intent);
			finish();
			break;
		}
		return super.onKeyDown(keycode, event);
	}
	
	/**
	 * Fetches the month named by date with the stored phone and password, and reports only through
	 * handler (11 with the reply, 40 on null), so it can run on a worker thread.
	 */
	Runnable getMonACT = new Runnable() {

		@Override
		public void run() {
			String sb = posts.LookACT(phone, pass,date);
			if (sb != null) {
				Message msg = new Message();
				msg.what = 11;
				msg.obj = sb;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(40);
			}
		}
	};
	
	class CHClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long rowid) {
			// Clears the old month's rows before getACT appends the new ones to the same list the
			// adapter holds.
			ListItem.clear();
			Month = position+1;
			String month = "";
			if(Month<10){
				month = "0";
			}
			month = month + Month ;
			getACT(month);
			// date is updated after getACT, which builds its own search text from Year and the
			// padded month.
			date = Year+"-"+month;
			isCH = false;
			CHV.setVisibility(View.INVISIBLE);
			intdate(Year,Month);
		}
	}
	
	class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long rowid) {
			// Keeps the tapped row in maps; its values are passed as strings along with from=bill,
			// and Bill finishes so Account replaces it.
			maps = ListItem.get(position);
			Intent intent = new Intent(Bill.this, Account.class);
			intent.putExtra("from", "bill");
			intent.putExtra("id", (String) maps.get("id"));
			intent.putExtra("mons", (String) maps.get("mons"));
			intent.putExtra("type", (String) maps.get("type"));
			startActivity(intent);
			finish();
		}

	}
}
