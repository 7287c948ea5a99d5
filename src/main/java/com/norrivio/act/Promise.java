/*
 * Shows the promise layout without a title bar and closes the screen when the back area is tapped;
 * one() must run before two() because two() attaches the listener to the view that one() finds.
 */
package com.norrivio.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

public class Promise extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.promise);
		
		one();
		two();
	}
	
	private RelativeLayout back;

	private void one(){
		back = (RelativeLayout) this.findViewById(R.id.bk);
	}
	private void two(){
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
