/*
 * Shows the current month's day records from the account table as a list, a badge counting days
 * without records, and a budget popup stored one row per month in the alls table. onCreate runs
 * one() to build helpers, views and tables, then two() to load or create this month's budget row
 * and attach listeners. Next, addACTS() inserts rows for days missing between today and the latest
 * stored time, and getACT() fills the list and badge. Worker threads report back through handler
 * by message code. Leaving by a tab calls recycle() then release(), after which the tables and
 * views are gone.
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

import me.account.work.DFILE;
import me.account.work.MainAdapte;
import me.account.work.Posts;
import me.account.work.SQ;
import me.account.work.SQL;
import me.account.work.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends Activity {

	/**
	 * Codes: 2 refreshes the list after add(), 1 passes a server reply to deal(), and 40 shows a
	 * fetch failure toast; all run on the UI thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				adapte.notifyDataSetChanged();
				break;
			case 1:

				String xml = msg.obj.toString();
				if (xml != null) {
					deal(xml, Main.this);
				}
				break;
			case 40:
				Toast.makeText(Main.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private LinearLayout planTab, liveTab, Ban;
	private RelativeLayout Pic, Promp;
	private ImageView PrompT, Mpic;
	private TextView AccountButton, mark;
	private ListView listview;
	private MainAdapte adapte;
	/**
	 * One map per listed day, keyed im, name, lucker, time and red to match the adapter's
	 * from-keys in add().
	 */
	private ArrayList<HashMap<String, Object>> ListItem = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> maps = new HashMap<String, Object>();
	private DFILE dataFile;
	private View Pmpv;
	private SQ accountTable;
	private SQL allTable;
	/**
	 * adapterCreated is 0 until the first add() builds the adapter; YEAR and MONTH, read once in
	 * one(), pick the alls row.
	 */
	private int adapterCreated = 0, YEAR, MONTH;
	/**
	 * isP is true while Pmpv is attached to Promp; isSet is true while the budget field is
	 * editable.
	 */
	private boolean isP = false, isSet = false;
	private Posts posts;
	private String ids;

	private Bitmap tx = null;

	/**
	 * Back presses counted toward exit; noback() resets it to 0 after five seconds.
	 */
	private int BackS = 0;
	private InputMethodManager inputMethodManager;
	private String phone, pass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		setContentView(R.layout.main);
		
		one();
		two();
		addACTS();
		getACT();
	
		
		
		
		
	}

	private void one() {
		dataFile = new DFILE();
		 posts = new Posts();
		// Called before getACT() writes Account/mark.ac, so these come first in one().
		dataFile.MK();
		dataFile.MKwj("Account");
		phone = Tool.getName();
		pass = Tool.getPass();

		planTab = (LinearLayout) findViewById(R.id.LinearLayout04);
		liveTab = (LinearLayout) findViewById(R.id.LinearLayout05);
		listview = (ListView) findViewById(R.id.listView1);
		Promp = (RelativeLayout) findViewById(R.id.prompt);
		Pic = (RelativeLayout) findViewById(R.id.main_pic);
		Ban = (LinearLayout) findViewById(R.id.main_ban);
		PrompT = (ImageView) findViewById(R.id.imageView3);
		AccountButton = (TextView) findViewById(R.id.adds);
		mark = (TextView) findViewById(R.id.add);
		Pmpv = RelativeLayout.inflate(this, R.layout.promp, null);
		Mpic = (ImageView) findViewById(R.id.imageView4);
		// getHeight() / 4 is integer division before widening, so a 1920 px screen gives 480 and
		// 1922 px gives 480 too.
		float mh = getHeight() / 4; // 头部图片高度为屏幕高度的四分之一
		RelativeLayout.LayoutParams LPS = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) mh);
		Mpic.setLayoutParams(LPS);
		accountTable = new SQ("account", this);
		String tt = "create table  alls(id INTEGER PRIMARY KEY AUTOINCREMENT,total TEXT,out TEXT,lost TEXT,month int,year int)";
		// One row per month and year; two() inserts it if absent, and the save handler updates it
		// by the same keys.
		allTable = new SQL(tt, this);
		YEAR = Tool.getYear();
		MONTH = Tool.getMonth();
		tx = dataFile.loadBitmap("tx.png");
		 // tx is the single icon every list row shows; the bundled drawable is used when no tx.png
		 // loads.
		 if(tx==null){ 
			 tx = BitmapFactory.decodeResource(this.getResources(),R.drawable.main_txs);}
		 imageQuery = new AQuery(this);
			imageQuery.id(R.id.imageView4).background(R.drawable.ad2);
	}
	private void two(){
		
		final TextView view1 = (TextView) Pmpv.findViewById(R.id.TextView01);
		final TextView now = (TextView) Pmpv.findViewById(R.id.TextView07);
		final TextView lost = (TextView) Pmpv.findViewById(R.id.textView2);
		final TextView repeat = (TextView) Pmpv.findViewById(R.id.textView1);
		final EditText alls = (EditText) Pmpv.findViewById(R.id.editText1);
		// Holds total, out and lost in the query's column order, and stays 0 when this month has
		// no row yet.
		final String[] bu = { "0", "0", "0" };

		Cursor cursor = allTable.mDH.query("alls", new String[] { "total",
				"out", "lost" }, "year=? and month=?", new String[] { YEAR + "",
				MONTH + "" }, null, null, null);
		// Only the first matching row is read.
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			for (int a = 0; a < bu.length; a++) {
				bu[a] = cursor.getString(a);
			}
			alls.setText(bu[0]);
			now.setText(bu[1]);
			lost.setText(bu[2]);
		} else {
			ContentValues values = new ContentValues();
			values.put("total", "0");
			values.put("out", "0");
			values.put("lost", "0");
			values.put("month", MONTH + "");
			values.put("year", YEAR + "");
			// The zero row is inserted now so the later update on month and year has a row to
			// change.
			allTable.mDH.insert("alls", null, values);
			alls.setText("0");
			now.setText("0");
			lost.setText("0");
		}
		cursor.close();

		repeat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// repeat toggles between edit mode and save. On save, lost = total - out, e.g.
				// total 1000 and out 350 give "650.0", because the float is turned into text.
				// A total that is not a number, such as an empty field, is not saved.
				if (isSet) {
					try {
						Float.parseFloat(alls.getText().toString());
					} catch (NumberFormatException e) {
						Toast.makeText(Main.this, "请输入预算金额", Toast.LENGTH_SHORT).show();
						return;
					}
					inputMethodManager.hideSoftInputFromWindow(alls.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
					isP = false;
					Promp.removeView(Pmpv);
					isSet = false;
					String al = alls.getText().toString();
					alls.setEnabled(isSet);
					float AL = Float.parseFloat(al);
					// out comes from bu[1], read once when two() ran, and is not changed on this
					// screen.
					float OT = Float.parseFloat(bu[1]);
					float LT = AL - OT;
					now.setText(OT + "");
					lost.setText(LT + "");
					ContentValues values = new ContentValues();
					values.put("total", al);
					values.put("out", OT + "");
					values.put("lost", LT + "");
					allTable.mDH.update("alls", values, "month=? and year=?",
							new String[] { MONTH + "", YEAR + "" });
					repeat.setText("重新设置");

				} else {
					isSet = true;
					repeat.setText("确认保存");
					alls.setEnabled(isSet);
				}

			}

		});

		planTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// recycle() closes both tables and drops references before the screen is left, so
				// this activity must not use them after this point.
				recycle();

				Intent intent = new Intent(Main.this, Plan.class);
				startActivity(intent);
				finish();
				// release() runs after finish() and nulls the remaining views and helpers.
				release();
			}
		});
		liveTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				recycle();
				Intent intent = new Intent(Main.this, Live.class);
				startActivity(intent);
				finish();
				release();
			}
		});

		PrompT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles the budget popup, keeping isP in step with whether Pmpv is attached.
				if (isP) {
					isP = false;
					Promp.removeView(Pmpv);
				} else {
					isP = true;
					Promp.addView(Pmpv);
				}

			}
		});
		AccountButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String type = null, ids = null, mon = null;
				// When find returns null, ids, type and mon stay null and are still sent as extras
				// to Account.
				Cursor cursor = accountTable.find("time", Tool.getTime());
				if (cursor != null) {
					ids = cursor.getString(0);
					type = cursor.getString(1);
					mon = cursor.getString(2);
					cursor.close();
				}
				Intent intent = new Intent(Main.this, Account.class);
				intent.putExtra("from", "bill");
				intent.putExtra("id", ids);
				intent.putExtra("mons", mon);
				intent.putExtra("type", type);
				startActivity(intent);
				finish();
			}
		});
		
	}
	 
	 
	/**
	 * Each row's im is tx. The first call creates the adapter and sets it on the list; later calls
	 * post message 2 so the list refreshes through handler. The item listener is set again on
	 * every call.
	 */
	private void add(Bitmap bmp, String name, String lucker, String times,
			String reds) {
		for (int i = 0; i < 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("im", tx);
			map.put("name", name);
			map.put("lucker", lucker);
			map.put("time", times);
			map.put("red", reds);
			ListItem.add(map);
		}
		if (adapterCreated == 0) {
			adapterCreated = 1;
			adapte = new MainAdapte(this, ListItem, R.layout.list_main,
					new String[] { "im", "name", "lucker", "time", "red" },
					new int[] { R.id.imageView1, R.id.out, R.id.get, R.id.back,
							R.id.adds });
			listview.setAdapter(adapte);
		} else {
			handler.sendEmptyMessage(2);
		}

		listview.setOnItemClickListener(new ItemClickListener());

	}

	class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The tapped row is kept in maps; Bill receives only from=main.
			maps = ListItem.get(position);
			Intent intent = new Intent(Main.this, Bill.class);
			intent.putExtra("from", "main");
			startActivity(intent);
			finish();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Sizes the list to show every row: measured row heights are summed and dividers added between
	 * rows, so 3 rows of 100 px with a 2 px divider give 304.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	public int getHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public int getWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;

	}

	/**
	 * Returns the time of the row with the highest tms, or today's time when the table is empty.
	 */
	private String getLast() {
		String tm = Tool.getTime();
		Cursor cursor = accountTable.mDH.query("account", new String[] { "time" },
				null, null, null, null, "tms desc");
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			tm = cursor.getString(0);
		}
		cursor.close();
		return tm;
	}

	/**
	 * Adds today, then Tool.getDay(1), getDay(2) and onward, one row each, until a produced time
	 * equals getLast(); when today is the latest, only today is added.
	 */
	private void addACTS() {
		String tod = Tool.getTime();
		String last = getLast();
		int lst = 1;
		addACT(tod);
		while (!tod.equals(last)) {
			tod = Tool.getDay(lst);
			lst++;
			addACT(tod);
		}
	}

	/**
	 * Inserts a default row for tm only when none exists, so repeated runs add no duplicates.
	 */
	private void addACT(String tm) {
		Cursor cursor = accountTable.find("time", tm);
		if (cursor.getCount() == 0) {
			accountTable.insert("0", "", "0", "0", "0",
					"0", tm);
		}
		cursor.close();
	}

	/**
	 * Selects this month's rows by the prefix YEAR-MM (zero-padded) followed by %, newest tms first. Rows
	 * whose empty value is not "1" are counted, and the count is written to mark.ac for Mark().
	 */
	private void getACT() {
		String al, em, tm;
		int empty = 0;
		// For example, month 3 gives the suffix -03% and month 11 gives -11%.
		Cursor cursor = accountTable.mDH.query("account",
				new String[] { "alls,empty,time" }, "time like ?",
				new String[] { Tool.getYear() + "-" + (Tool.getMonth() < 10 ? "0" : "") + Tool.getMonth() + "%" },
				null, null, "tms desc", null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				al = cursor.getString(0);
				em = cursor.getString(1);
				tm = cursor.getString(2);
				if (em.equals("1")) {
					// name shows the time, lucker the amount, time the label, and red carries the
					// empty flag.
					add(tx, tm, " ￥" + al, "查看", em);
				} else {
					empty++;
					add(tx, tm, " ￥" + al, "无记录", em);
				}
			}
		}
		// The count goes through the file so Mark() reads it back from there.
		dataFile.write("Account/mark.ac", empty + "");
		Mark();

		cursor.close();
	}

	private void Mark() {
		String tt = dataFile.load("Account/mark.ac");
		// A count of 0 hides the badge; any other text is shown as is.
		if (tt.equals("0")) {
			mark.setVisibility(View.INVISIBLE);
		} else {
			mark.setVisibility(View.VISIBLE);
			mark.setText(tt);
		}
	}

	public void release() {
		adapte = null;
		ListItem = null;
		maps = null;
		Pmpv = null;
		PrompT = null;
		Promp = null;
		Pic = null;
		dataFile = null;
	}

	/*********************************网络请求***********************************/
	private void deal(String json, Context context) {
		// The raw reply is toasted first, then its first key picks success or error.
		Toast.makeText(context, json, Toast.LENGTH_SHORT).show();
		try {
			JSONObject result = new JSONObject(json);
			JSONArray names = result.names();
			JSONArray arr = result.toJSONArray(names);
			if (names.get(0).equals("success")) {

				Toast.makeText(context, "发表成功", Toast.LENGTH_SHORT).show();
				// On success the row under ids is passed to inSuccess only when ids is set.
				if (ids != null) {
					accountTable.inSuccess(ids);
				}
			} else if (names.get(0).equals("error")) {
				Toast.makeText(context, "发表失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends an expense with zero amounts for today's time; a reply goes back as message 1, a null
	 * reply as message 40.
	 */
	Runnable insert = new Runnable() {

		@Override
		public void run() {
			String xml = posts.InsertACT(phone, pass, "expense", "0", "0",
					Tool.getTime());
			if (xml != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = xml;
				handler.sendMessage(msg);

			} else {
				handler.sendEmptyMessage(40);
			}

		}
	};
	private AQuery imageQuery;

	public void recycle() {
		// 关闭不用的东西
		accountTable.Close();
		allTable.mDH.close();
		// 运行回收
		ListItem = null; // 回收ArrayList
		Mpic = null;
		planTab = null;
		liveTab = null;
		listview = null;
		adapte = null;
		maps = null;
		Promp = null;
		Pic = null;
		Pmpv = null;
		AccountButton = null;
		mark = null;
		PrompT = null;
		dataFile = null;
		posts = null;
	}

	@Override
	protected void onDestroy() {
		// tx is shared by every list row under "im", which are drawn until the screen is gone, so it
		// is recycled only here.
		if(tx != null){tx.recycle();} 
		tx = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back toasts and starts the five-second reset; a second back before it ends
		// finishes and exits the process. Back always returns true, and other keys go to the
		// superclass.
		boolean b = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			BackS++;
			if (BackS == 1) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				noback();
			}else if(BackS==2){
				finish();
				System.exit(0);
			}
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}

	private void noback() {
		// Sleeps 5000 ms on its own thread and then sets BackS to 0.
		new Thread() {

			@Override
			public void run() {
				try {
					sleep(5000);
					BackS = 0;

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
