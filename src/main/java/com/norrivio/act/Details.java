/*
 * Shows one shop item together with its merchant, both chosen by the "bussid" and "pid" intent
 * extras. onCreate looks up the views and then starts two background threads. Those threads fetch
 * the merchant, its comment count, its related items and the item itself through Posts, and pass
 * each reply to the main-thread handler as a message whose what code picks the parser. The parsers
 * fill the text views and start further threads that download the logo, the item pictures and the
 * related-item pictures, which come back the same way. View ids carry state: item pictures count
 * up from 1000, related-item cells from 2000 and their images from 3000.
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import com.androidquery.AQuery;

import me.account.work.DFILE;
import me.account.work.ImageLoader;
import me.account.work.Posts;
import me.account.work.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Details extends Activity {
	private LinearLayout Pics;
	private LinearLayout MoreItems;
	private LinearLayout.LayoutParams piclp;
	private LinearLayout.LayoutParams pailp;
	private LinearLayout.LayoutParams paislp;
	private LinearLayout.LayoutParams txtlp;
	private AQuery query;
	private DFILE dataFile;
	private Tool tool;
	private View view;
	private LinearLayout Sms;
	private LinearLayout CallP;
	private ImageView back;
	private ImageView logo;
	private Bitmap shopbmp,shopsbmp;
	private Bitmap defaultImage;
	private Bitmap bmpgo;
	private RelativeLayout CommentArea;
	private ImageLoader loader;
	private TextView Title;
	private TextView Name;
	private TextView Category;
	private TextView Address;
	private TextView Phone;
	private TextView OldP;
	private TextView NewP;
	private TextView Description;
	private TextView PayButton,Lost;
	private TextView Prom;
	private TextView ComSum;
	private TextView PointSum;
	private TextView Price;
	private TextView Stage;
	private Posts posts;
	private JSONArray IMS;
	private JSONArray SIMS;
	
	private String[] Pids;
	private String ComPhone = "";
	private String logourl = "";
	private String bussid;
	private String pid = "";
	private String num = "10010";
	private int PicId = 1000;
	private int PaiId = 2000;
	private int pidsum=0;
	private String SHARE = "";
	private String pass;
	private String phone;
	private String code;
	private String each;

	/**
	 * Runs on the main thread, so every view change goes through here. The codes are 1 merchant,
	 * 41 comment count, 31 related items, 21 item, 14 item picture, 32 related-item picture, 6
	 * logo and 40 a failed request.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String xml = msg.obj.toString();
				parseCompanyInfo(xml, Details.this);
				break;
			case 6:
				query = new AQuery(logo);
				query.id(R.id.imageView1).image(bmpgo);
				break;
			case 11:
				String xml1 = msg.obj.toString();
				dealqu(xml1, Details.this);
				break;
			case 14:
				addPic((Bitmap) msg.getData().getParcelable("im"));
				break;
			case 21:
				String xml2 = msg.obj.toString();
				jsShop(xml2, Details.this);
				break;
			case 31:
				String xml3 = msg.obj.toString();
				dlshops(xml3, Details.this);
				break;
			case 32:
				// obj is the Integer i+3000 from getIms, so converting it to text and parsing it
				// gives back the id of the matching related-item image.
				int idd = Integer.parseInt(msg.obj.toString());
				setPai((Bitmap) msg.getData().getParcelable("im"), idd);
				break;
			case 40:
				Toast.makeText(Details.this, "该商家不存在", Toast.LENGTH_SHORT).show();
				break;
			case 41:
				String xml4 = msg.obj.toString();
				dlsum(xml4, Details.this);
				break;
			}
		}

	};
	/**
	 * The three requests run one after another on this single thread. Each null reply posts 40 on
	 * its own, so the error toast can appear up to three times while the later requests still run.
	 */
	Runnable getData = new Runnable() {
		@Override
		public void run() {
			String xml = posts.ShopDetails(bussid);
			if (xml != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = xml;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(40);
			}
			xml = posts.getCommentNum(bussid);
			if (xml != null) {
				Message msg = new Message();
				msg.what = 41;
				msg.obj = xml;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(40);
			}
			xml = posts.comShops(bussid);
			if (xml != null) {
				Message msg = new Message();
				msg.what = 31;
				msg.obj = xml;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(40);
			}
		}
	};
	/**
	 * Fetches the item named by pid. Its reply, code 21, is what sets IMS and starts the picture
	 * downloads.
	 */
	Runnable getShop = new Runnable() {
		@Override
		public void run() {

			String xml = posts.shopDetails(pid);
			if (xml != null) {
				Message msg = new Message();
				msg.what = 21;
				msg.obj = xml;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(40);
			}
		}
	};
	/**
	 * Started by parseCompanyInfo once logourl is known. The bitmap travels through the bmpgo
	 * field rather than the message, so code 6 shows whatever this run last stored there.
	 */
	Runnable getLogo = new Runnable() {
		@Override
		public void run() {

			if (logourl != null) {
				bmpgo = ImageLoader
						.loadImageFromUrlAsBitmap("http://images.example/resource/images/"
								+ logourl);
				handler.sendEmptyMessage(6);
			}
		}
	};
	Runnable getIms = new Runnable() {
		@Override
		public void run() {

			// dlshops fills SIMS before starting this thread. Index i matches the i-th related
			// cell, whose image id is i+3000 while these are the first related items added,
			// because PaiId starts at 2000 and each image gets PaiId+1000.
			for (int i = 0; i < SIMS.length(); i++) {
				try {
					String hp = "http://images.example/resource/images/"
							+ SIMS.get(i);
					Bitmap bmp = ImageLoader.loadImageFromUrlAsBitmap(hp);
					if (bmp != null) {
						shopsbmp = bmp;
						Message msg = new Message();
						msg.obj = i+3000;
						msg.what = 32;
						msg.getData().putParcelable("im", bmp);
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	Runnable couponTask = new Runnable() {
		@Override
		public void run() {
			String xml = posts.getCoupon(phone, pass,
					code);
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
	Runnable ShopIM = new Runnable() {
		@Override
		public void run() {

			// The try wraps the whole loop, so a JSONException stops the remaining downloads,
			// whereas getIms catches per entry and skips only that one.
			try {

				// Entries are downloaded in order and each loaded picture is appended below the
				// last one, so the display order follows commodityImgs. A download that returns
				// null adds nothing in its place.
				for (int i = 0; i < IMS.length(); i++) {
					if (IMS.get(i) != null) {
						Bitmap bitmap = ImageLoader
								.loadImageFromUrlAsBitmap("http://images.example/resource/images/"
										+ IMS.get(i));
						if (bitmap != null) {
							// The bitmap travels with the message, because this thread goes on to the
							// next download before the handler places this one.
							shopbmp = bitmap;
							Message msg = new Message();
							msg.what = 14;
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
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.details);
		// one must run before two, because two attaches listeners to views that one looks up. The
		// threads start last because their replies reach those views through the handler.
		one();
		two();
		// 开启获取商家信息线程
		new Thread(getData).start();
		new Thread(getShop).start();
	}

	/**
	 * Looks up the views, builds reusable layout params from dp sizes via Tool.dip2px, and reads
	 * bussid and pid from the launching intent. It also loads the stored login name and password
	 * that the pay button checks.
	 */
	private void one() {
		loader = new ImageLoader();
		dataFile = new DFILE();
		posts = new Posts();
		tool = new Tool();
		SIMS = new JSONArray();
		Pids = new String[10];
		Resources res = getResources();
		defaultImage = BitmapFactory.decodeResource(res, R.drawable.tree);
		CommentArea = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		Pics = (LinearLayout) this.findViewById(R.id.del_pic);
		MoreItems = (LinearLayout) findViewById(R.id.ejs);

		view = LinearLayout.inflate(Details.this, R.layout.list_discount, null);
		piclp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				tool.dip2px(Details.this, 100F));
		pailp = new LinearLayout.LayoutParams(tool.dip2px(Details.this, 80F),
				tool.dip2px(Details.this, 80F));
		paislp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The 10dp left margin spaces the related-item cells apart in the MoreItems row.
		paislp.setMargins(tool.dip2px(Details.this, 10F), 0, 0, 0);
		txtlp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		Sms = (LinearLayout) this.findViewById(R.id.Sms);
		CallP = (LinearLayout) this.findViewById(R.id.Call);
		Title = (TextView) this.findViewById(R.id.out);
		ComSum = (TextView) this.findViewById(R.id.textView7);
		Name = (TextView) this.findViewById(R.id.textView1);
		Category = (TextView) this.findViewById(R.id.textView3);
		Address = (TextView) this.findViewById(R.id.live_ts);
		Phone = (TextView) this.findViewById(R.id.textView5);
		OldP = (TextView) this.findViewById(R.id.TextView04);
		NewP = (TextView) this.findViewById(R.id.TextView05);
		Description = (TextView) this.findViewById(R.id.textView13);
		PointSum = (TextView) this.findViewById(R.id.textView8);
		Prom = (TextView) this.findViewById(R.id.textView9);
		PayButton = (TextView) this.findViewById(R.id.textView10);

		logo = (ImageView) this.findViewById(R.id.imageView1);
		Intent intent = getIntent();
		bussid = intent.getStringExtra("bussid");
		pid = intent.getStringExtra("pid");
		// 顶部返回按钮
		back = (ImageView) this.findViewById(R.id.ImageView02);
		phone = Tool.getName();
		pass = Tool.getPass();
		Resources r = this.getResources();
		defaultImage = BitmapFactory.decodeResource(r, R.drawable.tree);
	}

	/**
	 * Registers every tap handler. They read ComPhone, pass, IMS and each, which keep their
	 * initial values until the matching replies are parsed.
	 */
	private void two() {
		CommentArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Details.this, Comment.class);
				intent.putExtra("bussid", bussid);
				startActivity(intent);
			}
		});
		Sms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				openSms(ComPhone, "");
			}
		});
		CallP.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ComPhone is set by parseCompanyInfo and is empty before that reply arrives.
				// ACTION_CALL dials directly rather than opening the dialer, which requires the
				// call permission.
				Intent phoneIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + ComPhone));
				startActivity(phoneIntent);
			}
		});

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Prom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Details.this, Promise.class);
				startActivity(intent);
			}
		});
		PayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty stored password sends the user to Login instead of paying.
				if (pass.isEmpty()) {
					Intent intent = new Intent(Details.this, Login.class);
					startActivity(intent);
				} else
				if(IMS!=null){
					Intent intent = new Intent(Details.this,Pay.class);
					intent.putExtra("pid", pid);
					intent.putExtra("each", each);
					intent.putExtra("img", IMS.optString(0));
					startActivity(intent);
					finish();
				}else {
					Toast.makeText(Details.this, "商品数据错误", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	private void add(String name, String tage, String address, String phone) {
		Name.setText(name);
		Category.setText("所属类别：" + tage);
		Address.setText("地址：" + address);
		Phone.setText("联系方式：" + phone);
	}

	/**
	 * Shows the old price struck through beside the bargain price. The description gets a trailing
	 * line break.
	 */
	private void addshop(String oldp, String newp, String tt) {
		OldP.setText("￥" + oldp);
		OldP.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		NewP.setText("学生特价:￥" + newp);
		Description.setText(tt + "\n");
	}

	/**
	 * getString on companyName, address and phoneNum throws when a key is missing. That skips
	 * every later step, including the logo thread, while industry, businessCouponId and logo fall
	 * back to defaults instead.
	 */
	private void parseCompanyInfo(String tt, Context context) {
		try {
			JSONObject Data = new JSONObject(tt);
			JSONArray names = Data.names();
			Data.toJSONArray(names);
			String na = Data.getString("companyName");
			String ca = Data.optString("industry", "");
			String ad = Data.getString("address");
			ComPhone = Data.getString("phoneNum");
			code = Data.optString("businessCouponId");
			logourl = Data.optString("logo");
			add(na, ca, ad, ComPhone);
			new Thread(getLogo).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * IMS must be assigned before ShopIM starts, because that thread reads it. each keeps the
	 * bargain price for the pay screen.
	 */
	private void jsShop(String tt, Context context) {
		try {
			JSONObject buss = new JSONObject(tt);
			IMS = buss.getJSONArray("commodityImgs");
			addshop(buss.getString("oldPrice"),
					buss.getString("bargainPrice"),
					buss.getString("description"));
			each = buss.getString("bargainPrice");
			new Thread(ShopIM).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each related item gets a cell with the default image right away. The real pictures arrive
	 * later through getIms and code 32, which replaces each image by view id.
	 */
	private void dlshops(String tt, Context context) {
		try {
			JSONArray buss = new JSONArray(tt);
			// Pids grows to hold every related item of the reply.
			Pids = Arrays.copyOf(Pids, Math.max(Pids.length, pidsum + buss.length()));
			for (int i = 0; i < buss.length(); i++) {
				JSONObject shops = buss.getJSONObject(i);
				SIMS.put(shops.get("commodityImgs"));
				// addPai advances PaiId once per call, in step with pidsum here. So cell 2000+k
				// always pairs with Pids[k].
				addPai(null, "" + shops.get("commodityName"));
				// pidsum counts the related items added so far.
				Pids[pidsum] = shops.getString("businessCommodityId");
				pidsum++;
			}
			new Thread(getIms).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A reply without userCommentNum shows a count of 0.
	 */
	private void dlsum(String tt, Context context) {
		try {
			JSONObject buss = new JSONObject(tt);
			ComSum.setText("商家美评(共" + buss.optString("userCommentNum", "0")
					+ "条评论)");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void dealqu(String xml, Context context) {
		try {
			JSONObject Data = new JSONObject(xml);
			JSONArray names = Data.names();
			JSONArray arr = Data.toJSONArray(names);
			Toast.makeText(context, "" + arr.get(0), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送短信
	 * 
	 * @param text 短信内容
	 */
	private void sendSMS(String text) {
		SmsManager sm = SmsManager.getDefault();
		if (text.length() > 70) {
			sm.sendTextMessage(num, null, "你好", null, null);
		} else {
			sm.sendTextMessage(num, null, text, null, null);
		}
	}

	/**
	 * Opens the messaging app addressed to number, with message prefilled through the sms_body
	 * extra. Nothing is sent from this code; the user sends it.
	 */
	private void openSms(String number, String message) {
		Uri uri = Uri.parse("smsto:" + number);
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
		sendIntent.putExtra("sms_body", message);
		startActivity(sendIntent);
	}

	/**
	 * Scales the height so the picture fills the screen width with its aspect ratio kept. For
	 * example, a 400x300 bitmap on a 1080-pixel-wide screen gives mx 0.37 and a height of 810.
	 * Each picture takes the next id from 1000 upward.
	 */
	private void addPic(Bitmap bmp) {
		ImageView img = new ImageView(this);// 创建图片控件
		float ht = bmp.getHeight();
		float wd = bmp.getWidth();
		float mx = wd / getWidth();
		ht = ht / mx;
		piclp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				(int) ht);// 图片控制器
		img.setLayoutParams(piclp);

		img.setId(PicId);
		PicId++;
		BitmapDrawable bd = new BitmapDrawable(bmp);
		img.setBackgroundDrawable(bd);
		Pics.addView(img);
	}

	/**
	 * Finds the image by the id carried in code 32 and sets the downloaded bitmap on it through
	 * AQuery.
	 */
	private void setPai(Bitmap bmp, int picid) {
		 ImageView img= (ImageView)findViewById(picid);
		query = new AQuery(img);
		query.id(picid).image(bmp);
	}

	/**
	 * Builds one related-item cell: a vertical layout with an 80dp image above a centered gray
	 * label. The layout takes PaiId and its image PaiId+1000, so the fourth cell is 2003 with
	 * image 3003.
	 */
	private void addPai(Bitmap bmp, String text) {
		LinearLayout ll = new LinearLayout(this);// 图片和文字整体布局
		ll.setOrientation(LinearLayout.VERTICAL);
		ImageView img = new ImageView(this);// 创建图片控件
		img.setLayoutParams(pailp);// 图片控制器
		Bitmap bitmap1 = bmp;
		if (bmp == null) {
			bitmap1 = defaultImage;
		}
		img.setId(PaiId + 1000);
		query = new AQuery(img);
		query.id(PaiId + 1000).image(bitmap1);
		ll.addView(img);
		TextView tv = new TextView(this);// 创建文本控件
		tv.setText(text);
		tv.setLayoutParams(txtlp);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		ll.addView(tv);
		ll.setId(PaiId);
		ll.setLayoutParams(paislp);
		PaiId++;
		OnClickListener clk = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Subtracting 2000 turns the cell id back into its index in Pids, so 2003 gives
				// Pids[3]. The screen then relaunches itself for that item with the same merchant
				// and closes.
				int cid = v.getId() - 2000;
				pid = Pids[cid];
				Pics.removeAllViews();
				PicId=1000;
				Intent intent = new Intent(Details.this, Details.class);
				intent.putExtra("bussid", bussid);
				intent.putExtra("pid", "" + pid);
				startActivity(intent);
				finish();
			}

		};ll.setOnClickListener(clk);
		MoreItems.addView(ll);

	}

	/**
	 * Returns the display width in pixels from the window's default display. addPic divides by it
	 * to scale pictures.
	 */
	public int getWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		super.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 窗口的宽度
		return dm.widthPixels;
	}

}
