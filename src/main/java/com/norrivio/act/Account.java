/*
 * Lets the user compose one expense entry. Category and subcategory lists add icons to a
 * horizontal strip, and a custom keypad builds the amount as a sum of terms such as 12.05+3.
 * contentPanel swaps between the choice lists (stepState 2) and the keypad (stepState 1), driven
 * by the countText and settleText buttons. Amount state lives in parallel per-term arrays indexed
 * by amountIndex, which getSM renders, getSUM totals and save persists. save writes the local
 * account and monthly tables, then runs insert or upset on a new thread, whose reply returns
 * through handler to deal on the main thread; a "from" extra of "bill" makes onCreate preload an
 * existing entry.
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import me.account.work.BigAdapte;
import me.account.work.DFILE;
import me.account.work.Posts;
import me.account.work.SQ;
import me.account.work.SQL;
import me.account.work.SmAdapte;
import me.account.work.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Account extends Activity {

	private DFILE data_file;

	private ArrayList<HashMap<String, Object>> bgItems = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> smItems = new ArrayList<HashMap<String, Object>>();

	private BigAdapte bg_adapter;
	private SmAdapte sm_adapter;

	private HashMap<String, Object> bgMap = new HashMap<String, Object>();
	private HashMap<String, Object> smMap = new HashMap<String, Object>();

	/**
	 * Drawable ids per category, with the same shape as smTypes so row a, item b of both describe
	 * one subcategory.
	 */
	private int[][] smResIds;
	private String[][] smTypes;
	/**
	 * One flag per category, 1 for the selected one; copied into each category row's "click"
	 * value.
	 */
	private int[] bgChecked;
	private int[] smChecked;

	private SQL all_db;
	private SQ account_db;

	private InputMethodManager inputMethodManager;

	private RelativeLayout contentPanel;
	private View choicePanel;

	private RelativeLayout calcPanel;

	/**
	 * Fraction of each term stored as a number; the leading zeros that a number loses are
	 * recovered from decimalDigits.
	 */
	private long[] decimalParts;

	/** How many fraction digits each term has, so 5 with two digits shows as ".05". */
	private int[] decimalDigits;

	/**
	 * Integer part of each term; the arrays hold up to 20 terms.
	 */
	private long[] amountParts;

	/**
	 * Keypad digit views, where the index equals the digit the view enters.
	 */
	private TextView[] numberViews;

	private LinearLayout adContainer;
	private LinearLayout iconContainer;

	private TextView settleText,getButton;

	private RelativeLayout deleteButtonPanel;
	private RelativeLayout editButtonPanel;
	private TextView countText;
	private ImageView add;

	private EditText amountText;

	private LinearLayout iconPanel;
	private View.OnClickListener numberClickListener;

	/**
	 * True while keypad digits go to the current term's fraction instead of its integer part.
	 */
	private boolean isDecimal = false;
	/**
	 * Digits typed in the current term; above 0, the next digit shifts the integer part left
	 * before being added.
	 */
	private int dropCount = 0;
	/**
	 * Index of the term being typed, which is also the last term that getSM, getSUM and save
	 * include.
	 */
	private int amountIndex = 0;

	/**
	 * Drawable id of each icon in the strip, in order, parallel to iconIds.
	 */
	private int[] iconResIds;
	/**
	 * stepState is 1 while the keypad shows and 2 while the choice lists show; each adapter state
	 * stays 0 until its adapter has been created.
	 */
	private int stepState = 0, bgAdapterState = 0, smAdapterState = 0;
	private RelativeLayout back;
	private String ids, monthText, typeString, typesString, amountsText;

	private RelativeLayout.LayoutParams icon_param;
	private TextView outText;
	private HorizontalScrollView iconScrollView;
	private Posts posts;
	private String phone, pass;
	private Tool tool;
	private String from;
	private int currentYear, currentMonth;
	private Bitmap bans;
	private ListView bgListView, smListView;
	/**
	 * View id of each strip icon, 0 for an empty or deleted slot.
	 */
	private int[] iconIds;

	/**
	 * The two id counters start 1000 apart and always step together, so an icon's id minus 1000 is
	 * its wrapper layout's id.
	 */
	private int iconCount = 0, nextLayoutId = 1000, nextIconId = 2000;
	/**
	 * Set by delST to the same array as iconIds, not a copy.
	 */
	private int[] deletedIds;
	private int deleteCount = 0;
	/**
	 * True in delete mode, between delST and delOK.
	 */
	private boolean isEditing = false;
	/**
	 * added is 1 once contentPanel holds a child, so later panel switches clear it before adding
	 * another.
	 */
	private int added = 0,totalSum=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// one must run before two and addDATE, because it creates the views, arrays and list views
		// that the listeners and list fillers use.
		one();
		two();

		addDATE();
	}

	private void one() {
		data_file = new DFILE();
		tool = new Tool();
		posts = new Posts();

		iconIds = new int[20];

		phone = Tool.getName();
		pass = Tool.getPass();

		Resources res = getResources();
		bans = BitmapFactory.decodeResource(res, R.drawable.bans2);

		account_db = new SQ("account", Account.this);
		// Monthly summary table with one row per year and month, holding total, out and lost as
		// text; save reads and rewrites it.
		String ts = "create table  alls"
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT," + "total TEXT,"
				+ "out TEXT," + "lost TEXT," + "month int," + "year int)";
		all_db = new SQL(ts, this);

		currentYear = Tool.getYear();
		currentMonth = Tool.getMonth();

		// Subcategory names per category; row a matches category a in addDATE's list, and addSM
		// pairs name a with icon a of smResIds.
		smTypes = new String[][] {
				{ "早午晚餐", "水果零食", "烟酒饮品", "其他餐饮" },
				{ "话费充值", "网费充值", "游戏充值", "其他充值" },
				{ "与友K歌", "运动健身", "节假出游", "演出赛事", "游乐活动", "其他娱乐" },
				{ "赠送礼品", "朋友请客", "孝敬家人", "与ＴＡ约会", "还人钱物", "借钱于友", "其他往来" },
				{ "服装裤子", "鞋帽包包", "日用品", "化妆饰品", "图书文具", "电子设备", "生活器材",
						"其他物品" }, { "医药费", "美容费", "保健费", "其他医疗" },
				{ "意外丢失", "乱账标记", "其他支出" } };

		smResIds = new int[][] {
				{ R.drawable.ac_food_1, R.drawable.ac_food_2,
						R.drawable.ac_food_3, R.drawable.ac_food_4 },
				{ R.drawable.ac_fei_1, R.drawable.ac_fei_2, R.drawable.ac_fei_3,
						R.drawable.ac_fei_4 },
				{ R.drawable.ac_play_1, R.drawable.ac_play_2,
						R.drawable.ac_play_3, R.drawable.ac_play_4,
						R.drawable.ac_play_5, R.drawable.ac_play_6 },
				{ R.drawable.ac_good_1, R.drawable.ac_good_2,
						R.drawable.ac_good_3, R.drawable.ac_good_4,
						R.drawable.ac_good_5, R.drawable.ac_good_6,
						R.drawable.ac_good_7 },
				{ R.drawable.ac_colth_1, R.drawable.ac_colth_2,
						R.drawable.ac_colth_3, R.drawable.ac_colth_4,
						R.drawable.ac_colth_5, R.drawable.ac_colth_6,
						R.drawable.ac_colth_7, R.drawable.ac_colth_8 },
				{ R.drawable.ac_med_1, R.drawable.ac_med_2,
						R.drawable.ac_med_3, R.drawable.ac_med_4 },
				{ R.drawable.ac_other_1, R.drawable.ac_other_2,
						R.drawable.ac_other_3 } };

		amountParts = new long[20];
		decimalParts = new long[20];
		decimalDigits = new int[20];
		iconResIds = new int[15];

		iconContainer = (LinearLayout) findViewById(R.id.ims);
		adContainer = (LinearLayout) findViewById(R.id.ADS);

		amountText = (EditText) findViewById(R.id.editText2);

		editButtonPanel = (RelativeLayout) findViewById(R.id.dos);
		deleteButtonPanel = (RelativeLayout) findViewById(R.id.dels);

		contentPanel = (RelativeLayout) findViewById(R.id.ac_jsj);
		calcPanel = (RelativeLayout) findViewById(R.id.ac_kj);
		add = (ImageView) findViewById(R.id.imageView1);

		back = (RelativeLayout) findViewById(R.id.bk);
		countText = (TextView) findViewById(R.id.op_del);
		settleText = (TextView) findViewById(R.id.adds);

		icon_param = new RelativeLayout.LayoutParams(tool.dip2px(this, 150),
				tool.dip2px(this, 30));
		getButton=(TextView) findViewById(R.id.get);
		outText = (TextView) findViewById(R.id.out);
		iconPanel = (LinearLayout) findViewById(R.id.TP);
		iconScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				getHeight() / 3);
		calcPanel.setLayoutParams(ps);

		choicePanel = RelativeLayout.inflate(this, R.layout.choice, null);

		bgListView = (ListView) choicePanel.findViewById(R.id.listView1);
		smListView = (ListView) choicePanel.findViewById(R.id.listView2);

		Intent intent = getIntent();
		// A "from" of "bill" means an existing entry is reopened; its amounts arrive as "+"-joined
		// terms in "mons" and its icons as comma-separated drawable ids in "type".
		from = intent.getStringExtra("from");
		if (from.equals("bill")) {
			ids = intent.getStringExtra("id");
			monthText = intent.getStringExtra("mons");
			typeString = intent.getStringExtra("type");

			String tt = "";
			// Each term is split at its dot: "12.05+3" gives amountParts 12 and 3, decimalParts 5
			// and 0, decimalDigits 2 and 0, and amountIndex counts 2 terms.
			String[] mons = monthText.split("\\+");
			int m;
			for (m = 0; m < mons.length; m++) {
				if (!mons[m].isEmpty()) {
					if (mons[m].indexOf(".") >= 0) {
						String[] lit = new String[2];
						int a = mons[m].indexOf(".");
						lit[0] = mons[m].substring(0, a);
						lit[1] = mons[m].substring(a + 1, mons[m].length());
						if (lit.length == 2) {
							amountParts[m] = Integer.parseInt(lit[0]);
							decimalParts[m] = Integer.parseInt(lit[1]);
							// Keeping the fraction string's length preserves the leading zeros
							// that parseInt drops: "05" becomes 5 with 2 digits.
							decimalDigits[m] = lit[1].length();
						}
					} else {
						amountParts[m] = Integer.parseInt(mons[m]);
					}
					amountIndex++;
					if (m == mons.length - 1) {
						tt += mons[m];
					} else {
						tt += mons[m] + "+";
					}
				}
			}
			// Lower the count by one so it indexes the last term.
			if(amountIndex>0){
				amountIndex--;
			}
			// Typing goes on in the last term: after its digits, and in its fraction if it has one.
			dropCount = 1;
			isDecimal = decimalDigits[amountIndex] > 0;
			// Shows the preloaded float total, about 15.05 for the example above.
			amountText.setText(""+getSUM());
			amountText.setSelection(amountText.getText().length());

			String[] tps = typeString.split(",");
			for (m = 0; m < tps.length; m++) {
				if (!tps[m].isEmpty()) {
					// At most 10 stored icons are restored here, while addICON itself accepts up
					// to 15.
					if(iconCount<10){
					int rid = Integer.parseInt(tps[m]);
					if (rid > 0) {
						addICON(rid);
					}
					}
				}
			}

			// Posted so the scroll runs after the strip has been laid out with the new icons.
			new Handler().post(new Runnable() {
				public void run() {
					iconScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			});
		}

		// Both start paths open on the choice lists.
		contentPanel.addView(choicePanel);
		added = 1;
		stepState = 2;
		countText.setText("选项修改");
		settleText.setText("账单结算");
	}

	private void two() {
		getButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Account.this,Account_get.class);
				startActivity(intent);
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both branches go to Main; the system back key in onKeyDown is the path that
				// returns to Bill.
				Intent intent = new Intent(Account.this, Main.class);
				if (from.equals("bill")) {
					intent = new Intent(Account.this, Main.class);
					startActivity(intent);
					finish();
				} else {
					startActivity(intent);
					finish();
				}
			}
		});

		countText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// countText is the left button: in stepState 1 it confirms and saves, and in
				// stepState 2 it toggles icon-delete mode.
				switch (stepState) {
				case 1:
					isDecimal = false;
					// Shows the finished expression with its total, such as 12.05+3=15.05, before
					// save stores the same arrays.
					amountText
							.setText(getSM() + "=" + getSUM());
					amountText.setSelection(amountText.getText().length());
					save();
					Intent intent = new Intent(Account.this, Main.class);
					startActivity(intent);
					finish();
					break;
				case 2:
					// Entering delete mode marks the icons through delST and moves the pink
					// highlight to the edit side; leaving restores the colours and lets delOK
					// compact the survivors, which needs the deletedIds that delST set.
					if (!isEditing) {
						delST();
						editButtonPanel.setBackgroundColor(Color.rgb(255, 115,
								185));
						countText.setBackgroundColor(Color.rgb(255, 115, 185));
						countText.setTextColor(Color.WHITE);
						countText.setText("确认修改");
						deleteButtonPanel.setBackgroundColor(Color.rgb(145,
								145, 145));
						settleText.setBackgroundColor(Color.WHITE);
						settleText.setTextColor(Color.rgb(145, 145, 145));
					} else {
						editButtonPanel.setBackgroundColor(Color.rgb(145, 145,
								145));
						countText.setBackgroundColor(Color.WHITE);
						countText.setTextColor(Color.rgb(145, 145, 145));
						countText.setText("选项修改");
						deleteButtonPanel.setBackgroundColor(Color.rgb(255,
								115, 185));
						settleText.setBackgroundColor(Color.rgb(255, 115, 185));
						settleText.setTextColor(Color.WHITE);
						isEditing = false;
						delOK();
					}
					break;
				}
			}
		});
		settleText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// settleText is the right button: in stepState 1 it returns from the keypad to the
				// choice lists, and in stepState 2 it opens the keypad.
				switch (stepState) {
				case 1:
					if (added == 1) {
						contentPanel.removeAllViews();
					}
					contentPanel.addView(choicePanel);
					added = 1;
					stepState = 2;
					countText.setText("选项修改");
					settleText.setText("账单结算");
					break;
				case 2:
					// The text is rebuilt from the arrays so it matches what the keypad will edit.
					amountText.setText(getSM());
					amountText.setSelection(amountText.getText().length());

					if (added == 1) {
						contentPanel.removeAllViews();
					}
					// The keypad layout is inflated anew on each switch, so setupKeypad rebinds
					// its buttons each time, while the term arrays keep their values.
					View view = RelativeLayout.inflate(Account.this,
							R.layout.jsj, null);
					contentPanel.addView(view);
					setupKeypad(view);

					added = 1;
					stepState = 1;
					countText.setText("确认");
					settleText.setText("返回添加");
					// Opening the keypad during delete mode ends it the same way the confirm
					// button does, so iconCount and iconResIds are compacted before save uses
					// them.
					if (isEditing) {
						editButtonPanel.setBackgroundColor(Color.rgb(145, 145,
								145));
						countText.setBackgroundColor(Color.WHITE);
						countText.setTextColor(Color.rgb(145, 145, 145));
						deleteButtonPanel.setBackgroundColor(Color.rgb(255,
								115, 185));
						settleText.setBackgroundColor(Color.rgb(255, 115, 185));
						settleText.setTextColor(Color.WHITE);
						isEditing = false;
						delOK();
					}
					break;
				}
			}
		});

		amountText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The field takes input only from the custom keypad.
				inputMethodManager.hideSoftInputFromWindow(
						amountText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (added == 1) {
					contentPanel.removeAllViews();
				}
				contentPanel.addView(choicePanel);
				added = 1;
				stepState = 2;
				countText.setText("选项修改");
				settleText.setText("账单结算");
			}
		});
	}

	/**
	 * Binds the digit and operator buttons of one inflated keypad view to listeners that edit the
	 * term arrays and redraw the text.
	 */
	private void setupKeypad(View v) {
		int[] nid = { R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3,
				R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8,
				R.id.num_9 };

		numberViews = new TextView[nid.length];
		for (int a = 0; a < numberViews.length; a++) {
			numberViews[a] = (TextView) v.findViewById(nid[a]);
		}

		numberClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's position in numberViews is its digit, because nid lists num_0 to
				// num_9 in order.
				int ck = 0;
				for (int m = 0; m < numberViews.length; m++) {
					if (v == numberViews[m]) {
						ck = m;
						break;
					}
				}
				if (!isDecimal) {
					// dropCount 0 means no digit has been typed in this term yet, so the first
					// digit is added without shifting; typing 4 then 7 gives 4 and then 47.
					if (dropCount > 0) {
						amountParts[amountIndex] = amountParts[amountIndex] * 10;
					}
					amountParts[amountIndex] = amountParts[amountIndex] + ck;
					amountText.setText(getSM());
					dropCount++;
				} else {
					// Fraction digits are kept as a number plus a count: typing 0 then 5 leaves
					// decimalParts 5 with 2 digits, which getDecimal shows as "05".
					decimalParts[amountIndex] = decimalParts[amountIndex] * 10;
					decimalParts[amountIndex] = decimalParts[amountIndex] + ck;
					decimalDigits[amountIndex]++;
					amountText.setText(getSM());
				}
				amountText.setSelection(amountText.getText().length());
			}
		};

		for (int a = 0; a < numberViews.length; a++) {
			numberViews[a].setOnClickListener(numberClickListener);
		}

		// op_del is looked up inside v, the keypad view, so it is the keypad's backspace rather
		// than the countText button found under the same id in one.
		int[] oid = { R.id.op_ad, R.id.op_dian, R.id.op_del };
		TextView[] operate = new TextView[oid.length];

		for (int a = 0; a < oid.length; a++) {
			operate[a] = (TextView) v.findViewById(oid[a]);
		}

		View.OnClickListener ocl = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Following oid, index 0 is "+", 1 is "." and 2 is backspace.
				int ck = 0;
				for (int m = 0; m < operate.length; m++) {
					if (v == operate[m]) {
						ck = m;
						break;
					}
				}
				switch (ck) {
				case 0:
					// A new term starts only after the current one is non-zero, so "+" cannot
					// follow an empty term. The arrays hold 20 terms, so a 21st is not started.
					if ((amountParts[amountIndex] > 0
							|| decimalParts[amountIndex] > 0) && amountIndex < amountParts.length - 1) {
						dropCount = 0;
						isDecimal = false;
						amountIndex++;
						decimalParts[amountIndex] = 0;
						decimalDigits[amountIndex] = 0;
						amountText.append("+");
					}
					break;
				case 1:
					// A second dot in the same term adds no character, and digits keep going to
					// the fraction.
					if (!isDecimal) {
						amountText.append(".");
					}
					isDecimal = true;
					break;
				case 2:
					// Backspace removes the last character of the text and undoes that character's
					// effect on the arrays, chosen by what the character was.
					String tt = amountText.getText().toString();
					if (tt.length() > 0) {
						String cr = tt.substring(tt.length() - 1, tt.length());
						amountText.setText(tt.substring(0, tt.length() - 1));
						if (cr.equals("+")) {
							amountIndex--;
							// The previous term goes on after its digits, in its fraction if it has a dot.
							dropCount = 1;
							// lastIndexOf("+", length - 2) skips the removed plus: for "3.5+" the
							// dot at 1 beats -1, so isDecimal is true; for "3+4+" the dot's -1
							// loses to the plus at 1.
							isDecimal = tt.lastIndexOf(".") > tt.lastIndexOf("+", tt.length() - 2);
						} else if (cr.equals(".")) {
							// Text containing "=" is a finished result, so for it the arrays are
							// left as they are.
							if (tt.indexOf("=") < 0) {
								decimalParts[amountIndex] = 0;
								decimalDigits[amountIndex] = 0;
								isDecimal = false;
							}
						} else if (cr.equals("=")) {
							// Removing "=" resumes typing in the last term's fraction when it has
							// one.
							if (decimalParts[amountIndex] > 0) {
								isDecimal = true;
							}
						} else {
							if (tt.indexOf("=") < 0) {
								// Digits come off the fraction first: 47.25 becomes 47.2, with
								// decimalParts 2 and 1 digit; with no fraction left, 47 becomes 4.
								if (decimalDigits[amountIndex] > 0) {
									decimalParts[amountIndex] = decimalParts[amountIndex] / 10;
									decimalDigits[amountIndex]--;
									isDecimal = true;
								} else {
									if (tt.indexOf("=") < 0) {
										amountParts[amountIndex] = amountParts[amountIndex] / 10;
									}
								}
							}

						}
					}
					break;
				}
				amountText.setSelection(amountText.getText().length());
			}
		};

		for (int a = 0; a < operate.length; a++) {
			operate[a].setOnClickListener(ocl);
		}
	}

	class BGListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long rowid) {
			// Selecting a category makes it the only checked row, rewrites every row's "click"
			// from bgChecked, refreshes the list through handler and refills the subcategory list
			// for that position.
			bgMap = bgItems.get(position);
			BgClick(position);
			for (int a = 0; a < bgItems.size(); a++) {
				bgMap = bgItems.get(a);
				bgMap.remove("click");
				bgMap.put("click", "" + bgChecked[a]);
			}
			handler.sendEmptyMessage(2);

			addSM(position);
		}
	}

	class SmListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long rowid) {
			if (!isEditing) {
				// Taps add nothing in delete mode; "im" holds the drawable id that addSm stored
				// for the row.
				smMap = smItems.get(position);
				int rid = (Integer) smMap.get("im");
				addICON(rid);
			}
		}
	}

	/**
	 * Appends one category row. The first call creates the adapter, and later calls refresh it
	 * through handler message 2; the loop body runs once.
	 */
	private void addBg(String name, String click) {
		for (int i = 0; i < 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("click", click);
			map.put("name", name);
			bgItems.add(map);
		}

		if (bgAdapterState == 0) {
			bgAdapterState = 1;
			bg_adapter = new BigAdapte(Account.this, bgItems,
					R.layout.list_choice, new String[] { "click", "name" },
					new int[] { R.id.imageView1, R.id.textView1 });
			bgListView.setAdapter(bg_adapter);
		} else {
			handler.sendEmptyMessage(2);
		}

		bgListView.setOnItemClickListener(new BGListener());
	}

	/**
	 * Appends one subcategory row, with no "im" key when rid is 0. The first call creates the
	 * adapter, and later calls refresh it through handler message 12.
	 */
	private void addSm(int rid, String name) {
		for (int i = 0; i < 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (rid > 0) {
				map.put("im", rid);
			}
			map.put("name", name);
			smItems.add(map);
		}

		if (smAdapterState == 0) {
			smAdapterState = 1;
			sm_adapter = new SmAdapte(Account.this, smItems,
					R.layout.list_choice, new String[] { "im", "name" },
					new int[] { R.id.imageView1, R.id.textView1 });
			smListView.setAdapter(sm_adapter);
		} else {
			handler.sendEmptyMessage(12);
		}

		smListView.setOnItemClickListener(new SmListener());
	}

	private void setupChoice(View view) {

	}

	/**
	 * Created on the main thread along with the activity, so messages sent from the insert and
	 * upset threads are handled there. Code 1 carries a reply for deal, 2 and 12 refresh the two
	 * lists, and other codes match no case.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String xml = msg.obj.toString();
				if (xml != null) {
					deal(xml, Account.this);
				}
				break;
			case 2:
				bg_adapter.notifyDataSetChanged();
				break;
			case 12:
				sm_adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Run on a new thread by save when ids is not yet in account_db; a reply string goes to the
	 * handler as message 1, and null as message 40.
	 */
	Runnable insert = new Runnable() {
		@Override
		public void run() {
			String xml = posts.InsertACT(phone, pass, "expense", typesString,
					amountsText, Tool.getTime());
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

	/**
	 * Run on a new thread by save when account_db already holds ids; the reply is sent as message
	 * 11, and null as message 40.
	 */
	Runnable upset = new Runnable() {
		@Override
		public void run() {
			String xml = posts.UpdateACT(phone, pass, "bid", "expense",
					typesString, amountsText);
			if (xml != null) {
				Message msg = new Message();
				msg.what = 11;
				msg.obj = xml;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(40);
			}
		}
	};

	private void addDATE() {

		BitmapFactory.decodeResource(getResources(), R.drawable.sung);

		String[] Bgtt = { "每日餐饮", "费用充值", "休闲娱乐", "友情交往", "物品添置", "医疗丽人",
				"其他杂项" };
		// bgChecked has one flag per category, and BgClick(0) must run before addBg so each row
		// gets its initial "1" or "0".
		bgChecked = new int[Bgtt.length];

		BgClick(0);

		for (int a = 0; a < Bgtt.length; a++) {
			addBg(Bgtt[a], "" + bgChecked[a]);
		}

		// Fills the subcategory list with the first category's items.
		addSM(0);

	}

	/**
	 * Replaces the subcategory rows with those of category pos, pairing smTypes[pos][a] with
	 * smResIds[pos][a]; pos must be 0 to 6.
	 */
	private void addSM(int pos) {
		smItems.clear();
		String[] type = smTypes[pos];
		int[] rid = smResIds[pos];

		for (int a = 0; a < type.length; a++) {
				addSm(rid[a], type[a]);
		}

	}

	/**
	 * Adds one selected icon to the strip, up to 15, each inside its own white LinearLayout; delST
	 * depends on the fixed 1000 gap between the wrapper's id and the image's id.
	 */
	private void addICON(int rid) {
		if (iconCount < 15) {

			// iconResIds and iconIds share the index iconCount, so delOK can compact them
			// together.
			iconResIds[iconCount] = rid;
			ImageView im = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					tool.dip2px(this, 45), tool.dip2px(this, 45));
			params.setMargins(tool.dip2px(this, 3), 0, 0, 0);
			// The later setMargins call is the one in effect, giving a 3dp right margin only.
			params.setMargins(0, 0, tool.dip2px(this, 3), 0);
			LinearLayout ll = new LinearLayout(this);

			im.setPadding(tool.dip2px(this, 10), tool.dip2px(this, 10),
					tool.dip2px(this, 10), tool.dip2px(this, 10));

			ll.setLayoutParams(params);
			ll.addView(im);
			ll.setId(nextLayoutId);
			im.setId(nextIconId);
			iconIds[iconCount] = nextIconId;
			nextLayoutId++;
			nextIconId++;
			im.setImageResource(rid);
			ll.setBackgroundColor(Color.WHITE);
			iconContainer.addView(ll);

			iconCount++;
		} else {
			Toast.makeText(this, "已达上限", Toast.LENGTH_SHORT).show();
		}

		// At exactly 4 icons the add button moves from the strip to adContainer; below 4 it is
		// re-added at the end so it stays after the icons. removeView does nothing when add is not
		// a child.
		if (iconCount == 4) {
			iconContainer.removeView(add);
			adContainer.addView(add);
		} else if (iconCount < 4) {
			iconContainer.removeView(add);
			iconContainer.addView(add);
		}

		new Handler().post(new Runnable() {
			public void run() {
				iconScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});

	}

	/**
	 * Decrements iconCount and appends a blank white 45dp image to the strip.
	 */
	private void removeICON(int rid) {
		if (iconCount > 0) {
			iconResIds[iconCount] = 0;
			iconCount--;

			ImageView im = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					tool.dip2px(this, 45), tool.dip2px(this, 45));
			im.setLayoutParams(params);
			params.setMargins(5, 5, 5, 5);
			params.setMarginStart(tool.dip2px(this, 3));
			im.setBackgroundColor(Color.WHITE);

			iconContainer.addView(im);
		}
	}

	/**
	 * Makes bgChecked one-hot: only index ck is 1, and a ck outside the array leaves every flag at
	 * 0.
	 */
	private void BgClick(int ck) {
		for (int a = 0; a < bgChecked.length; a++) {
			if (a == ck) {
				bgChecked[a] = 1;
			} else {
				bgChecked[a] = 0;
			}
		}
	}

	/**
	 * Renders the terms up to amountIndex, joined by "+": parts 12 and 3 with fractions 5 (2
	 * digits) and none give "12.05+3". A term shows a dot only once it has fraction digits.
	 */
	private String getSM() {
		String tt = "";
		for (int m = 0; m <= amountIndex; m++) {
			if (m == amountIndex) {
				if (amountParts[m] >= 0) {
					tt += amountParts[m];
				}
				if (decimalDigits[m] > 0) {
					tt += "." + getDecimal(m);
				}
			} else {
				tt += amountParts[m];
				if (decimalDigits[m] > 0) {
					tt += "." + getDecimal(m);
				}
				tt += "+";
			}
		}
		return tt;
	}

	/**
	 * Adds the integer parts, then each non-zero fraction parsed as "0." plus its padded digits;
	 * 12.05+3 gives 15 + 0.05, about 15.05 at float precision.
	 */
	private float getSUM() {
		float ssm = 0;
		float lit;
		float lits = 0;
		String lt;
		for (int m = 0; m <= amountIndex; m++) {
			ssm += amountParts[m];
			if (decimalParts[m] > 0) {
				lt = "0." + getDecimal(m);
				lit = Float.parseFloat(lt);
				lits += lit;
			}
		}
		ssm = ssm + lits;
		return ssm;
	}

	/** The fraction digits of term m with their leading zeros: 5 with two digits gives "05". */
	private String getDecimal(int m) {
		String d = "" + decimalParts[m];
		while (d.length() < decimalDigits[m]) {
			d = "0" + d;
		}
		return d;
	}

	/**
	 * Enters delete mode. Because deletedIds is the iconIds array itself, zeroing a slot here is
	 * what delOK later drops. Each icon gets the bans2 background and a click handler.
	 */
	private void delST() {
		deletedIds = iconIds;
		deleteCount = 0;
		isEditing = true;

		View.OnClickListener clk = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEditing) {
					int cid = v.getId();
					// cid - 2000 + 1000 is the wrapper id that addICON assigned, and removing the
					// wrapper takes the icon off the strip.
					LinearLayout ll = (LinearLayout) findViewById(cid - 2000
							+ 1000);
					iconContainer.removeView(ll);

					int ck = 0;
					// Finds the slot that holds this icon's id, so that slot can be zeroed.
					for (int k = 0; k < iconCount; k++) {
						if (iconIds[k] == cid) {
							ck = k;
						}
					}
					deletedIds[ck] = 0;
					deleteCount++;
					// When the visible icons drop to 3, the add button returns to the strip,
					// undoing the move addICON makes at 4.
					if (iconCount - deleteCount == 3) {
						adContainer.removeView(add);
						iconContainer.addView(add);
					}
				}
			}
		};

		for (int m = 0; m < iconIds.length; m++) {
			if (iconIds[m] > 0) {
				ImageView im = (ImageView) findViewById(iconIds[m]);
				im.setBackgroundResource(R.drawable.bans2);
				im.setOnClickListener(clk);
			}
		}
	}

	/**
	 * Compacts the surviving icons into new arrays in their old order: ids 2000, 0, 2002 with
	 * drawables a, b, c become ids 2000, 2002 with a, c, and iconCount 2. Survivors get their
	 * white background back, and delST must have set deletedIds first.
	 */
	private void delOK() {
		iconIds = new int[15];
		iconCount = 0;
		int[] RID = iconResIds;
		iconResIds = new int[15];

		for (int m = 0; m < deletedIds.length; m++) {
			if (deletedIds[m] > 0) {
				iconIds[iconCount] = deletedIds[m];
				iconResIds[iconCount] = RID[m];
				iconCount++;
				ImageView im = (ImageView) findViewById(deletedIds[m]);
				im.setBackgroundColor(Color.WHITE);
			}
		}
	}

	/**
	 * Builds the amounts text and the comma-joined drawable ids, stores them with the total under
	 * ids, refreshes the month's row in alls and starts the upload thread. typesString and
	 * amountsText are set here because the insert and upset runnables read them.
	 */
	private void save() {
		String tt = "";
		for (int m = 0; m <= amountIndex; m++) {
			tt += amountParts[m];
			if (decimalDigits[m] > 0) {
				tt += "." + getDecimal(m);
			}
			if (m < amountIndex) {
				tt += "+";
			}
		}
		String tp = "";
		for (int n = 0; n < iconCount; n++) {
			tp += iconResIds[n];
			if (n < iconCount - 1) {
				tp += ",";
			}
		}
		typesString = tp;
		amountsText = tt;
		account_db.update("account", tp, tt, getSUM() + "", ids);
		// 合计
		String[] bu = { "0", "0", "0" };
		Cursor cursor = all_db.mDH.query("alls", new String[] { "total", "out",
				"lost" }, "year=? and month=?", new String[] { currentYear + "",
				currentMonth + "" }, null, null, null);
		// The month's row is rewritten only if it already exists. total is kept, out becomes
		// getAll's sum and lost becomes total minus out; a total of 500 with out 120.5 gives
		// "120.50" and "379.50".
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			for (int a = 0; a < bu.length; a++) {
				bu[a] = cursor.getString(a);
			}
			float all = Float.parseFloat(bu[0]);
			float now = getAll();
			float lost = all - now;
			// "0.00" keeps two decimals: 1234.5 becomes "1234.50" and 0.5 becomes "0.50".
			DecimalFormat dfm = new DecimalFormat("0.00");
			ContentValues values = new ContentValues();
			values.put("total", bu[0]);
			values.put("out", dfm.format(now));
			values.put("lost", dfm.format(lost));
			all_db.mDH.update("alls", values, "month=? and year=?", new String[] {
					currentMonth + "", currentYear + "" });
		}
		cursor.close();
		// Whether to update or insert depends on whether ids is already in account_db.
		if (account_db.isIN(ids)) {
			new Thread(upset).start();
		} else {
			new Thread(insert).start();
		}
	}

	/**
	 * Sums the "alls" column of every account row whose time starts with the current year and
	 * month, computed in GMT+8, skipping empty values, then rounds to cents: 12.346 becomes 12.35.
	 */
	private float getAll() {
		Time time = new Time("GMT+8");
		time.setToNow(); // 取得系统时间。

		int year = time.year;
		int month = time.month + 1; // 月份小1

		String mon = "";
		// Zero-padding makes the LIKE prefix end in "-03" for month 3, for example.
		if (month < 10) {
			mon = "0" + month;
		} else {
			mon = "" + month;
		}

		String tm = year + "-" + mon;
		Cursor cursor = account_db.mDH.query("account", new String[] { "alls" },
				"time like ?", new String[] { tm + "%" }, null, null,
				"id desc", null);
		float sum = 0, cst;
		String al;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				al = cursor.getString(0);
				if (!al.isEmpty()) {
					cst = Float.parseFloat(al);
					sum += cst;
				}
			}
		}
		cursor.close();
		sum = (float) (Math.round(sum * 100) / 100.0);
		return sum;
	}

	/**
	 * Shows the raw reply, then decides by the first key that JSONObject.names() yields: "success"
	 * reports success and, when ids is set, passes it to inSuccess, while "error" reports failure.
	 * Parse errors are only printed.
	 */
	private void deal(String tt, Context context) {
		Toast.makeText(context, tt, Toast.LENGTH_SHORT).show();
		try {
			JSONObject result = new JSONObject(tt); // 要转换的字符串
			JSONArray names = result.names();
			result.toJSONArray(names);
			if (names.get(0).equals("success")) {
			
				Toast.makeText(context, "发表成功", Toast.LENGTH_SHORT).show();
				
				if(ids!=null){
					account_db.inSuccess(ids);
				}
			} else if (names.get(0).equals("error")) {
				Toast.makeText(context, "发表失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Screen height in pixels, which one uses to make calcPanel a third of the screen tall.
	 */
	public int getHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean z;
		switch (keycode) {
		// Back from a reopened bill returns to Bill with the expression, adding "=total" when it
		// is missing, so "12.05+3" becomes "12.05+3=15.05"; otherwise it goes to Main. Returning
		// true consumes the key.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(Account.this, Main.class);
			if (from.equals("bill")) {
				intent = new Intent(Account.this, Bill.class);
				intent.putExtra("from", "account");
				String tt = amountText.getText().toString();
				if (tt.indexOf("=") < 0) {
					tt += "=" + getSUM();
				}
				intent.putExtra("text", tt);
				startActivity(intent);
				finish();
			} else {
				startActivity(intent);
				finish();
			}
			z = true;
			break;
		default:
			z = super.onKeyDown(keycode, event);
			break;
		}
		return z;
	}

	

	@Override
	protected void onDestroy() {
		// Swaps in an empty layout and drops the list and file references before the activity is
		// torn down.
		setContentView(R.layout.view_null);
		bgItems = null;
		data_file = null;
		super.onDestroy();
	}
}
