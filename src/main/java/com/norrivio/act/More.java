/*
 * Lists the commodities of one category, named by the "type" extra, for the school stored in
 * school.ac, one page at a time. getData fetches a page on a worker thread and posts it to
 * handler, and js then adds its rows on the main thread. getim downloads the row pictures on
 * another thread, and addIM swaps each one into its row. The scroll listener asks for the next
 * page when the list is idle at its last row, using page, psum and isOK as shared state.
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import me.account.work.DFILE;
import me.account.work.ImageLoader;
import me.account.work.MoreAdapte;
import me.account.work.Posts;
import me.account.work.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class More extends Activity {

	private TextView title;
	private ImageView back;
	private Bitmap op;
	private Posts posts;
	private ImageLoader loader;
	/**
	 * One map per row, with the keys im, tit, newp, oldp, bussid and pid; the adapter shows the
	 * first four. A row's index here equals its key in IM.
	 */
	private ArrayList<HashMap<String, Object>> ListItem = new ArrayList<HashMap<String, Object>>();
	private MoreAdapte adapte;
	private HashMap<String, Object> maps = new HashMap<String, Object>();
	private ListView listview;
	/**
	 * 0 until the first row is added: add then builds the adapter and attaches it, and later calls
	 * only ask handler for a refresh.
	 */
	private int adapterState = 0;
	private int page = 1;
	/**
	 * Number of entries in the last parsed page; a full page of 10 is taken to mean another page
	 * may exist.
	 */
	private int psum = 0;
	/**
	 * False while a page request is in flight; js sets it once a page has been parsed.
	 */
	private boolean isOK = false;
	private String school = "";
	/**
	 * Maps a row index, as text, to that row's image file name. It keeps entries from every page
	 * loaded so far.
	 */
	private JSONObject IM;
	/**
	 * Bitmap handed from a type-4 message to addIM, which reads it from this field.
	 */
	private Bitmap bmp;
	private String phone;
	private String pass;
	private String type = "";
	private DFILE df;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.more);
		one();
		two();
		// The first page is requested only after the views, IM and listeners are ready, because
		// the reply is handled through them.
		new Thread(getData).start();
		BitmapFactory.decodeResource(getResources(), R.drawable.tree);
	}

	private void one() {
		df = new DFILE();
		IM = new JSONObject();
		posts = new Posts();
		loader = new ImageLoader();
		phone = Tool.getName();
		pass = Tool.getPass();
		listview = (ListView) findViewById(R.id.listView1);
		back = (ImageView) findViewById(R.id.ImageView01);
		title = (TextView) findViewById(R.id.TextView01);
		school = df.load("school.ac");
		type = getIntent().getStringExtra("type");
		// Both branches show the type extra as the title.
		if (type.equals("海外进口")) {
			title.setText("海外进口");
		} else {
			title.setText(type);
		}
		// Placeholder picture given to every new row until its download arrives.
		op = BitmapFactory.decodeResource(getResources(), R.drawable.tree);
	}

	/**
	 * 事件
	 */
	private void two() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				More.this.finish();

			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// A page is fetched only when the last row is visible and the previous page
					// has been parsed. isOK is cleared before the thread starts, so repeated idle
					// events cannot request a page twice.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)
							&& isOK) {
						// For example, when page 1 returned 10 entries, page becomes 2 and getData
						// runs again; when it returned fewer, only a notice is shown and page
						// stays as it is.
						if (psum == 10) {
							Toast.makeText(More.this, "正在加载..", Toast.LENGTH_SHORT)
									.show();
							isOK = false;
							page++;
							new Thread(getData).start();
						} else if (psum < 10) {
							Toast.makeText(More.this, "没有了哦", Toast.LENGTH_SHORT)
									.show();
						}
					}
					break;
				}

			}

			@Override
			public void onScroll(AbsListView arg0, int firstv, int vcount,
					int allcount) {
			}

		});
	}

	Runnable getData = new Runnable() {

		@Override
		public void run() {
			// page is read when the thread runs, so the page++ done before start() makes this
			// fetch ask for the next page.
			String xml = posts.getTPShops(page + "", school, type);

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
	 * xml数据处理
	 */
	private void js(String tt, final Context context) {
		// Appends every businessCommodity entry to ListItem and stores its image name in IM under
		// the row's place in the whole list. For example, the third entry of page 2 is stored
		// under "12".
		try {
			JSONObject result = new JSONObject(tt);
			JSONArray names = result.names();
			result.toJSONArray(names);
			JSONArray buss = result.getJSONArray("businessCommodity");
			for (int i = 0; i < buss.length(); i++) {
				JSONObject shops = buss.getJSONObject(i);
				JSONArray snames = shops.names();
				shops.toJSONArray(snames);
				// An entry without commodityImgs is listed with the placeholder picture.
				IM.put(ListItem.size() + "", shops.optString("commodityImgs"));
				add(null, shops.optString("permission"),
						shops.optString("commodityName"),
						shops.optString("bargainPrice"),
						shops.optString("oldPrice"),
						shops.optString("businessId"),
						shops.optString("businessCommodityId"));
			}
			// psum and isOK are set only after all rows of the page are added, so the scroll
			// listener never sees a half-built page.
			psum = buss.length();
			isOK = true;
			if (buss.length() > 0) {
				// An empty page starts no download; message 20 is sent instead.
				new Thread(getim).start();
			} else {
				handler.sendEmptyMessage(20);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 获取图片
	 */
	Runnable getim = new Runnable() {

		@Override
		public void run() {
			// toJSONArray returns the values in the order of names, so arr.get(i) is the image
			// name stored under the key names.get(i).
			JSONArray names = IM.names();
			try {
				JSONArray arr = IM.toJSONArray(names);
				// The key, not i, tells which row a picture belongs to, so the order of the walk
				// does not affect where a picture lands.
				for (int i = IM.length() - 1; i >= 0; i--) {
					if (arr.get(i) != null) {
						String url = "http://images.example/resource/images/"
								+ arr.get(i);
						// When the download returns null, no message is sent and the row keeps the
						// placeholder.
						Bitmap bitmap = loader.loadImageFromUrlAsBitmap(url);
						if (bitmap != null) {
							Message msg = new Message();
							msg.what = 4;
							msg.obj = names.get(i);
							// The bitmap travels with the message, because this thread goes on
							// to the next download before the handler runs addIM.
							msg.getData().putParcelable("im", bitmap);
							handler.sendMessage(msg);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 更新商品
	 */
	private void add(Bitmap bmp, final String tit, final String name,
			String newp, String oldp, String bussid, String pid) {
		// The loop body runs exactly once, adding one row per call.
		for (int i = 0; i < 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (bmp != null) {
				map.put("im", bmp);
			} else {
				map.put("im", op);
			}
			map.put("tit", tit);
			map.put("newp", "￥" + newp);
			map.put("oldp", "￥" + oldp);
			map.put("bussid", bussid);
			map.put("pid", pid);
			ListItem.add(map);
		}
		// The first call attaches the adapter directly; later calls post message 2 so
		// notifyDataSetChanged runs from handler.
		if (adapterState == 0) {
			adapterState = 1;
			adapte = new MoreAdapte(this, ListItem, R.layout.list_shop,
					new String[] { "im", "tit", "newp", "oldp" }, new int[] {
							R.id.imageView1, R.id.textView1, R.id.textView2,
							R.id.textView3 });
			listview.setAdapter(adapte);
		} else {
			handler.sendEmptyMessage(2);
		}
		// The listener is set again on every call; each new one reads ListItem the same way.
		listview.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * 更新图片
	 */
	private void addIM(int aa) {
		// Keys outside the current list are ignored, so a late picture cannot index past the end.
		if ((aa >= 0) && (aa < ListItem.size())) {
			HashMap<String, Object> map = ListItem.get(aa);
			if (bmp != null) {
				map.remove("im");
				map.put("im", bmp);
				// Removing and re-adding at the same index keeps the row in place.
				ListItem.remove(aa);
				ListItem.add(aa, map);
			}
			handler.sendEmptyMessage(2);
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long rowid) {
			// The adapter is built over ListItem, so the clicked position is also the index into
			// it.
			maps = ListItem.get(position);
			String bussid = (String) maps.get("bussid");
			Intent intent = new Intent(More.this, Details.class);
			intent.putExtra("bussid", bussid);
			intent.putExtra("pid", maps.get("pid") + "");
			startActivity(intent);
		}

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String xml = msg.obj.toString();
				if (xml != null) {
					js(xml, More.this);
				}
				break;
			case 2:
				adapte.notifyDataSetChanged();
				break;
			case 4:
				bmp = msg.getData().getParcelable("im");
				// msg.obj holds the IM key as text; for example "12" updates row 12.
				addIM(Integer.parseInt(msg.obj.toString()));
				break;
			}
		}
	};

}
