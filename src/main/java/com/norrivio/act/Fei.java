/*
 * Screen with a header image fitted to the display width, a back button, and a button that opens
 * Edu and closes this screen. one() decodes the drawable to learn its size, then decodes it again
 * with a subsample factor taken from the screen width. It then sets the header container height so
 * the image keeps its aspect ratio, and two() wires the buttons.
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Fei extends Activity {
	private RelativeLayout back;
	private TextView eduButton;
	private ImageView Logo;
	private RelativeLayout topig;
	private LinearLayout.LayoutParams layoutParams;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.live_fei);
		one();
		two();
	}
	private void one(){
		back=(RelativeLayout) findViewById(R.id.bk);
		topig=(RelativeLayout) findViewById(R.id.topig);
		eduButton=(TextView) findViewById(R.id.textView8);
		Logo=(ImageView) findViewById(R.id.imageView1);
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Resources res = getResources();
		// This decode does not pass options, so it loads the full bitmap and its real dimensions.
		Bitmap op = BitmapFactory.decodeResource(res,R.drawable.fei_top);
		int height=op.getHeight();
		float width=op.getWidth();
		options.inJustDecodeBounds=false;
		// Integer division of image width by screen width; example: 1440 wide on a 720 screen
		// gives 2, and an image narrower than the screen gives 0, which is raised to 1 below.
		options.inSampleSize= (int) (width/getWidth());
		if(options.inSampleSize==0){
			options.inSampleSize=1;
		}
		op=BitmapFactory.decodeResource(res,R.drawable.fei_top, options);
		BitmapDrawable bd=new BitmapDrawable(op);
		Logo.setBackgroundDrawable(bd);
		// scale the header height to the screen width
		int WD=getWidth();
		// Uses the width from the first decode, so the ratio does not depend on the subsampling;
		// example: 720/1440=0.5 turns a height of 600 into 300 px.
		float sc=WD/width;
		height=(int) (height*sc);
		layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		topig.setLayoutParams(layoutParams);
	}
	private void two(){
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Fei.this.finish();
			}
		});
		eduButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Fei.this,Edu.class);
				Fei.this.startActivity(intent);
				Fei.this.finish();
			}
		});
	}
	/**
	 * Reads the default display's current metrics, so the value is the screen width in pixels.
	 */
	public int getWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
