/*
 * Shows the about screen with a logo decoded at reduced size, plus three tappable areas: one
 * closes the screen, and the others open Function or AB_more on top of it. onCreate inflates the
 * layout, then one() finds the views and loads the logo, then two() wires the clicks, so the views
 * exist before listeners are set.
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import me.account.work.Tool;

public class About extends Activity {

	private RelativeLayout back;
	private LinearLayout FUN;
	private LinearLayout MORE;
	private Tool tool;
	private ImageView Logo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		one();
		two();
	}
	private void one() {
		tool = new Tool();
		Logo = (ImageView) findViewById(R.id.imageView1);
		back = (RelativeLayout) findViewById(R.id.bk);
		FUN = (LinearLayout) findViewById(R.id.fun);
		MORE = (LinearLayout) findViewById(R.id.more);
		
		// Read the logo's size first, then decode a scaled-down version
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First decode pass only fills outWidth and outHeight and returns no bitmap, so the
		// full-size image is never allocated just to measure it.
		options.inJustDecodeBounds = true;
		Resources res = this.getResources(); 
		BitmapFactory.decodeResource(res, R.drawable.logos_250, options); 
		int imageHeight = options.outHeight; 
		// Must be switched back off, or the second decode would also return only bounds and
		// setImageBitmap would get null.
		options.inJustDecodeBounds = false; 
		// Integer ratio of the real height to 100 dp in pixels: a 250 px high image with 100 dp at
		// 100 px gives 2, so the decoder keeps every second pixel. Any result of 0 or 1 means full
		// size.
		options.inSampleSize = imageHeight /tool.dip2px(this, 100.0F);
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.logos_250, options);
		Logo.setImageBitmap(bitmap);
	}
	private void two() {
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				About.this.finish();
			}
		});
		FUN.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the next screen on top without finishing this one, so back returns here.
				Intent intent = new Intent(About.this,Function.class);
				startActivity(intent);
			}
		});
		MORE.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(About.this,AB_more.class);
				startActivity(intent);
			}
		});
	}

}
