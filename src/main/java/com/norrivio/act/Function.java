/*
 * Static screen that shows the function layout and closes when the back area is tapped; one()
 * finds that view before two() attaches its listener.
 */
package com.norrivio.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

public class Function extends Activity {
	private RelativeLayout back;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.function);
		one();
		two();
	}
	private void one(){
		back=(RelativeLayout) findViewById(R.id.bk);
	}
	private void two() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Function.this.finish();
			}
		});
	}
}
