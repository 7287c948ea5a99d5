/*
 * First step of registration. It requests an SMS code for the typed phone number, keeps the hashed
 * code the server returns, and opens Emi with that number once the code the user typed hashes to
 * the same value. A send-code tap starts two threads: sendsms posts the reply (what=2) or a
 * failure (what=11) to the handler, and a ticker posts what=15 each second. On each tick the
 * handler decrements countdown and relabels the button. countdown is shared by the ticker thread
 * and the handler; zero or less means a new code may be requested.
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.NoSuchAlgorithmException;

import me.account.work.DFILE;
import me.account.work.Posts;
import me.account.work.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class  Ezc extends Activity {
	/**
	 * Starts at -1 so the first send tap is allowed; set to 60 on send and decremented only by the
	 * handler.
	 */
	private int countdown=-1;
	private RelativeLayout back;
	private TextView zhuce;
	private EditText codeInput;
	private EditText Phone;
	private TextView Agree;
	private TextView getYM;
	private Posts posts;
	private DFILE df;
	/**
	 * Null until a reply parses; md.equals(null) is false, so verification fails until a code has
	 * arrived.
	 */
	private String expectedCode;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ezc);
		one(); 
		two();
	}
	private void one(){
		posts=new Posts();
		df=new DFILE();
		getYM=(TextView) findViewById(R.id.TextView01);
		back=(RelativeLayout) findViewById(R.id.bk);
		zhuce=(TextView) findViewById(R.id.textView2);
		Phone=(EditText) findViewById(R.id.EditText02);
		codeInput=(EditText) findViewById(R.id.editText2);
		Agree=(TextView) findViewById(R.id.TextView04);
	}
	private void two(){
		Agree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Ezc.this,Agreement.class);
				startActivity(intent);
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Ezc.this.finish();
			}
		});
		zhuce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// phone stays the number the code was sent to, whatever the field holds now.
				String md = "";
				try {
					// If MD5 is unavailable md stays empty and the comparison below fails.
					md = Tool.md5(codeInput.getText().toString());
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				// the server sends back the MD5 of the code, so compare hashes
				if(md.equals(expectedCode)){
					Intent intent=new Intent(Ezc.this,Emi.class);
					intent.putExtra("phone", phone);
					startActivity(intent);
				}else{
					Toast.makeText(Ezc.this, "验证码错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
		getYM.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phone=Phone.getText().toString();
				// Example: a tap while the label shows 42s is ignored; sending is allowed again
				// only once the handler has counted down to 0 or below.
				if(countdown<=0){
					countdown=60;
					new Thread(sendsms).start();
					startCountdown();
				}
			}
		});
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				String object=msg.obj.toString();
				parseMessageCode(object, Ezc.this);
				break;
			// Example: after a send, countdown is 60, and the first tick makes it 59 and shows
			// "59s"; when it reaches 0 the original label returns.
			case 15:
				countdown--;
				if(countdown<=0){
					getYM.setText("获取动态码");
				}else{
					getYM.setText(countdown+"s");
				}
				break;
			case 11:
					Toast.makeText(Ezc.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	Runnable sendsms=new Runnable() {
		public void run() {
			// A null reply is reported as what=11 so the handler shows the failure toast instead
			// of parsing.
			String str=posts.sendSms(phone);
			if(str!=null){
				Message msg=new Message();
				msg.obj=str;
				msg.what=2;
				handler.sendMessage(msg);
			}else{
				handler.sendEmptyMessage(11);
			}
		}
	};
	private void parseMessageCode(String msg,Context context){
		JSONObject object;
		try {
			object = new JSONObject(msg);
			// A reply without messageCode throws and is caught, leaving any earlier expected code
			// in place.
			expectedCode=object.getString("messageCode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// ticks the countdown once per second until it runs out
	private void startCountdown(){
		new Thread(){
			public void run() {
				try {
					// The loop keeps posting while countdown is zero or more, so countdown usually
					// ends below zero, which the send check treats like zero.
					while (countdown>=0) {
						handler.sendEmptyMessage(15);
						sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start(); 
	}
}
