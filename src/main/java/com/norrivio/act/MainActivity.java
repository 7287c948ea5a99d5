/*
 * Splash screen: when phone.ac exists it calls MK() and, after a two-second wait on a worker
 * thread, opens Live through handler message 2; otherwise it opens Gride at once.
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;

import me.account.work.DFILE;

public class MainActivity extends Activity {
	private DFILE dataFile;
	private  ImageView imageView;
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				
				// Both branches open Live, whether or not pass.ac exists; release() then drops
				// dataFile.
				if (dataFile.exist("pass.ac")) {// 存在，是已经登录过的
					Intent intent = new Intent(MainActivity.this, Live.class);
					startActivity(intent);
					finish();
				} else {// 未登录的
					Intent intent = new Intent(MainActivity.this, Live.class);
					startActivity(intent);
					finish();
				}
				release();
				break;
			}
		}
	};
        
       
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		one();
		// dataFile must be set here before jump(), because handler reads it when message 2
		// arrives.
		dataFile = new DFILE();

		if (dataFile.exist("phone.ac")) {// 已有记录，延时后跳转
			dataFile.MK();
			jump();
		} else {// 第一次进入应用程序
			Intent intent = new Intent(MainActivity.this, Gride.class);
			startActivity(intent);
			finish();
		}
	}

	private  void one(){
		imageView = (ImageView)findViewById(R.id.imageView1);
		imageView.setBackgroundResource(R.drawable.shouye);
		  
		
	}
	
	private void jump() {
		new Thread() {
			@Override
			public void run() {
				try {
					// The wait runs off the UI thread, and the handler does the navigation.
					sleep(2000);
					handler.sendEmptyMessage(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void release() {

		dataFile = null;
	}
}
