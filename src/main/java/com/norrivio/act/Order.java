/*
 * Shows the user's orders, one row per order, with a picture for each. getOrder calls
 * posts.lookOrder with the stored name and pass on a worker thread and posts the reply to handler.
 * deal then builds the rows on the main thread and starts getim, which downloads each row's
 * picture and hands it back through handler to addIM. The rows, the adapter and IM are shared
 * between these steps, and rows must exist before their pictures arrive.
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import me.account.work.ImageLoader;
import me.account.work.ImgAdapte;
import me.account.work.Posts;
import me.account.work.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order extends Activity {

	private RelativeLayout back;
	private Posts posts;
	private String phone;
	private String pass;
	/**
	 * One map per order, with the keys im, shopname, count, price, name, phone, school, dormitory
	 * and comphone, in the order the adapter binds them.
	 */
	private ArrayList<HashMap<String, Object>> ListItem = new ArrayList<HashMap<String, Object>>();
	private ImgAdapte adapte;
	private HashMap<String, Object> maps = new HashMap<String, Object>();
	private ListView listview;
	/**
	 * 0 until the first row is added; add then creates the adapter and later only asks for a
	 * refresh.
	 */
	private int adapterState = 0;
	private int page = 1;
	private ImageLoader loader;
	private Bitmap bmp;
	/**
	 * Maps an order's index within the page, as text, to its image file name.
	 */
	private JSONObject IM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order);
		one();
		two();
		new Thread(getOrder).start();
	}

	// 初始化
	private void one() {
		posts = new Posts();
		loader = new ImageLoader();
		IM = new JSONObject();
		phone = Tool.getName();
		pass = Tool.getPass();
		back = (RelativeLayout) findViewById(R.id.bk);
		listview = (ListView) findViewById(R.id.listView1);
	}

	// 事件
	private void two() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Order.this.finish();
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String xml = msg.obj.toString();
				deal(xml, Order.this);
				break;
			case 2:
				adapte.notifyDataSetChanged();
				break;
			case 4:
				bmp = msg.getData().getParcelable("im");
				addIM(Integer.parseInt(msg.obj.toString()));
				break;
			}
		}
	};

	Runnable getOrder = new Runnable() {

		@Override
		public void run() {
			// page is never changed in this class, so only page 1 is requested.
			String xml = posts.lookOrder(phone, pass, page + "");
			if (xml != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = xml;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(20);
			}
		}
	};

	/**
	 * xml数据处理
	 */
	private void deal(String xml, final Context context) {
		// add runs before the image name is stored. An entry without commodityImgs gets no picture.
		try {
			JSONObject Data = new JSONObject(xml);
			JSONArray names = Data.names();
			Data.toJSONArray(names);
			JSONArray buss = Data.getJSONArray("userOrder");
			for (int i = 0; i < buss.length(); i++) {
				JSONObject orders = buss.getJSONObject(i);
				add(null, orders.optString("commodityName"),
						orders.optString("num"),
						orders.optString("bargainPrice"),
						orders.optString("consignee"),
						orders.optString("contactPhone"),
						orders.optString("school"),
						orders.optString("dormitory"),
						orders.optString("businessPhoneNum"));
				// The key is i, the index within this page; rows start at 0 here because deal runs
				// only once, so i matches the row's place in ListItem.
				IM.put(i + "", orders.optString("commodityImgs"));
			}
			// Pictures are requested even when the page had no orders; with IM empty, the loop in
			// getim does nothing.
			new Thread(getim).start();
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
			JSONArray names = IM.names();
			try {
				JSONArray arr = IM.toJSONArray(names);
				// Keys and values are aligned as in More. addIM runs on the main thread through
				// the handler; the bitmap travels with the message.
				for (int i = IM.length() - 1; i >= 0; i--) {
					if (arr.get(i) != null) {
						String url = "http://order-images.example/store/resource/images/"
								+ arr.get(i);
						Bitmap bitmap = loader.loadImageFromUrlAsBitmap(url);
						if (bitmap != null) {
							Message msg = new Message();
							msg.what = 4;
							msg.obj = names.get(i);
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
	private void add(Bitmap bmp, String shopname, String count, String price,
			String name, String phone, String school, String dormitory,
			String comphone) {
		for (int i = 0; i < 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// bmp is null for every row that deal adds, so each row starts without a picture until
			// addIM fills it in.
			map.put("im", bmp);
			map.put("shopname", shopname);
			map.put("count", count);
			// count and price must be numeric text; a NumberFormatException here is not caught by
			// the JSONException handler in deal.
			int cou = Integer.parseInt(count);
			float np = Float.parseFloat(price);
			// The total is the quantity times the unit price; for example, num "3" and
			// bargainPrice "2.5" give "7.5元".
			map.put("price", (cou * np) + "元");
			map.put("name", name);
			map.put("phone", phone);
			map.put("school", school);
			map.put("dormitory", dormitory);
			// Every row shows the same fixed service line, whatever comphone holds.
			map.put("comphone", "示例商城客服电话：400-000-0000");
			ListItem.add(map);
		}
		if (adapterState == 0) {
			adapterState = 1;
			adapte = new ImgAdapte(this, ListItem, R.layout.list_order,
					new String[] { "im", "shopname", "count", "price", "name",
							"phone", "school", "dormitory", "comphone" },
					new int[] { R.id.imageView1, R.id.TextView06,
							R.id.TextView09, R.id.TextView11, R.id.TextView01,
							R.id.TextView03, R.id.TextView12, R.id.TextView13,
							R.id.TextView07 });
			listview.setAdapter(adapte);
		} else {
			handler.sendEmptyMessage(2);
		}
		listview.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * 更新图片
	 */
	private void addIM(int aa) {
		// Indexes outside the list are skipped, so a picture for a missing row changes nothing.
		if ((aa >= 0) && (aa < ListItem.size())) {
			HashMap<String, Object> map = ListItem.get(aa);
			if (bmp != null) {
				map.remove("im");
				map.put("im", bmp);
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
			// The click only records the chosen row in maps.
			maps = ListItem.get(position);

		}
	}
}
