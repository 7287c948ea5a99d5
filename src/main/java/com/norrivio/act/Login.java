/*
 * Shows a login form prefilled with the name and password kept by Tool, and sends them through
 * Posts off the UI thread. Tapping Sure copies both fields into phone and pass, saves the phone,
 * and starts the login runnable. The runnable hands the reply string back to handler as message 2,
 * which calls handleLoginResult on the UI thread. The phone and pass fields are the state shared
 * between the click and the worker thread. Other controls open ChPass or close the screen, and the
 * back key opens Live.
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import me.account.work.Posts;
import me.account.work.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {
	private RelativeLayout back;
	private EditText Phone, Pass;
	private TextView Sure, Chpass;
	/**
	 * Written on the UI thread just before the worker starts and read by login; pass is saved by
	 * handleLoginResult only after a success reply.
	 */
	private String phone, pass;
	private Tool tool;
	private Posts posts;
	private InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		one();
		two();

	}
	private void one(){
		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		posts = new Posts();
		tool = new Tool();
		back = (RelativeLayout) findViewById(R.id.bk);
		Phone = (EditText) findViewById(R.id.editText1);
		Pass = (EditText) findViewById(R.id.editText2);
		Sure = (TextView) findViewById(R.id.textView2);
		Chpass = (TextView) findViewById(R.id.textView3);
		Phone.setText(Tool.getName());
		Pass.setText(Tool.getPass());}
		private void two(){ 
		Chpass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Login.this, ChPass.class);
				startActivity(intent);
			}
		});

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(Pass.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
				phone = Phone.getText().toString();
				pass = Pass.getText().toString();
				// The phone is saved on every attempt, even one that fails, while the password
				// waits for success.
				Tool.saveName(phone);
				new Thread(login).start();
			}
		});
		
	}
	/**
	 * Created with the activity, so handleMessage runs on the main thread, where toasts and
	 * startActivity are allowed.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				handleLoginResult(String.valueOf(msg.obj), Login.this);
				break;

			}
		}
	};
	Runnable login = new Runnable() {

		@Override
		public void run() {
			String xml = posts.Login(phone, pass);
			Message msg = new Message();
			msg.obj = xml;
			msg.what = 2;
			handler.sendMessage(msg);
		}
	};

	/**
	 * The first key from names() decides the outcome: success, phoneNum, passwd or error. For
	 * phoneNum and passwd, the value under that key is shown as the message. Any other first key
	 * shows nothing. A reply that is not JSON, or none at all, shows 其他问题.
	 */
	private void handleLoginResult(String json, Context context) {
		try {
			JSONObject result = new JSONObject(json);
			JSONArray names = result.names();
			// toJSONArray(names) returns the values in the order of names, so arr.get(0) is the
			// value under the first key.
			JSONArray arr = result.toJSONArray(names);
			if (names.get(0).equals("success")) {
				Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
				Tool.savePass(pass);
				Intent intent = new Intent(this, Live.class);
				startActivity(intent);
				finish();
			} else if (names.get(0).equals("phoneNum")) {
				Toast.makeText(context, arr.get(0) + "", Toast.LENGTH_SHORT)
						.show();
			} else if (names.get(0).equals("passwd")) {
				Toast.makeText(context, arr.get(0) + "", Toast.LENGTH_SHORT)
						.show();
			} else if (names.get(0).equals("error")) {
				Toast.makeText(context, "其他问题", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, "其他问题", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Back opens Live and finishes this screen; the event is then also passed to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(this, Live.class);
			startActivity(intent);
			finish();

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);

	}
}
