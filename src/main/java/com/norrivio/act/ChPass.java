/*
 * Resets a password through an SMS code. Tapping get-code reads the phone field, asks
 * Posts.sendSms on a worker thread, and starts a 60-second countdown. The JSON reply's messageCode
 * is stored in expectedCode. Confirm compares the MD5 of the typed code with that stored value. On
 * a match it sends the new password for the phone captured at request time on another thread,
 * saves it through Tool.savePass, and closes. All three threads report back through handler, which
 * owns the UI updates and the countdown decrement.
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class ChPass extends Activity {

	private RelativeLayout back;
	private Posts posts;
	private TextView getYM,Sure;
	
	private EditText codeInput,Phone,NewPass;
	
	private DFILE df;
	
	/**
	 * Captured when a code is requested, so editing the phone field afterwards does not change
	 * which account is updated.
	 */
	private String phone;
	private String yzm;
	/**
	 * Stays null until a reply is parsed, so confirming earlier always shows the wrong-code toast.
	 */
	private String expectedCode;
	/**
	 * -1 means idle; 60 starts the wait, and clicks on get-code are ignored while it is above 0.
	 */
	private int countdown = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chpass);
		one();
		two();
	}

	private void one() {
		df = new DFILE();
		posts = new Posts();
		getYM = (TextView) findViewById(R.id.TextView01);
		Sure = (TextView) findViewById(R.id.textView2);
		back = (RelativeLayout) findViewById(R.id.bk);
		Phone = (EditText) findViewById(R.id.EditText02);
		codeInput = (EditText) findViewById(R.id.EditText01);
		NewPass = (EditText) findViewById(R.id.editText1);
	}

	private void two() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChPass.this.finish();
			}
		});
		
		Sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String md = "";
				try {
					// If MD5 is unavailable, md stays "" and cannot match a stored code.
					md = Tool.md5(codeInput.getText().toString());
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				if(md.equals(expectedCode)){
					// The code proves the phone it was sent to; the new password goes to that phone.
					final String newPass = NewPass.getText().toString();
					// The update is sent in the background and its result is not checked; the
					// screen saves and finishes without waiting for it.
					new Thread() {
						public void run() {
							posts.persons(phone, newPass, "　　", df.load("school.ac"), "　　", "2015-08");
						}
					}.start();
					Tool.savePass(newPass);
					finish();
				}else{
					Toast.makeText(ChPass.this, "验证码错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		getYM.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = Phone.getText().toString();
				// Repeated taps during the countdown neither resend the SMS nor start another
				// ticker thread.
				if(countdown<=0){
					countdown = 60;
					new Thread(sendsms).start();
					startCountdown();
				}
			}
		});

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				parseMessageCode(msg.obj.toString(),ChPass.this);
				break;
			case 11:
				Toast.makeText(ChPass.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
				break;
			case 15:
				// Decremented only here on the main thread, which the ticker loop reads. From 60
				// the label shows 59s down to 1s, then resets at 0, and one more tick takes it to
				// -1, which ends the loop.
				countdown--;
				if(countdown<=0){
					getYM.setText("获取动态码");
				}else{
					getYM.setText(countdown+"s");
				}
				
				break;
			}
		}
	};

	Runnable sendsms = new Runnable() {

		@Override
		public void run() {
			String get = posts.sendSms(phone);
			if (get != null) {
				Message message = new Message();
				message.obj = get;
				message.what = 2;
				handler.sendMessage(message);
			} else {
				handler.sendEmptyMessage(11);
			}
		}
	};

	private void parseMessageCode(String tt, Context context) {
		try {
			JSONObject js = new JSONObject(tt);
			// getString throws when the key is missing; the catch then leaves expectedCode
			// unchanged.
			expectedCode = js.getString("messageCode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Countdown ticker: posts a tick every second until countdown drops below zero
	private void startCountdown(){
		new Thread(){
			
			@Override
			public void run() {
				try {
					// Posts one tick per second while countdown is not negative, about 61 ticks
					// from 60.
					while(countdown>=0){
						handler.sendEmptyMessage(15);
						sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
