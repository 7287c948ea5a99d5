/*
 * An order form for one product, taking pid, img and the unit price "each" from the starting
 * Intent. getIm downloads the product picture on a worker thread and shows it through handler. The
 * plus and minus buttons keep the quantity SUM in step with the quantity field and show the total.
 * Sure copies the form fields into members and starts pays, which calls posts.mkOrder, and deal
 * shows the first value of the reply as a toast.
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import me.account.work.DFILE;
import me.account.work.ImageLoader;
import me.account.work.Posts;
import me.account.work.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pay extends Activity {

	private RelativeLayout back;
	private RelativeLayout Detail;
	private Posts posts;
	private DFILE df;
	private ImageLoader loader;
	private EditText Sum;
	private TextView Sure;
	private TextView Prices;
	private EditText Dormitory;
	private EditText Location;
	private ImageView Add;
	private ImageView Red;
	private String phone;
	private String pass;
	private String pid;
	private String imgurl;
	private ImageView shopimg;
	private EditText Name;
	private EditText Phone;
	private EditText SchoolInput;
	/**
	 * Current quantity; the minus button never takes it below 1.
	 */
	private int SUM = 0;
	private float Moneys;
	/**
	 * Unit price parsed from the "each" extra; it stays 0 when that extra is empty.
	 */
	private float each;
	private Bitmap shopbmp;
	private String dormitory;
	private String sum;
	private String name;
	private String phones;
	private String school;
	private String location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay);
		one();
		two();
		new Thread(getIm).start();
	}

	private void one() {
		df = new DFILE();
		posts = new Posts();
		loader = new ImageLoader();
		back = (RelativeLayout) findViewById(R.id.bk);
		Detail = (RelativeLayout) findViewById(R.id.detail);
		// pay_detail is inflated into the detail container, so the buyer fields are found through
		// view, while Sum and the buttons come from the activity layout. Sum and Name both use
		// R.id.editText1 but are found from different roots.
		View view = RelativeLayout.inflate(this, R.layout.pay_detail, null);
		Detail.addView(view);
		phone = Tool.getName();
		pass = Tool.getPass();
		Intent intent = getIntent();
		pid = intent.getStringExtra("pid");
		imgurl = intent.getStringExtra("img");
		String eh = intent.getStringExtra("each");
		if (!eh.isEmpty()) {
			each = Float.parseFloat(eh);
		}
		Moneys = each;
		Sum = (EditText) findViewById(R.id.editText1);
		Sure = (TextView) view.findViewById(R.id.textView1);
		Dormitory = (EditText) view.findViewById(R.id.EditText02);
		Name = (EditText) view.findViewById(R.id.editText1);
		Phone = (EditText) view.findViewById(R.id.EditText04);
		SchoolInput = (EditText) view.findViewById(R.id.EditText01);
		Location = (EditText) view.findViewById(R.id.EditText05);
		Add = (ImageView) findViewById(R.id.ImageView02);
		Red = (ImageView) findViewById(R.id.imageView3);
		Prices = (TextView) findViewById(R.id.textView4);
		shopimg = (ImageView) findViewById(R.id.ImageView01);

		// The field and SUM start at 1.
		Sum.setText("1");
		SUM = 1;
		Prices.setText(each + "元");
		SchoolInput.setText("重庆市");
		String loc = df.load("school.ac");
		Location.setText(loc);
		Phone.setText(phone);
	}

	private void two() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Pay.this.finish();
			}
		});
		Add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String sm = Sum.getText().toString();
				if (!sm.isEmpty()) {
					// The typed quantity is read first, so a number entered by hand is what gets
					// incremented; with an empty field, the last SUM is used.
					SUM = Integer.parseInt(sm);
					SUM++;
					Sum.setText(SUM + "");
					// Rounding to cents hides float error: for example, each 3.3 and SUM 3 gives
					// round(about 990) = 990, and 990 / 100.00 shows "9.9元".
					Prices.setText(Math.round(each * SUM * 100) / 100.00 + "元");
				} else {
					SUM++;
					Sum.setText(SUM + "");
					Prices.setText(Math.round(each * SUM * 100) / 100.00 + "元");
				}
			}
		});
		Red.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String sm = Sum.getText().toString();
				if (!sm.isEmpty()) {
					SUM = Integer.parseInt(sm);
					// The lower bound of 1 also holds when the field was edited directly to a
					// larger number.
					if (SUM > 1) {
						SUM--;
					}
					Sum.setText(SUM + "");
					Prices.setText(Math.round(each * SUM * 100) / 100.00 + "元");
				} else {
					if (SUM > 1) {
						SUM--;
					}
					Sum.setText(SUM + "");
					Prices.setText(Math.round(each * SUM * 100) / 100.00 + "元");
				}
			}
		});
		Sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fields are read on the main thread and stored in members before the thread
				// starts, because pays reads these copies and not the views.
				dormitory = Dormitory.getText().toString();
				sum = Sum.getText().toString();
				name = Name.getText().toString();
				phones = Phone.getText().toString();
				school = SchoolInput.getText().toString();
				location = Location.getText().toString();
				new Thread(pays).start();
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String xml = msg.obj.toString();
				deal(xml, Pay.this);
				break;
			case 6:
				// shopbmp is assigned before message 6 is sent, so it is set when this case runs.
				BitmapDrawable bd = new BitmapDrawable(shopbmp);
				shopimg.setBackground(bd);
				break;
			case 20:
				Toast.makeText(Pay.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	Runnable pays = new Runnable() {

		@Override
		public void run() {
			// The order carries the stored account name and pass, the product id, the quantity
			// text and the copied buyer fields.
			String xml = posts.mkOrder(phone, pass, pid, sum, name, phones,
					location, school, dormitory);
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

	Runnable getIm = new Runnable() {

		@Override
		public void run() {
			String url = "http://images.example/resource/images/"
					+ imgurl;
			// A null result sends message 20, which shows a failure toast; the image view is left
			// as it was.
			Bitmap bmp = loader.loadImageFromUrlAsBitmap(url);
			if (bmp != null) {
				shopbmp = bmp;
				handler.sendEmptyMessage(6);
			} else {
				handler.sendEmptyMessage(20);
			}

		}
	};

	/**
	 * xml数据处理
	 */
	private void deal(String xml, final Context context) {
		try {
			JSONObject Data = new JSONObject(xml);
			JSONArray names = Data.names();
			// toJSONArray returns the values in the order of names, so arr.get(0) is the value
			// stored under the first name that names() returns.
			JSONArray arr = Data.toJSONArray(names);
			Toast.makeText(context, arr.get(0) + "", Toast.LENGTH_SHORT).show();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
