/*
 * Shows a paged list of discounted goods for one school, with a panel for picking a city and then
 * a school. A page request runs on a background thread, and its reply goes through the handler to
 * parseJson, which adds rows and then starts a thread that downloads each row's picture. Every
 * list change is made on the main thread through handler messages. Scrolling to the last row asks
 * for the next page only after the previous page has arrived. Picking a school or the query tab
 * clears the rows and starts again at page 1.
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import me.account.work.DFILE;
import me.account.work.EduAdapte;
import me.account.work.Edu_BGAdapte;
import me.account.work.ImageLoader;
import me.account.work.Posts;
import me.account.work.TxtAdapte;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Edu extends Activity {
	// 填充商品 //
	private ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
	/**
	 * Row last tapped; its bussid, logourl and pid are passed on to Details.
	 */
	private HashMap<String, Object> clickedItem = new HashMap<String, Object>();
	private EduAdapte listAdapter;
	/**
	 * Becomes 1 once the goods adapter exists; later rows only notify the adapter through message
	 * 2, and this stays 1 even after listItems is cleared.
	 */
	int listInitialized = 0;
	private ListView listView;
	// 选择 // 
	private TextView queryTab;
	private TextView choiceTab;
	private TextView leftLine;
	private TextView rightLine;
	private RelativeLayout choiceContainer;
	private View choiceView;
	private ListView cityList;
	private ListView schoolList;
	/**
	 * Same 0/1 scheme as listInitialized, for the city and school adapters (messages 12 and 22).
	 */
	private int cityInitialized = 0;
	private int schoolInitialized = 0;
	private Edu_BGAdapte cityAdapter;
	private TxtAdapte schoolAdapter;
	private ImageView back;
	// 城市和学校 //
	private ArrayList<HashMap<String, Object>> cityItems = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> schoolItems = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> cityMap = new HashMap<String, Object>();
	private HashMap<String, Object> schoolMap = new HashMap<String, Object>();
	/**
	 * Tracks whether choiceView is attached to choiceContainer, so it is never added twice or
	 * removed while absent; adding a view that already has a parent throws.
	 */
	private boolean choiceShown = false;
	// 分页 //
	private String schoolName = "";
	private EditText schoolEdit;
	/**
	 * 1-based page number for getShops; it is reset to 1 whenever the school changes.
	 */
	private int page = 1;
	// Json对象 //
	private JSONObject commodityImages =null;

	private Posts postsApi =null;
	private DFILE fileStore =null;
	private ImageLoader imageLoader = null;
	// 城市/学校信息 //
	private String[] cities;
	/**
	 * Row i lists the schools for cities[i]; both arrays have 18 entries, so a city position can
	 * be used directly as an index here.
	 */
	private String[][] universities;
	/**
	 * Carries the picture from a message 4 to addIM.
	 */
	private Bitmap pendingBitmap;
	/**
	 * Number of goods in the last parsed page; 10 means a full page, so more may follow.
	 */
	private int PageCount=0;
	/**
	 * Set only after a page has been parsed, and cleared while a next page is loading, so repeated
	 * scrolls start at most one request at a time.
	 */
	private boolean canLoadMore=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置软键盘 //
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.edu);
		// one() must run first, because two() attaches listeners to the views that one() looks up.
		one();/* 填充necessary */
		two();
		getResources();
		// The first page uses the stored school name loaded in one().
		new Thread(dataRunnable).start();
	}

	private void one() {
		commodityImages = new JSONObject();
		postsApi = new Posts();
		fileStore =new DFILE();
		imageLoader = new ImageLoader();
		schoolEdit = (EditText) findViewById(R.id.EditText01);
		//---上次学校---//
		schoolName = fileStore.load("school.ac");
		//---填充工作---//
		cities = new String[]{"渝北区", "江北区","南岸区","沙坪坝区","北碚区","渝中区","九龙坡区","巴南区","江津区","涪陵区","合川区","万州区","长寿县","永川区","铜梁县","綦江区","荣昌区","黔江区"};
		universities = new String[18][];
		universities[0] = new String[]{"川外重庆南方翻译学院","西南政法大学","海联学院","重庆工业职业技术学院","三峡联大"};
		universities[1] = new String[]{"重庆工商大学","重庆理工大学","航天职业技术学院","重庆化工职业学院"};
		universities[2] = new String[]{"重庆邮电大学","重庆交通大学","重庆工商大学","重庆艺术工程职业学院","重庆建筑工程职业学院"};
		universities[3] = new String[]{"重庆大学","重庆师范大学","第三军区大学","重庆医科大学","重庆科技学院","四川美术学院","重庆电子工程职业技术学院","四川外语学院","西南政法大学","重庆工商大学融智学院","后勤工程学院","重庆医疗高等专科学院","重庆房地产学院","重庆城市管理学院","重庆商务职业学院"};
		universities[4] = new String[]{"西南大学","重庆青年职业技术学院","重庆化工职业学院"};
		universities[5] = new String[]{"重庆医科大学","航天职业技术学院","重庆第二师范大学","庆化工职业大学","重庆化工职业大学","重庆公共管理学院","重庆交通大学"};
		universities[6] = new String[]{"三峡联合职业大学","重庆电视广播大学"};
		universities[7] = new String[]{"重庆理工大学","重庆工程学院"};
		universities[8] = new String[]{"重庆电讯职业学院","重庆工程职业技术学院","重庆工商大学继续教育学院","重庆能源职业学院","重庆公共运输职业学院","重庆交通职业学院"};
		universities[9] = new String[]{"长江师范学院","重庆工贸职业技术学院"};
		universities[10] = new String[]{"重庆工商职业学院","重庆师范大学涉外商贸学院","西南大学育才学院","重庆工商大学涉外商贸学院","重庆邮电大学移通学院","重庆民生职业技术学院"};
		universities[11] = new String[]{"重庆三峡学院","重庆三峡医药高等专科学校","重庆三峡学院医学院","重庆幼儿师范高等专科学院","重庆信息职业技术学院","重庆安全技术职业学院"};
		universities[12] = new String[]{"重庆广播电视大学分校","重庆资源与环境保护职业学院","重庆化工职业学院分院"};
		universities[13] = new String[]{"重庆文理学院","重庆大学城市科学院","重庆信息工程学院","重庆水利电力职业技术学院","重庆城市职业学院","重庆电信职业学院","重庆财经职业学院","重庆科创学院"};
		universities[14] = new String[]{"重庆传媒职业学院"};
		universities[15] = new String[]{"川外重庆南方翻译学院"};
		universities[16] = new String[]{"西南大学"};
		universities[17] = new String[]{"重庆经贸职业学院","重庆旅游职业学院"};
		//---列表---//
		listView = (ListView) findViewById(R.id.listView1);
		choiceTab = (TextView) findViewById(R.id.TextView01);
		queryTab = (TextView) findViewById(R.id.textView2);
		choiceContainer = (RelativeLayout) findViewById(R.id.edchoice);
		// Inflated without a parent; the choice tab attaches it to choiceContainer and detaches it
		// again.
		choiceView = View.inflate(this, R.layout.edu_choice, null);
		cityList = (ListView) choiceView.findViewById(R.id.listView1);
		schoolList = (ListView) choiceView.findViewById(R.id.listView2);
		leftLine = (TextView) findViewById(R.id.textView1);
		rightLine = (TextView) findViewById(R.id.TextView02);
		// Only the left underline shows at start, so the query tab looks selected.
		rightLine.setVisibility(View.INVISIBLE);
		schoolEdit.setText(schoolName);
	}

	private void two() {
		queryTab.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					rightLine.setVisibility(View.INVISIBLE);
					leftLine.setVisibility(View.VISIBLE);
					queryTab.setTextColor(Color.rgb(255, 115, 185));
					choiceTab.setTextColor(Color.rgb(119, 119, 119));
					if (choiceShown) {
						choiceShown = false;
						choiceContainer.removeView(choiceView);
					}
					// The query tab always loads this one fixed school from page 1; the list
					// object is cleared in place, so the bound adapter stays valid.
					schoolName = "重庆邮电大学";
					page = 1;
					listItems.clear();
					commodityImages = new JSONObject();
					new Thread(dataRunnable).start();
				}
			});
		choiceTab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					leftLine.setVisibility(View.INVISIBLE);
					rightLine.setVisibility(View.VISIBLE);
					queryTab.setTextColor(Color.rgb(119, 119, 119));
					choiceTab.setTextColor(Color.rgb(255, 115, 185));
					if (!choiceShown) {
						choiceShown = true;
						choiceContainer.addView(choiceView);
						// The city and school lists are built on the first opening only, with city
						// 0 selected.
						if(cityInitialized==0){
							addDATE(0);
						}
					} else {
						choiceShown = false;
						choiceContainer.removeView(choiceView);
					}
				}
			});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
				public void onScrollStateChanged(AbsListView view, int scrollstate) {
					switch (scrollstate) {
						// The next page is checked only once scrolling stops at the last row.
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							// Only fires when the last row is visible and the previous page has
							// finished parsing.
							if (view.getLastVisiblePosition() == view.getCount() - 1 && canLoadMore) {
								// Example: a page of 10 goods loads page+1, while 7 goods show the
								// "no more" toast; a count above 10 does neither.
								if (PageCount == 10) {
									Toast.makeText(Edu.this, "正在加载..", Toast.LENGTH_SHORT).show();
									canLoadMore = false;
									page = page + 1;
									new Thread(dataRunnable).start();
								} else if (PageCount < 10) {
									Toast.makeText(Edu.this, "没有了哦", Toast.LENGTH_SHORT).show();
								}
							}
							break;
					}
				}
			});
	}

	/**
	 * Appends one goods row with display texts built from the raw values; the picture slot starts
	 * as the given icon and is replaced later by addIM.
	 */
	private void add(Bitmap icon, String text, String weight, String price, String oldprice, String pei, String bssid, String logourl, String pid) {
		for (int i = 0; i < 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("im", icon);
			map.put("name", text);
			map.put("mon", "美评送" + weight + "分");
			map.put("newp", "学生特价:￥"+price);
			map.put("oldp", "￥"+oldprice);
			map.put("text", "品质认证:"+pei);
			map.put("bussid", bssid);
			map.put("logourl", logourl);
			map.put("pid", pid);
			listItems.add(map);
		}
		// The adapter is bound to listItems itself, so rows added later appear once message 2
		// notifies it.
		if (listInitialized == 0) {
			listInitialized = 1;
			// String[] from, int[] to
			String[] from = new String[]{"im", "name", "mon", "newp", "oldp", "text"};
			int[] to = new int[]{R.id.imageView1, R.id.textView1, R.id.textView2, R.id.TextView01, R.id.textView3, R.id.live_ts};
			listAdapter = new EduAdapte(Edu.this, listItems, R.layout.list_edus, from, to);
			listView.setAdapter(listAdapter);
		} else {
			handler.sendEmptyMessage(2);
		}
		// The same kind of listener is set again on every call; each one reads listItems at click
		// time.
		listView.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * Appends a city row; "click" holds "1" only for the selected city (see addDATE).
	 */
	private void addBg(String bname, String tag) {
		for (int i = 0; i < 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", bname);
			map.put("click", tag);
			cityItems.add(map);
		}

		if (cityInitialized == 0) {
			cityInitialized = 1;
			String[] from = new String[]{"name"};
			int[] to = new int[]{R.id.textView1};
			cityAdapter = new Edu_BGAdapte(Edu.this, cityItems, R.layout.edu_details, from, to);
			cityList.setAdapter(cityAdapter);
		} else {
			handler.sendEmptyMessage(12);
		}
		cityList.setOnItemClickListener(new BGListener());
	}

	/**
	 * Appends a school row; this follows the same adapter scheme as addBg, with message 22.
	 */
	private void addSm(String sname) {
		for (int i = 0; i < 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", sname);
			schoolItems.add(map);
		}
		if (schoolInitialized == 0) {
			schoolInitialized = 1;
			String[] from = new String[]{"name"};
			int[] to = new int[]{R.id.textView1};
			schoolAdapter = new TxtAdapte(Edu.this, schoolItems, R.layout.edu_detailsm, from, to);
			schoolList.setAdapter(schoolAdapter);
		} else {
			handler.sendEmptyMessage(22);
		}
		schoolList.setOnItemClickListener(new SmListener());
	}

	/**
	 * Rebuilds both panel lists for the city at index selected, which must be below 18; callers
	 * clear cityItems and schoolItems first, or rows pile up.
	 */
	private void addDATE(int selected) {
		BitmapFactory.decodeResource(getResources(), R.drawable.sung);
		for (int p = 0; p < cities.length; p++) {
			if (p == selected) {
				addBg(cities[p], "1");
			} else {
				addBg(cities[p], "0");
			}
		}
		// Example: selected 14 gives a single school row, because universities[14] has one entry.
		for (int g = 0; g < universities[selected].length; g++) {
			addSm(universities[selected][g]);
		}
	}

	/**
	 * Runs on the main thread from message 1; a JSON error is only printed, so no rows are added
	 * and canLoadMore is left unchanged.
	 */
	private void parseJson(String jsonString, Context context) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonObjectNames = jsonObject.names();
			jsonObject.toJSONArray(jsonObjectNames);
			JSONArray comimgs = jsonObject.getJSONArray("businessCommodity");
			for (int shcount = 0; shcount < comimgs.length(); shcount++) {
				JSONObject c = comimgs.getJSONObject(shcount);
				JSONArray cnames = c.names();
				c.toJSONArray(cnames);
				// The key is taken before add() runs, so it matches the index the new row will
				// get.
				commodityImages.put("" + listItems.size(), c.getString("commodityImgs"));
				add(null, c.optString("commodityName"), c.optString("ePointDaily", "0"), c.optString("bargainPrice"), c.optString("oldPrice"), c.optString("companyName"), c.optString("businessId"), c.optString("commodityImgs"), c.optString("businessCommodityId"));
			}
			// Records the page size for the scroll listener and allows the next scroll to ask for
			// more.
			PageCount=comimgs.length();
			canLoadMore = true;
			// One image thread is started per parsed page.
			new Thread(imageRunnable).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the main thread with the activity, so every case runs there and may touch the
	 * adapters and listItems.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
				case 1:
					String result = message.obj.toString();
					if (result != null) {
						parseJson(result, Edu.this);
					}
					break;
				case 2:
					listAdapter.notifyDataSetChanged();
					break;
				case 12:
					cityAdapter.notifyDataSetChanged();
					break;
				case 22:
					schoolAdapter.notifyDataSetChanged();
					break;
				// The row index travels as the text in obj, and the bitmap travels in the data
				// bundle.
				case 4:
					pendingBitmap = message.getData().getParcelable("im");
					addIM(Integer.parseInt(message.obj.toString()));
					break;
				case 40:
					Toast.makeText(Edu.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					// A next page that failed can be asked for again.
					if (page > 1) {
						// Example: page 3 fails, page goes back to 2, and the next scroll to the
						// bottom asks for page 3 again; a failed page 1 leaves page and
						// canLoadMore as they were.
						page--;
						canLoadMore = true;
					}
					break;
			}
		}
	};
	// 加载图片 //
	Runnable imageRunnable = new Runnable() {
		// commodityImages is replaced only on a new school or the query tab, so each run walks
		// every key collected so far, stepping back from the last name in names() to the first.
		public void run() {
			// names() and toJSONArray(names) share one order, so names.get(x) is the key for
			// images.get(x).
			JSONArray names = commodityImages.names();
			try {
				JSONArray images = commodityImages.toJSONArray(names);
				for (int x = commodityImages.length() - 1; x >= 0; x--) {
					// Pictures that fail to download send no message, so their rows keep the null
					// icon.
					if (images.get(x) != null) {
						Bitmap bitmap = ImageLoader.loadImageFromUrlAsBitmap("http://shop-images.example/resource/images/" + images.get(x));
						if (bitmap != null) {
							Message m = new Message();
							m.what = 4;
							// The key is the commodity's row in listItems ("0", "1", ... "10" on
							// page 2), and case 4 parses it back to an int index into listItems.
							m.obj = names.get(x);
							// The bitmap travels with the message, because this thread goes on to
							// the next download before the main thread runs addIM.
							m.getData().putParcelable("im", bitmap);
							handler.sendMessage(m);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Puts pendingBitmap into the row at index, then asks for a redraw.
	 */
	private void addIM(int index) {
		// Messages from an image thread can arrive after listItems was cleared for a new school,
		// so indexes past the current size are dropped.
		if (index < 0 || index >= listItems.size()) {
			return;
		}
		HashMap<String, Object> map = listItems.get(index);
		if (pendingBitmap != null) {
			map.remove("im");
			map.put("im", pendingBitmap);
			// The same map is put back at the same position, so the row keeps its place.
			listItems.remove(index);
			listItems.add(index, map);
		}
		// The list is redrawn through message 2.
		handler.sendEmptyMessage(2);
	}
	// 加载数据 //
	Runnable dataRunnable = new Runnable() {
		// The blocking request runs off the main thread; a null reply becomes message 40, anything
		// else becomes message 1.
		public void run() {
			String result = postsApi.getShops(page + "", schoolName);
			if (result != null) {
				Message message = new Message();
				message.what = 1;
				message.obj = result;
				handler.sendMessage(message);
			} else {
				handler.sendEmptyMessage(40);
			}
		}
	};

	/**
	 * Picking a school closes the panel, clears the rows and pictures, and reloads from page 1 for
	 * that school.
	 */
	class SmListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			schoolMap = schoolItems.get(position);
			schoolName = "" + schoolMap.get("name");
			choiceShown = false;
			choiceContainer.removeView(choiceView);
			commodityImages = new JSONObject();
			page = 1;
			listItems.clear();
			new Thread(dataRunnable).start();
			schoolEdit.setText(schoolName);
		}
	}

	/**
	 * The city position doubles as the index into cities and universities, because cityItems is
	 * always rebuilt in cities order.
	 */
	class BGListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			cityMap = cityItems.get(position);
			schoolItems.clear();
			// Both lists are emptied before addDATE, which appends rows and never replaces them.
			cityItems.clear();
			addDATE(position);
		}
	}

	/**
	 * Opens Details for the tapped row, passing its business id, logo text and product id.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			clickedItem = listItems.get(position);
			String bssid = (String) clickedItem.get("bussid");
			Intent itemintent = new Intent(Edu.this, Details.class);
			itemintent.putExtra("bussid", bssid);
			itemintent.putExtra("logo", "" + clickedItem.get("logourl"));
			itemintent.putExtra("pid", "" + clickedItem.get("pid"));
			Edu.this.startActivity(itemintent);
		}
	}
}
