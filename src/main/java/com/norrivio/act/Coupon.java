/*
 * Lists the user's coupons page by page, then fills in each row's picture. The myCoupon thread
 * fetches a page with the stored credentials and posts it as message 1. The handler parses it into
 * ListItem, records each row's image name in couponImages, writes the raw reply to quan.txt and
 * starts getim. getim downloads each recorded picture and sends it as message 4, so addIM can set
 * it into the row. Paging follows the scroll rule: another page is requested only after a full
 * page of 10.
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
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import me.account.work.DFILE;
import me.account.work.ImageLoader;
import me.account.work.ImgAdapte;
import me.account.work.Posts;
import me.account.work.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Coupon extends Activity
{
	private ArrayList<HashMap<String, Object>>ListItem= new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object>maps= new HashMap<String, Object>();
	private ListView listview;
	private int adapterState=0;
	/**
	 * Maps a row index, as a string, to that coupon's image name. It grows across pages, so each
	 * run of getim walks every entry recorded so far.
	 */
	private JSONObject couponImages;
	private ImageView back;
	private Posts posts;
	/**
	 * The last downloaded bitmap, set in message 4 just before addIM reads it.
	 */
	private Bitmap bmp;
	private ImageLoader loader;
	private ImgAdapte adapte;
	private String phone,pass;
	private DFILE dataFile;
	private int page=1,psum=0;
	private boolean isOK=false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.coupon);
		one();
		two();
		new Thread(myCoupon).start();
		
	}

	private void one()
	{
		dataFile=new DFILE();
		couponImages=new JSONObject();
		posts=new Posts();
		loader=new ImageLoader();
		phone=Tool.getName();
		pass=Tool.getPass();
		listview=(ListView)findViewById(R.id.listView1);
		back=(ImageView)findViewById(R.id.ImageView01);
	}

	private void two()
	{
		back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount)
			{}
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// For example, after a full page of 10 rows, page goes from 1 to 2 and
					// myCoupon runs again.
					if (view.getLastVisiblePosition() == (view.getCount() - 1) && isOK) {
						if (psum == 10) {
							Toast.makeText(Coupon.this, "正在加载..", Toast.LENGTH_SHORT).show();
							isOK = false;
							page++;
							new Thread(myCoupon).start();
						} else if (psum < 10) {
							Toast.makeText(Coupon.this, "没有了哦", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				}
			}
		});
	}
	/**
	 * Adds one row whose texts carry fixed labels. It creates the adapter on the first call and
	 * otherwise posts message 2.
	 */
	private void add(Bitmap bmp,String name,String money,String address, String phone, String adds)
	{
		for(int i=0;i<1;i++)
		{
			HashMap<String, Object>map=new HashMap<String, Object>();
			map.put("im",bmp);
			map.put("name","名称："+name);
			map.put("money","特价体验券（"+money+"元）");
			map.put("address","限用地址："+address);
			map.put("phone","联系方式："+phone);
			map.put("adds","备注："+adds);
			ListItem.add(map);
		}
		// adapterState is 0 until the adapter exists. After that, new rows only trigger a refresh
		// through message 2.
		if(adapterState==0)
		{
			adapterState=1;
			adapte=new ImgAdapte(this, ListItem,R.layout.list_goods,new String[]{"im","name","money","address","phone","adds"}, new int[]{R.id.imageView1,R.id.TextView02,R.id.textView1,R.id.TextView01,R.id.textView3,R.id.live_ts});
			listview.setAdapter(adapte);
		}
		else
		{
			handler.sendEmptyMessage(2);
		}
		listview.setOnItemClickListener(new ItemClickListener());
	}
	class ItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?>parent,View view,int position,long id)
		{
			maps=ListItem.get(position);
		}
		
	}
	private Handler handler=new Handler()
	{
		public void handleMessage(final android.os.Message msg)
		{
			switch(msg.what){
			case 1:
				// A null reply is dropped with no toast, and isOK keeps whatever value it had.
				String result=msg.obj!=null?msg.obj.toString():null;
				if(result!=null)
				{
					handleCouponResult(result, Coupon.this);
					// The raw reply is written even when parsing it failed, because
					// handleCouponResult catches its own exception.
					dataFile.write("quan.txt", result);
				}
				break;
			case 4:
				// The bitmap comes from the message bundle, and obj holds the row index as a
				// string.
				bmp=msg.getData().getParcelable("im");
				addIM(Integer.parseInt(msg.obj.toString()));
				break;
			case 20:
				Toast.makeText(Coupon.this,"您没有领取优惠券",Toast.LENGTH_SHORT).show();
				break;
			case 2:
				adapte.notifyDataSetChanged();
				break;
			}
		}
		
	};
	Runnable myCoupon=new Runnable()
	{
		public void run()
		{
			// A failed call is not told apart here; obj may simply be null.
			String xml=posts.MyQuan(phone, pass,page+"");
			Message msg=new Message();
			msg.what=1;
			msg.obj=xml;
			handler.sendMessage(msg);
		}
	};
	Runnable getim=new Runnable()
	{
		public void run()
		{
			// toJSONArray returns values in the order of the names, so jn.get(i) is the row key
			// for the image name jb.get(i).
			JSONArray jn=couponImages.names();
			try {
				JSONArray jb=couponImages.toJSONArray(jn);
				for(int i=couponImages.length()-1;i>=0;i--)
				{
					if(jb.get(i)!=null)
					{
						// Each image name is appended to a fixed base address. Only non-null
						// bitmaps are sent on.
						Bitmap bit=loader.loadImageFromUrlAsBitmap("http://images.example/resource/images/"+jb.get(i));
						if(bit!=null)
						{
							// The bitmap travels with the message, and addIM puts it in the row
							// named in the message.
							Message msg=new Message();
							msg.what=4;
							msg.obj=jn.get(i);
							msg.getData().putParcelable("im", bit);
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
	 * state is a row index. Indexes outside ListItem are ignored. When bmp is null, the row keeps
	 * its old image but a refresh is still sent.
	 */
	private void addIM(int state)
	{
		if(state>=0&&state<ListItem.size())
		{
			HashMap<String,Object>map=ListItem.get(state);
			if(bmp!=null)
			{
				map.remove("im");
				map.put("im", bmp);
				// Removing and reinserting the same map at the same index keeps the row in place.
				ListItem.remove(state);
				ListItem.add(state, map);
			}
			handler.sendEmptyMessage(2);
		}
	}
	/**
	 * Each userCoupon entry's businessCoupon object supplies the row fields. Values are joined to
	 * "", so a missing field shows as the text "null".
	 */
	private void handleCouponResult(String result,Context con) {
		try {

			JSONObject obj = new JSONObject(result);
			JSONArray names = obj.names();
			obj.toJSONArray(names);
			JSONArray buss=obj.getJSONArray("userCoupon");
			for(int i=0;i<buss.length();i++)
			{
				JSONObject shops=buss.getJSONObject(i);
				JSONArray snames=shops.names();
				shops.toJSONArray(snames);
				JSONObject bb=shops.getJSONObject("businessCoupon");
				// The key is the coupon's row in the whole list, so later pages go on from the rows
				// already shown.
				couponImages.put(""+ListItem.size(), bb.opt("image"));
				add(null,""+bb.opt("name"), ""+bb.opt("num"), ""+bb.opt("useAddress"), ""+bb.opt("contactPerson"), ""+bb.opt("remarks"));
			}
			// Images are fetched only when the page has rows. An empty list shows the no-coupons
			// message.
			if(buss.length()>0)
			{
				new Thread(getim).start();
			}else if(ListItem.isEmpty()){handler.sendEmptyMessage(20);}
			// The scroll listener compares this count with 10 to decide whether another page may
			// exist.
			psum=buss.length();
			isOK=true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
