/*
 * Records a received amount. The user picks category icons from a choice list, types a sum of
 * terms on an on-screen keypad, and confirms to store it. onCreate builds the views in one(),
 * wires the buttons in two(), then fills the lists in addDATE(). The keypad keeps each term in the
 * parallel arrays SM, LIT and LITN at index sm; getSM renders them and getSUM adds them up.
 * Confirming calls save(), which writes the entry to the income table and adds the sum to the
 * current month's alls row.
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import me.account.work.BigAdapte;
import me.account.work.DFILE;
import me.account.work.SQL;
import me.account.work.SmAdapte;
import me.account.work.Tool;

public class Account_get extends Activity {
	private SQL Income, ALL;
	private DFILE df;
	/**
	 * added is set to 1 each time a panel goes into Js, so a later swap clears Js first; stepState
	 * decides what the count and adds buttons do.
	 */
	private int added = 0, SUM = 0, MONTH, YEAR;
	private boolean isLit = false;
	/**
	 * SM[m] is the integer part of term m and LIT[m] its fraction digits read as a number; with 20
	 * slots there are at most 20 terms.
	 */
	private long SM[], LIT[];
	// LITN[m] counts the fraction digits of term m, so LIT 5 with two digits is ".05".
	private int LITN[];
	/**
	 * sm is the index of the term being typed; drop stays zero until the first integer digit of
	 * that term, so that digit is added without first multiplying by ten.
	 */
	private int sm = 0, drop = 0;
	private int stepState = 0;
 
	private String mon, types, ids, pos;

	// 全局变量
	private boolean isGet = false;
	/**
	 * BgCK holds 1 for the selected main choice and 0 for the rest; BST and SST turn to 1 once the
	 * main and sub adapters exist.
	 */
	private int BgCK[], SmCK[], BST = 0, SST = 0, SmRid[][];
	private ArrayList<HashMap<String, Object>> BgItem, SmItem;
	private String SmType[][];

	// 小组件
	private RelativeLayout Js, back, Ac, Dos, Dels;
	private LinearLayout IMS,ADS; 
	// int 
	private int ImRid[], IMid[], ImSum = 0,MID=1000,IMID=2000,delsum=0;

	private TextView number[], count, adds, Get, Out;

	private EditText All;

	private Tool tool;

	private View Choice;
	private ListView Bg, Sm;
	private InputMethodManager inputMethodManager;

	private LinearLayout tp;

	private RelativeLayout.LayoutParams LPS;

	private String from;

	private View.OnClickListener cl;

	private HashMap<String, Object> Bgmap = new HashMap<String, Object>(),
			Smmap = new HashMap<String, Object>();
	private ImageView add;
	private BigAdapte Bgadapte;
	private SmAdapte Smadapte;
	/**
	 * isRe is true while icon edit mode is on; del marks which icons survive it, and zeroed
	 * entries are dropped by delOK.
	 */
	private boolean isRe=false;
	private int[] del;
	private HorizontalScrollView HSV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_get);
		inputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		one();
		two();
		addDATE();
	}

	private void one() {
		df = new DFILE();
		tool = new Tool();
		IMid=new int[20];
		String tst = "create table  alls(id INTEGER PRIMARY KEY AUTOINCREMENT,total TEXT,out TEXT,lost TEXT,month int,year int)";
		ALL = new SQL(tst, this);
		YEAR = Tool.getYear();
		MONTH = Tool.getMonth();
		String ts="create table  income(id INTEGER PRIMARY KEY AUTOINCREMENT,type TEXT,mon TEXT,alls TEXT,empty int,time TEXT)";
		Income=new SQL(ts,this);
		SM = new long[20];  
		LIT = new long[20]; 
		LITN = new int[20];
		BgItem = new ArrayList<HashMap<String, Object>>();
		SmItem = new ArrayList<HashMap<String, Object>>();
		// 子类型及其图标
		SmType = new String[][] {{ "父母转账","兼职赚取","与友借用","其他获取"}};
		SmRid = new int[][] { { R.drawable.ac_get_1,R.drawable.ac_get_2,R.drawable.ac_get_3,R.drawable.ac_get_4 }};
		HSV = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		ADS = (LinearLayout) findViewById(R.id.ADS);
		Dos = (RelativeLayout) findViewById(R.id.dos);
		Dels = (RelativeLayout) findViewById(R.id.dels);
		ImRid = new int[15];
		IMS = (LinearLayout) findViewById(R.id.ims);
		All = (EditText) findViewById(R.id.editText2);
		Js = (RelativeLayout) findViewById(R.id.ac_jsj);
		Ac = (RelativeLayout) findViewById(R.id.ac_kj);
		add = (ImageView) findViewById(R.id.imageView1);
		back = (RelativeLayout) findViewById(R.id.bk);
		count = (TextView) findViewById(R.id.op_del);
		adds = (TextView) findViewById(R.id.adds);
		LPS = new RelativeLayout.LayoutParams((tool.dip2px(this, 150)),
				tool.dip2px(this, 30));
		Get = (TextView) findViewById(R.id.get);
		Out = (TextView) findViewById(R.id.out);
		tp = (LinearLayout) findViewById(R.id.TP);
		LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, getHeight() / 3);
		Ac.setLayoutParams(ps);
		Choice = RelativeLayout.inflate(this, R.layout.choice, null);
		Bg = (ListView) Choice.findViewById(R.id.listView1);
		Sm = (ListView) Choice.findViewById(R.id.listView2);
		// The screen starts on the choice list, so stepState is 2.
		Js.addView(Choice);
		added = 1;
		stepState=2;
		count.setText("选项修改");
		adds.setText("账单结算");
	}

	private void two() {

		Out.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without saving anything.
				finish();
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Account_get.this, Main.class);
				startActivity(intent);
				Account_get.this.finish();
			}
		});
		count.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// stepState is 1 while the keypad is shown and 2 while the choice list is shown; this
				// button confirms in state 1 and toggles edit mode in state 2.
				switch(stepState){
				case 1: 
					isLit = false;
					// With terms 12 and 3.5 the field shows "12+3.5=15.5" before the entry is
					// saved.
					All.setText(getSM()+"="+getSUM());
					All.setSelection(All.getText().length());
					save();
					Toast.makeText(Account_get.this, "亲，你的获取金额小E君已纳入生活费总额", Toast.LENGTH_SHORT).show(); 
					Intent intent2 = new Intent(Account_get.this, Main.class);
					startActivity(intent2);
					Account_get.this.finish();
					break;
				case 2:
					// The first press enters icon edit mode through delST; the second leaves it
					// and commits the removals through delOK.
					if(!isRe){
						delST();
						Dos.setBackgroundColor(Color.rgb(255,115,185));
						count.setBackgroundColor(Color.rgb(255,115,185));
						count.setTextColor(Color.WHITE);
						count.setText("确认修改");
						Dels.setBackgroundColor(Color.rgb(145,145,145));
						adds.setBackgroundColor(Color.WHITE);
						adds.setTextColor(Color.rgb(145,145,145));
					}
					else{
						Dos.setBackgroundColor(Color.rgb(145,145,145));
						count.setBackgroundColor(Color.WHITE);
						count.setTextColor(Color.rgb(145,145,145));
						count.setText("选项修改");
						Dels.setBackgroundColor(Color.rgb(255,115,185));
						adds.setBackgroundColor(Color.rgb(255, 115, 185));
						adds.setTextColor(Color.WHITE);
						isRe=false;delOK();
					}
					break;} 
			}
		});
		adds.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				switch(stepState){
				case 1:
					if (added == 1) {
						Js.removeAllViews();
					} 
					Js.addView(Choice);
					added = 1;stepState=2;
					count.setText("选项修改");
					adds.setText("账单结算");
					break; 
				case 2:
					if (added == 1) {
						Js.removeAllViews();
					}
					// Switches to the keypad; Jsj wires its keys each time it is inflated.
					View view = RelativeLayout.inflate(Account_get.this,
							R.layout.jsj, null);
					Js.addView(view);
					Jsj(view);
					added = 1;stepState=1;
					count.setText("确认");
					adds.setText("返回添加");
					// Leaving edit mode by switching to the keypad commits the removals, just as
					// the count button would.
					if(isRe){
						Dos.setBackgroundColor(Color.rgb(145,145,145));
						count.setBackgroundColor(Color.WHITE);
						count.setTextColor(Color.rgb(145,145,145));
						Dels.setBackgroundColor(Color.rgb(255,115,185));
						adds.setBackgroundColor(Color.rgb(255, 115, 185));
						adds.setTextColor(Color.WHITE);
						isRe=false;delOK();
					}
					break;}
			}
		});
		All.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard so input comes only from the keypad.
				inputMethodManager.hideSoftInputFromWindow(All.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});  
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				if (added == 1) {
					Js.removeAllViews();
				}
				Js.addView(Choice);
				added = 1; stepState=2;
				count.setText("选项修改");
				adds.setText("账单结算");
			}
		});
	}

	private void Jsj(View v) {
		int[] nid = { R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3,
				R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8,
				R.id.num_9 };
		number = new TextView[nid.length];
		for (int a = 0; a < number.length; a++) {
			number[a] = (TextView) v.findViewById(nid[a]);
		}
		cl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int ck = 0;
				// A digit's value is the index of its view in number.
				for (int m = 0; m < number.length; m++) {
					if (v == number[m]) {
						ck = m;
						break;
					}
				}
				// Typing 1 then 2 makes SM 1, then 12.
				if (!isLit) {
					if (drop > 0)
						SM[sm] = SM[sm] * 10;
					SM[sm] += ck;
					All.setText(getSM());
					drop++;
				} else {
					// Typing ".", "0", "5" leaves LIT 5 and LITN 2, which getLIT renders as "05".
					LIT[sm] = LIT[sm] * 10;
					LIT[sm] += ck;
					LITN[sm]++;
					All.setText(getSM());
				}
				All.setSelection(All.getText().length());
			}
		};
		for (int a = 0; a < number.length; a++) {
			number[a].setOnClickListener(cl);
		}
		int[] oid = { R.id.op_ad, R.id.op_dian, R.id.op_del };
		final TextView[] operate = new TextView[oid.length];
		for (int n = 0; n < oid.length; n++) {
			operate[n] = (TextView) v.findViewById(oid[n]);
		}
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int ck = 0;
				for (int m = 0; m < operate.length; m++) {
					if (v == operate[m]) {
						ck = m;
						break;
					}
				}
				switch (ck) {
				case 0:
					// A new term starts only after a nonzero current term and while a free slot
					// remains; its fraction is reset.
					if ((SM[sm] > 0 || LIT[sm] > 0) && sm < SM.length - 1) {
						drop = 0;
						isLit = false;
						sm++;
						LIT[sm] = 0;
						LITN[sm] = 0;
						All.append("+");
					}
					break;
				case 1:
					// The dot is shown once per term; later presses only keep isLit on.
					if (!isLit)
						All.append(".");
					isLit = true;
					break;
				// Backspace drops the last character and undoes its effect on the term arrays.
				case 2:
					String tt = All.getText().toString();
					if (tt.length() > 0) {
						String cr = tt.substring(tt.length() - 1, tt.length());
						All.setText(tt.substring(0, tt.length() - 1));
						if (cr.equals("+")) {
							sm--;
							// The previous term goes on after its digits, in its fraction if it has a dot.
							drop = 1;
							// For "1.5+" the dot at index 1 lies after any "+" before the removed
							// one, so typing resumes in the fraction.
							isLit = tt.lastIndexOf(".") > tt.lastIndexOf("+", tt.length() - 2);
						} else if (cr.equals(".")) {
							if (tt.indexOf("=") < 0) {
								LIT[sm] = 0;
								LITN[sm] = 0;
								isLit = false;
							}
						} else if (cr.equals("=")) {
							// Removing "=" reopens the fraction when the last term has fraction
							// digits.
							if (LIT[sm] > 0)
								isLit = true;
						} else {
							if (tt.indexOf("=") < 0) {
								// Digits come off the fraction first: LIT 25 with LITN 2 becomes
								// LIT 2 with LITN 1.
								if (LITN[sm] > 0) {
									LIT[sm] = LIT[sm] / 10;
									LITN[sm]--;
									isLit = true;
								} else {
									if (tt.indexOf("=") < 0)
										SM[sm] = SM[sm] / 10;
								}
							}
						}
					}
					break;}
				All.setSelection(All.getText().length());
			}
		};
		for (int n = 0; n < oid.length; n++) {
			operate[n].setOnClickListener(ocl);
		}
	}

	// 添加主选项
	private void addBg(String name, String click) {
		for (int i = 0; i < 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("click", click);  
			map.put("name", name);
			BgItem.add(map);
		}
		// The first call creates the adapter; later calls only refresh it through handler message
		// 2.
		if (BST == 0) {
			BST = 1;
			Bgadapte = new BigAdapte(this, BgItem, R.layout.list_choice,
					new String[] { "click", "name" }, new int[] {
							R.id.imageView1, R.id.textView1 });
			Bg.setAdapter(Bgadapte);
		} else {
			handler.sendEmptyMessage(2);
		}
		Bg.setOnItemClickListener(new BGListener());
	}

	// 添加子选项
	private void addSm(int rid, String name) {
		for (int i = 0; i < 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The icon key is set only for a positive id; SmListener reads it back as an Integer.
			if (rid > 0)
				map.put("im", rid);
			map.put("name", name);
			SmItem.add(map);
		}
		// As in addBg, later calls refresh through handler message 12.
		if (SST == 0) {
			SST = 1;
			Smadapte = new SmAdapte(this, SmItem, R.layout.list_choice,
					new String[] { "im", "name" }, new int[] { R.id.imageView1,
							R.id.textView1 });
			Sm.setAdapter(Smadapte);
		} else {
			handler.sendEmptyMessage(12);
		}
		Sm.setOnItemClickListener(new SmListener());
	}

	// 子项监听
	class SmListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowid) { 
			// Adds the tapped sub choice's icon to the strip of chosen icons.
			Smmap = SmItem.get(position);  
			int rid = (Integer) Smmap.get("im");
			addICON(rid);
		}
	}

	// 主项监听
	class BGListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowid) { 
			Bgmap = BgItem.get(position);
			// Marks the tapped row, rewrites every row's click value as "1" or "0", refreshes,
			// then loads that row's sub choices.
			BgClick(position);
			for (int a = 0; a < BgItem.size(); a++) {
				Bgmap = BgItem.get(a); 
				Bgmap.remove("click"); 
				Bgmap.put("click", BgCK[a] + "");
			}
			handler.sendEmptyMessage(2); 
			addSM(position);
		}
	}

	private void Choice(View view) {
 
	}

	// 添加内容
	private void addDATE() {
		BitmapFactory.decodeResource(this.getResources(),
				R.drawable.sung);
		String[] Bgtt = { "费用获取" };
		BgCK = new int[Bgtt.length];
		// Selecting row 0 first makes its click value "1" when the rows are built.
		BgClick(0);
		for (int a = 0; a < Bgtt.length; a++) {
			addBg(Bgtt[a], BgCK[a] + "");
		} 
		addSM(0);
	}

	private void addSM(int pos) {
		// Clears the sub list before refilling it from row pos of SmType and SmRid.
		SmItem.clear();
		String[] type = SmType[pos];
		int[] rid = SmRid[pos];
		for (int a = 0; a < type.length; a++) {
			addSm(rid[a], type[a]);
		}
	}

	private void addICON(int rid) {
		// At most 15 icons; each sits in a white 45dp layout whose id and image id come from MID
		// and IMID.
		if (ImSum < 15) {
			ImRid[ImSum] = rid;
			ImageView im = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					tool.dip2px(this, 45), tool.dip2px(this, 45));
			params.setMargins(tool.dip2px(this, 3), 0, 0, 0);
			params.setMargins(0, 0,tool.dip2px(this, 3), 0);
			LinearLayout ll = new LinearLayout(this);  
			im.setPadding(tool.dip2px(this, 10), tool.dip2px(this, 10), tool.dip2px(this, 10), tool.dip2px(this, 10));
			ll.setLayoutParams(params);
			ll.addView(im);
			ll.setId(MID);
			im.setId(IMID); 	
			IMid[ImSum]=IMID;
			MID++;
			IMID++;
			im.setImageResource(rid);
			ll.setBackgroundColor(Color.WHITE);
			IMS.addView(ll);
			ImSum++;
		} else {
			Toast.makeText(this, "已达上限", Toast.LENGTH_SHORT).show();
		}
		// At four icons the add button moves from the strip to ADS; below four it is re-added at
		// the strip's end so it stays after the icons.
		if (ImSum == 4) {
			IMS.removeView(add);
			ADS.addView(add);
		} else if (ImSum < 4) {
			IMS.removeView(add);
			IMS.addView(add);
		}
		// The scroll is posted so it runs after the new icon is laid out.
		new Handler().post( new Runnable() { 
		@Override
		public void run() { 
		HSV.fullScroll(View.FOCUS_RIGHT); 
		} 
		}); //这里用postDelayed 可以增添一个时间变量 
		
	}

	private void removeICON(int rid) {
		if (ImSum > 0) {
			ImRid[ImSum] = 0;
			ImSum--;
			ImageView im = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					tool.dip2px(this, 45), tool.dip2px(this, 45));
			im.setLayoutParams(params);
			params.setMarginStart(tool.dip2px(this, 3));
			im.setBackgroundResource(rid);
			IMS.addView(im);
		}
	}

	private void BgClick(int ck) {
		// BgCK[ck] becomes 1 and every other entry 0; an index out of range leaves all zero.
		for (int a = 0; a < BgCK.length; a++) {
			if (a == ck)
				BgCK[a] = 1;
			else
				BgCK[a] = 0;
		}
	}

	/**
	 * SM {12, 3}, LIT {0, 5}, LITN {0, 1} and sm 1 give "12+3.5"; only the last term has no
	 * trailing "+".
	 */
	private String getSM() {
		String tt = "";
		for (int m = 0; m <= sm; m++) {
			if (m == sm) {
				if (SM[m] >= 0)
					tt += SM[m];
				if (LITN[m] > 0)
					tt += "." + getLIT(m);
			} else {
				tt += SM[m];
				if (LITN[m] > 0)
					tt += "." + getLIT(m);
				tt += "+";
			}
		}
		return tt;
	}

	/**
	 * Integer parts add as floats and each fraction is parsed from "0." plus its digits, so 12 and
	 * 3.5 give 15.5.
	 */
	private float getSUM() {
		float ssm = 0, lits = 0;

		for (int m = 0; m <= sm; m++) {
			ssm = ssm + SM[m];
			if (LIT[m] > 0) {
				String lt = "0." + getLIT(m);
				float lit = Float.parseFloat(lt);
				lits += lit;
			}
		}
		return (ssm + lits);
	}

	/** The fraction digits of term m with their leading zeros: LIT 5 with two digits gives "05". */
	private String getLIT(int m) {
		String d = "" + LIT[m];
		while (d.length() < LITN[m])
			d = "0" + d;
		return d;
	}

	private void save() {
		String tt = ""; 
		// Terms are joined by commas, so 12 and 3.5 are stored as "12,3.5", and the icon ids are
		// joined the same way.
		for (int m = 0; m <= sm; m++) {
			tt += SM[m];
			if (LITN[m] > 0)
				tt += "." + getLIT(m); 
			if (m < sm)
				tt += ",";
		}
		String type ="";
		for(int n = 0; n < ImSum; n++){
			type+=ImRid[n];
			if(n<ImSum-1){
				type+=",";
			}
		}
		// 类型、金额
		ContentValues value=new ContentValues();
		value.put("type", type);
		value.put("mon", tt);
		value.put("alls", getSUM()+"");
		// The first save inserts a row and keeps its id in ids; the update then writes the same
		// values to that row.
		if(ids==null)
			ids=Income.mDH.insert("income", null, value)+"";
		Income.mDH.update("income", value, "id=?", new String[] { ids });
		String[] bu={"0","0","0"};
		String al,lt;
		// Looks up this month's totals row; when there is none, nothing is added.
		Cursor cursor=ALL.mDH.query("alls",new String[]{"total","out","lost"}, "year=? and month=?", 
			new String[]{""+YEAR,""+MONTH}, null, null, null);
		if(cursor.getCount()>0)
		{
				cursor.moveToNext();    
				for (int a = 0; a < bu.length; a++) {
				bu[a] = cursor.getString(a); 
			}
				String adds=getSUM()+"";
				// The sum and the stored total are split into integer and fraction parts and each
				// is added: total "100.5" plus 15.5 gives 115 and 1.0, stored as "116.0".
				String[] ad=adds.split("\\.");
				float ad1=0,ad2=0;
				ad1=Integer.parseInt(ad[0]);
				if(ad.length>1)
					ad2=Float.parseFloat("0."+ad[1]);
				String[] al2=bu[0].split("\\.");
				float fast=0,last=0;
				fast=Integer.parseInt(al2[0]);
				if(al2.length>1){
					last=Float.parseFloat("0."+al2[1]);
				}
				fast+=ad1;
				last+=ad2;
				al=fast+last+""; 
				// The lost column gets the same amount added; out is read but not written.
				al2=bu[2].split("\\.");
				fast=Integer.parseInt(al2[0]);
				last=0;
				if(al2.length>1){
					last=Float.parseFloat("0."+al2[1]);
				}
				fast+=ad1;
				last+=ad2;
				lt=fast+last+"";

				ContentValues values=new ContentValues();
				values.put("total",al); 

				values.put("lost",lt);
				//值若不为""则有记录将数额添加进去
				ALL.mDH.update("alls", values, "month=? and year=?", new String[]{MONTH+"",YEAR+""}); 

		}	 
		cursor.close();
	}
	
	private void delST(){
		// del is the same array object as IMid, so zeroing del entries zeroes IMid too.
		del=IMid;delsum=0;
		isRe=true;
		OnClickListener clk = new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(isRe){
					int cid=v.getId();
					// An image's wrapper layout has the image id minus 1000.
					LinearLayout ll = (LinearLayout) findViewById(cid-2000+1000);
					IMS.removeView(ll);
					int ck=0;
					for(int k=0;k<ImSum;k++){
						if(IMid[k]==cid){
							ck=k;
						}
					}
					del[ck]=0;
					delsum++;
					// Once three icons remain, the add button goes back into the strip.
					if(ImSum - delsum == 3){
						ADS.removeView(add);
						IMS.addView(add);
					}
				}
			}
		};
		// Every chosen icon gets the bans2 background and the removing listener.
		for(int m=0; m<IMid.length; m++){
			if(IMid[m]>0){
				ImageView im = (ImageView) findViewById(IMid[m]);
				im.setBackgroundResource(R.drawable.bans2);
				im.setOnClickListener(clk);
			}
		}
	}
	
	private void delOK(){
		// Rebuilds IMid and ImRid in order from the entries del still holds, and gives the kept
		// icons a white background again.
		IMid=new int[15];ImSum=0;
		int[] RID=ImRid;ImRid=new int[15];
		for(int m=0; m<del.length; m++){ 
			if(del[m]>0){
				IMid[ImSum]=del[m];
				ImRid[ImSum]=RID[m];
						ImSum++;
				ImageView im = (ImageView) findViewById(del[m]);
				im.setBackgroundColor(Color.WHITE);
			}
		}
	}

	public int getHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen height in pixels, used to size the keypad area.
		return dm.heightPixels;
	}
	
	// handler用于刷新列表项
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 2 refreshes the main list and 12 the sub list.
			switch (msg.what) {
			case 2:
				Bgadapte.notifyDataSetChanged();
				break;
			case 12:
				Smadapte.notifyDataSetChanged();
				break;
			}
		}
	};

}
