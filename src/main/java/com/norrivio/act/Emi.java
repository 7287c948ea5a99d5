/*
 * Second step of phone registration. It takes the phone number from the launching intent and a
 * school value loaded from local storage, collects a password and its confirmation, and submits
 * them on a background thread. The worker posts the raw server reply to the UI-thread handler as
 * what=2. The handler either stores the credentials and opens Live, or shows the error for the
 * rejected field. one() must run before two(), because the listeners use the views and services
 * that one() looks up.
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import me.account.work.DFILE;
import me.account.work.Posts;
import me.account.work.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Emi extends Activity {
	private Posts posts;
	private RelativeLayout back;
	private String school;
	private String phone;
	private String pass;
	private String pass2;
	private EditText Pass2;
	private EditText Pass1;
	private DFILE dataFile;
	private TextView sure;
	private InputMethodManager inputmanager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.emi);
		one();
		two();
	}
	private void one(){
		inputmanager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		posts=new Posts();
		dataFile=new DFILE();
		back=(RelativeLayout) findViewById(R.id.bk);
		Pass1=(EditText) findViewById(R.id.EditText02);
		Pass2=(EditText) findViewById(R.id.editText2);
		sure=(TextView) findViewById(R.id.textView2);
		// Ezc puts this extra as the number the verification code was sent to.
		phone=getIntent().getStringExtra("phone");
		school=dataFile.load("school.ac");
	}
	private void two(){
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Emi.this.finish();
			}
		});
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inputmanager.hideSoftInputFromWindow(Pass2.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				inputmanager.hideSoftInputFromWindow(Pass1.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				// Both texts are copied into fields on the UI thread, so registerTask reads plain
				// strings and never touches the views from its worker thread.
				pass=Pass1.getText().toString();
				pass2=Pass2.getText().toString();
				new Thread(registerTask).start();
			}
		});
	}
	/**
	 * Built during construction on the UI thread, so handleMessage runs there, where the Toasts
	 * and startActivity calls must happen; only what=2 is acted on.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				String object=String.valueOf(msg.obj);
				handleResponse(object, Emi.this);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Runs on the thread started by the confirm button; its result reaches the screen only through
	 * handler.
	 */
	Runnable registerTask=new Runnable() {
		public void run() {
			String xml=posts.zhuce(phone, pass, pass2);
			Message msg=new Message();
			msg.obj=xml;
			msg.what=2;
			// The reply is handed to the UI before the profile call, so the screen reacts without
			// waiting for persons to finish.
			handler.sendMessage(msg);
			// Only a phone registered just now gets the profile: /UpdateUser sets the password of
			// any existing phone, so a refused registration must not reach it.
			try {
				// A null reply skips the profile step, and a reply that is not JSON throws
				// JSONException, which is caught, so the profile is also skipped.
				if (xml != null && new JSONObject(xml).has("success")) {
					posts.persons(phone, pass,"　　", school, "　　", "2015-08");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * The outcome is chosen by the first entry of names(); for example {"passwd":"..."} gives
	 * names[0]="passwd" and arr[0] is that message, which is shown as is.
	 */
	private void handleResponse(String tt,Context context) {
		try {
			JSONObject result = new JSONObject(tt);
			JSONArray names = result.names();
			// toJSONArray returns the values in the same order as names, so arr.get(0) is the
			// value of the key tested below.
			JSONArray arr=result.toJSONArray(names);
			if(names.get(0).equals("success")){
				Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
				// Credentials are saved before Live opens, and finish removes this form from the
				// back stack.
				Tool.saveName(phone);
				Tool.savePass(pass);
				Intent intent=new Intent(Emi.this,Live.class);
				Emi.this.startActivity(intent);
				Emi.this.finish();
			}else if(names.get(0).equals("phoneNum")){
				Toast.makeText(context, arr.get(0)+"",Toast.LENGTH_SHORT).show();
			}else if(names.get(0).equals("passwd")){
				Toast.makeText(context, arr.get(0)+"",Toast.LENGTH_SHORT).show();
			}else if(names.get(0).equals("passwd2")){
				Toast.makeText(context, arr.get(0)+"",Toast.LENGTH_SHORT).show();
			}else if(names.get(0).equals("error")){
				Toast.makeText(context, "其他问题",Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that cannot be parsed gets the same generic toast as an "error" key.
			Toast.makeText(context, "其他问题",Toast.LENGTH_SHORT).show();
		}
	}
}
