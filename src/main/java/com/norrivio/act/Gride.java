/*
 * Intro pager of four images; when the fourth image is selected, a button appears that opens
 * School and closes this screen. onCreate order matters: initView must find the ViewPager before
 * initData sets its adapter and initAction attaches BannerListener. one() hides the button before
 * any page is selected, so the first page shows without it.
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import me.account.work.BannerAdapter;

public class Gride extends Activity {
	 
    private ViewPager mViewPager;
  
    private List<ImageView> mlist;
	private  BannerAdapter mAdapter;  

    private int pointIndex=0;
    private BannerListener bannerListener;
    /**
     * Array order is page order, and index 3, the last entry, is the page that reveals the button.
     */
    private int[] bannerImages=new int[]{R.drawable.grides_1,R.drawable.grides_2,R.drawable.grides_3,R.drawable.grides_4};
    private boolean isStop=false;
    private AQuery query;
    /**
     * Each image view gets the next id starting here, 10000 to 10003 for four images, so the
     * AQuery lookup by id finds the view it wraps.
     */
    private int mid=10000;//ImageView的ID
    private TextView open;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.gride);
		one();
		two();
		initView();
		initData();
		initAction();
	}
	private void one(){
		open=(TextView) findViewById(R.id.textView1);
		open.setVisibility(View.INVISIBLE);
	}
	private void two(){
		open.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(Gride.this,School.class);
				startActivity(intent);
				Gride.this.finish();
			}
		});
	}
	 /**
	 * 初始化事件
	 */
	private void initAction() {
		bannerListener=new BannerListener();
	    mViewPager.setOnPageChangeListener(bannerListener);
		mViewPager.setCurrentItem(0);
	}
	/**
	 * 初始化广告轮播图数据 list -> ImageView -> BannerAdapter -> setAdapter
	 */
	private void initData() {
		mlist=new ArrayList<ImageView>();
		for(int i=0;i<bannerImages.length;i++){
			ImageView imageView=new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			imageView.setId(mid);
			// AQuery is rooted at this image view, and id(mid) selects the view itself before its
			// background is set.
			query=new AQuery(imageView);
			query.id(mid).background(bannerImages[i]);
			mid++;
			mlist.add(imageView);
		}
		mAdapter=new BannerAdapter(mlist, this);
	    mViewPager.setAdapter(mAdapter);    
	    mViewPager.setCurrentItem(0);
	}
	/**
	 * 初始化组件
	 */
	private void initView() {
	    mViewPager = (ViewPager) findViewById(R.id.viewpager);  
	}
	/**
	 * 广告轮播页面切换监听
	 * */
	class BannerListener implements OnPageChangeListener{
		@Override
		public void onPageSelected(int position) {
			// The modulo maps any position onto an image index; example: positions 3 and 7 both
			// give 3, which shows the button.
			pointIndex=position%bannerImages.length;
			if(pointIndex==3){
				// INVISIBLE rather than GONE keeps the button's space in the layout, so the page
				// does not shift when it appears.
				open.setVisibility(View.VISIBLE);
			}else{
				open.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		
		}
	}
	/**
	 * 销毁时设置停止标记
	 * */
	@Override
	protected void onDestroy() {
		isStop=true;
		super.onDestroy();
	}
	
	/**
	 * Returns the default display's width in pixels from fresh metrics on each call.
	 */
	public int getWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
