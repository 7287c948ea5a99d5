/*
 * Builds the 生活 list from three arrays matched by index, so row i shows icons[i] and titles[i] and
 * a tap starts screens[i]. onCreate decodes each icon into a bitmap, stores it with its title
 * under the keys "im" and "title", and hands these maps to LiveAdapte with the row layout's two
 * view ids. It then wires two tab-bar layouts through tab(), which opens the other screen and
 * closes this one.
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import me.account.work.LiveAdapte;

/**
 * 生活 tab: the hub that the splash, Login and Emi open. Its rows lead to the life services, its
 * tab bar to 记账 (Main) and e家 (Plan).
 */
public class Live extends Activity {
	/**
	 * titles, icons and screens must stay the same length: the loop runs to titles.length and
	 * indexes icons with the same i, and the click handler indexes screens by list position, so a
	 * shorter array throws ArrayIndexOutOfBoundsException.
	 */
	private String[] titles = { "校园缴费", "我的订单", "我的优惠券", "活动", "登录", "关于" };
	private int[] icons = { R.drawable.live_edu, R.drawable.live_bill_bk, R.drawable.live_ok,
			R.drawable.live_play, R.drawable.live_shouji, R.drawable.about };
	private Class<?>[] screens = { Fei.class, Order.class, Coupon.class, Plans.class, Login.class, About.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if the request
		// comes after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lives);
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < titles.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("im", BitmapFactory.decodeResource(getResources(), icons[i]));
			map.put("title", titles[i]);
			items.add(map);
		}
		ListView list = (ListView) findViewById(R.id.listView1);
		list.setAdapter(new LiveAdapte(this, items, R.layout.list_discount, new String[] { "im", "title" },
				new int[] { R.id.imageView1, R.id.textView1 }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(Live.this, screens[position]));
			}
		});
		tab(R.id.LinearLayout02, Main.class);
		tab(R.id.LinearLayout04, Plan.class);
	}

	private void tab(int id, final Class<?> screen) {
		((LinearLayout) findViewById(id)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Live.this, screen));
				// finish() takes Live off the back stack, so a tab swaps one screen for another
				// instead of piling them up, while a list row leaves Live underneath.
				finish();
			}
		});
	}
}
