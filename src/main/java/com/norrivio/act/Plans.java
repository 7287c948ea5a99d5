/*
 * Runs the activity screen that holds a free-trial module with five pictures and prices, a
 * special-price module with six pictures, a discount grid and an auto-advancing banner. onCreate
 * builds and sizes the views in one(), wires touch and click listeners in two(), starts the
 * countdown clock, shows the message badge, seeds the grid, sets up the banner, then starts a
 * background fetch (getData) and a banner thread that advances every five seconds. Background
 * threads never touch views directly; they send numbered messages to the handler, which updates
 * views on the main thread. Both looping threads stop once onDestroy sets isStop, and the tab
 * clicks finish the page and then call release() to drop its references.
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.account.work.BannerAdapter;
import me.account.work.DFILE;
import me.account.work.ImgAdapte;
import me.account.work.ImageLoader;
import me.account.work.Posts;
import me.account.work.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动页面（点击进入活动界面【除了我的三易】）
 * 
 */
public class Plans extends Activity {

	/**
	 * monthBitmap is set to the first business image in loadBusinesses and drawn by message 6;
	 * groupBitmap is drawn into a special-price picture by message 14.
	 */
	private Bitmap monthBitmap, groupBitmap;

	private ImgAdapte adapte;
	/**
	 * Rows for the discount grid; each map has keys "im" (bitmap), "title" and "bid" (business
	 * ID), and ItemClickListener reads them by grid position.
	 */
	private ArrayList<HashMap<String, Object>> ListItem = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> maps = new HashMap<String, Object>();

	// 头部的条目
	private LinearLayout mainTab, liveTab, ETop;
	// 三个功能模块
	private RelativeLayout monthLayout, Group, Discount;
	// 滚动条
	private ScrollView scrollView;

	/**
	 * Inflated in one() and added to the three module layouts; two() looks up a view inside monv,
	 * so one() must run before it.
	 */
	private View monv, groupv, disv;
	// 优惠券入口
	private ImageView Discounts;
	// banner图片的布局参数
	private LinearLayout.LayoutParams bannerLayoutParams;
	// 消息标识
	private TextView mark;
	// 在优惠模块用的
	private GridView gridView;
	// 数据文件
	private DFILE dataFile;
	// 适配器是否已创建：0否，1是
	private int state = 0;
    // banner 部分
    private ViewPager mViewPager;
    // 适配器
    private BannerAdapter mAdapter;
    // 监听器（圆点跟随）
    private BannerListener bannerListener;
    // 滑动事件
    private int touchStartY;
    private int BKY0;
    // 滑动的标识
    private boolean isTop = false;


	private int adSwitch = 0;
	// 图片连接数组
	private String[] monthImages, groupImages;
	// 图片数控件组件
	private ImageView[] monthPics, groupPics;
	// 商家ID
	private String[] businessIds, GBID;
	// 月会员价格控件
	private TextView[] MPrices;
	// 辅助的int变量
	private int adIndex = 0, Bsum = 0, Msum = 0, GBsum = 0, Gsum = 0;

	// 图片加载类
	private ImageLoader loader;

    // banner图片的id
    private int[] bannerImages = {R.drawable.ej_reds1,R.drawable.ej_yis2,R.drawable.ej_edus4};
    // banner下对应的文字内容
    private String[] bannerTexts = {"因为专业 所以卓越","坚持创新 行业领跑","诚信 专业 双赢","精细 和谐 大气 开放"};
    // banner图片控件列表
    private List<ImageView> mlist ;
    // 圆点标识
    private int pointIndex = 0;

    // 控制轮播线程的停止
    private boolean isStop = false;

    /**
     * Countdown text views inside monv, rewritten every second by message 20.
     */
    private TextView Hour,Minute,Sec;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 加载布局
		setContentView(R.layout.ejia);
		
		// 基础准备工作
		one();
		// two() attaches listeners to views that one() has already found, so swapping these calls
		// would hit unassigned fields.
		two();
		
	    // The clock thread keeps sending message 20 until isStop becomes true.
	    startClock();
	    Mark();
	      	    
        // 优惠模块的默认图片
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.tree);
        // 向优惠模块添加条目
        	add(bmp, "首次体验返惠", "1");
        	// Both default items use the same bitmap; the first add() creates the grid adapter and
        	// the second only sends message 2 to refresh it.
        	add(bmp, "首次体验返惠", "2");
        	
        	
            // initView must run first because initData and initAction both use mViewPager, and
            // initAction divides by mlist.size(), so initData must come before it.
            initView();
            initData();
            initAction();
    		// 获取免费体验券数据
            new Thread(getData).start();

            //开启轮询效果 banner
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // isStop is checked only between five-second sleeps, so one more advance can
                    // be posted after onDestroy.
                    while(!isStop){
                        SystemClock.sleep(5000);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The page index only grows; initAction starts it near
                                // Integer.MAX_VALUE / 2, so the offset is large before it can run
                                // out.
                                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);

                            }
                        });
                    }

                }
            }).start();
        
       
	}


    /**
	 * 基础准备工作
	 */
	private void one() {
		// 准备好需要的类
		dataFile = new DFILE();
		posts = new Posts();
		tool = new Tool();
		// 准备好容器
		monthImages = new String[5];
		// Five slots match the five month pictures; loadBusinesses stores an image name only while
		// Msum is below 5.
		groupImages = new String[5];
		// 图片加载类
		loader = new ImageLoader();
		// 新商家ID容器
		businessIds = new String[13];
		// Thirteen ID slots; loadBusinesses stops writing once Bsum reaches businessIds.length.
		GBID = new String[13];

		scrollView = (ScrollView) this.findViewById(R.id.scrollView1);
		mark = (TextView) this.findViewById(R.id.add);
		Discounts = (ImageView) this.findViewById(R.id.ImageView02);
		liveTab = (LinearLayout) this.findViewById(R.id.LinearLayout1);
		mainTab = (LinearLayout) this.findViewById(R.id.LinearLayout02);
		monthLayout = (RelativeLayout) this.findViewById(R.id.mon);
		Group = (RelativeLayout) this.findViewById(R.id.group);
		Discount = (RelativeLayout) this.findViewById(R.id.discount);

		

        // Each banner image spans the full screen width in pixels and is 120 dp tall.
        bannerLayoutParams = new LinearLayout.LayoutParams(getWidth(), dip2px(Plans.this, 120));
		monv = RelativeLayout.inflate(this, R.layout.ejia_mon, null);
		groupv = RelativeLayout.inflate(this, R.layout.ejia_group, null);
		disv = RelativeLayout.inflate(this, R.layout.ejia_discount, null);

		gridView = (GridView) disv.findViewById(R.id.gridView1);

		TextView more = (TextView) monv.findViewById(R.id.textView11);
		Hour = (TextView)monv.findViewById(R.id.TextView04);
		Minute = (TextView)monv.findViewById(R.id.textView4);
		Sec = (TextView)monv.findViewById(R.id.textView5);
		
		TextView monP1 = (TextView) monv.findViewById(R.id.textView6);
		TextView monP2 = (TextView) monv.findViewById(R.id.textView7);
		TextView monP3 = (TextView) monv.findViewById(R.id.TextView03);
		TextView monP4 = (TextView) monv.findViewById(R.id.textView8);
		TextView monP5 = (TextView) monv.findViewById(R.id.textView10);
		MPrices = new TextView[] { monP1, monP2, monP3, monP4, monP5 };

		ImageView monI1 = (ImageView) monv.findViewById(R.id.imageView2);
		ImageView monI2 = (ImageView) monv.findViewById(R.id.imageView3);
		ImageView monI3 = (ImageView) monv.findViewById(R.id.ImageView01);
		ImageView monI4 = (ImageView) monv.findViewById(R.id.imageView4);
		ImageView monI5 = (ImageView) monv.findViewById(R.id.imageView5);
		monthPics = new ImageView[] { monI1, monI2, monI3, monI4, monI5 };

		int h = getWidth();
		// Example on a 1080 px wide screen at density 3 (4 dp = 12 px): pictures 0 and 1 get
		// 1080/4 - 12 = 258 px squares; with 45 dp = 135 px, pictures 2 and 3 get 540 - 135 = 405
		// px.
		int hight = h / 4 - tool.dip2px(Plans.this, 4);
		LinearLayout.LayoutParams pics = new LinearLayout.LayoutParams(hight,hight);
		monthPics[0].setLayoutParams(pics);
		monthPics[1].setLayoutParams(pics);
		hight = h / 2 - tool.dip2px(Plans.this, 45);
		pics = new LinearLayout.LayoutParams(hight, hight);
		monthPics[2].setLayoutParams(pics);
		monthPics[3].setLayoutParams(pics);
		// Integer division happens before the multiply: 1080 / 5 = 216, times 2 is 432, minus 12
		// gives a 420 px square for the fifth picture.
		hight = h / 5 * 2 - tool.dip2px(Plans.this, 4);
		pics = new LinearLayout.LayoutParams(hight, hight);
		monthPics[4].setLayoutParams(pics);

		TextView gmore = (TextView) groupv.findViewById(R.id.textView3);
		ImageView grI1 = (ImageView) groupv.findViewById(R.id.ImageView05);
		ImageView grI2 = (ImageView) groupv.findViewById(R.id.ImageView04);
		ImageView grI3 = (ImageView) groupv.findViewById(R.id.ImageView03);
		ImageView grI4 = (ImageView) groupv.findViewById(R.id.ImageView02);
		ImageView grI5 = (ImageView) groupv.findViewById(R.id.ImageView01);
		ImageView grI6 = (ImageView) groupv.findViewById(R.id.imageView1);
		groupPics = new ImageView[] { grI1, grI2, grI3, grI4, grI5, grI6 };
		hight = h / 4 - tool.dip2px(Plans.this, 4);
		pics = new LinearLayout.LayoutParams(hight, hight);
		// All six special-price pictures share one LayoutParams object of width / 4 minus 4 dp.
		for (int i = 0; i < groupPics.length; i++) {
			groupPics[i].setLayoutParams(pics);
		}

		monthLayout.addView(monv);
		Group.addView(groupv);
		Discount.addView(disv);

		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Plans.this, More.class);
				intent.putExtra("type", "免费体验券");
				startActivity(intent);
			}
		});
		// Each click handler finds its index by comparing the clicked view with every array entry,
		// and that index selects the business ID passed to Details; a slot that loadBusinesses has
		// not filled passes null.
		for (int i = 0; i < monthPics.length; i++) {
			monthPics[i].setTag(i);
			monthPics[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = 0;
					for (int i = 0; i < monthPics.length; i++) {
						if (v == monthPics[i]) {
							pos = i;
						}
					}
					Intent intent = new Intent(Plans.this, Details.class);
					intent.putExtra("bussid", businessIds[pos]);
					startActivity(intent);
				}
			});
		}
		for (int i = 0; i < groupPics.length; i++) {
			groupPics[i].setTag(i);
			groupPics[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = 0;
					for (int i = 0; i < groupPics.length; i++) {
						if (v == groupPics[i]) {
							pos = i;
						}
					}
					Intent intent = new Intent(Plans.this, Details.class);
					// pos is at most 5 here, which is inside the 13 slots of GBID.
					intent.putExtra("bussid", GBID[pos]);
					startActivity(intent);
				}
			});
		}
		gmore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Plans.this, More.class);
				intent.putExtra("type", "特价体验券");
				startActivity(intent);
			}
		});

	}
	/**
	 * 设置监听事件
	 */
	private void two() {
		// Pull-down effect: while the content is scrolled to the top and the finger moves down,
		// the ScrollView itself is moved down until its Y reaches 160 dp, and on release it is set
		// back to 53 dp.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 按下
					touchStartY = (int) event.getY();
					break;
				case MotionEvent.ACTION_UP:
					// 抬起
					if(isTop){
						scrollView.setY(Plans.dip2px(Plans.this, 53));
						isTop = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					int Y = (int) event.getY();
					int scrollY = view.getScrollY(); // 当前scrollView中的y（即滚动条滚动的距离y）
					// Example at density 3 (160 dp = 480 px): touchStartY 100, Y 130, getY 200
					// gives 230, which is at most 480, so the view moves to 230; touchStartY then
					// becomes 130, so the next move adds only the new distance.
					if (scrollY == 0 && (Y - touchStartY) > 0) {
						if(Y - touchStartY > 0 && scrollView.getY() <= tool.dip2px(Plans.this, 160)){
							isTop = true;
							if(scrollView.getY()+Y-touchStartY <= tool.dip2px(Plans.this, 160)){
								scrollView.setY(scrollView.getY()+Y-touchStartY);
							}
							scrollView.setRotationY(0);
						}
						touchStartY = Y;
					}
				}

				// Returning true while dragging consumes the event, so the ScrollView does not
				// also scroll its content during the pull.
				return isTop;
			}
		});
		
		Discounts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Plans.this, Coupon.class);
				startActivity(i);
			}
		});

		liveTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Plans.this, Live.class);
				startActivity(i);
				// finish() runs before release(), so the page is already closing when its
				// references are cleared.
				finish();
				release();
			}
		});
		mainTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Plans.this, Main.class);
				startActivity(i);
				finish();
				release();
			}
		});
		LinearLayout goCoipon = (LinearLayout) monv.findViewById(R.id.LinearLayout1);
		goCoipon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Plans.this, Coupon.class);
				startActivity(i);
			}
		});
	}

	/**
	 * 项目添加函数
	 * 
	 * @param image
	 * @param title
	 * @param busid
	 */
	private void add(Bitmap image, String title, String busid) {
		// The loop runs exactly once and adds one row per call.
		for (int i = 0; i < 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("im", image);
			map.put("title", title);
			map.put("bid", busid);

			ListItem.add(map);
		}
		// state records whether the adapter exists: the first call builds it over ListItem, and
		// later calls ask the handler to refresh it instead.
		if (state == 0) {
			state = 1;
			adapte = new ImgAdapte(this, ListItem, R.layout.list_discount,
					new String[] { "im", "title" }, new int[] { R.id.imageView1,
							R.id.textView1 });
			gridView.setAdapter(adapte);
		} else {
			handler.sendEmptyMessage(2);
		}
		// The listener is replaced on every call; only the last one set is active.
		gridView.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * 自定义布局条目的监听事件
	 * 
	 */
	class ItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowid) {
			// maps is overwritten with the clicked row, and its "bid" value is cast to String for
			// the Details screen.
			maps = ListItem.get(position);
			String businessId = (String) maps.get("bid");

			Intent intent = new Intent(Plans.this, Details.class);
			intent.putExtra("bussid", businessId);
			startActivity(intent);
		}
	}

    // 设置轮播监听和初始位置
    private void initAction(){
        bannerListener = new BannerListener();
        mViewPager.setOnPageChangeListener(bannerListener);
        // Example with three banner images: 1073741823 % 3 is 0, so first is 1073741823, a
        // multiple of the list size, and position % 3 starts at 0.
        int middle = Integer.MAX_VALUE /2 ;
        int first = middle - middle %mlist.size();
        mViewPager.setCurrentItem(first);
    }
    /**
     * 轮播切换的监听实现类
     */
    class BannerListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // pointIndex is the image slot for the selected page, for example position 1073741824
            // gives 1073741824 % 3 = 1.
            pointIndex = position % bannerImages.length;


        }
    }

    /**
     * banner上面的数据初始化赋值
     */
    private void initData(){
        mlist = new ArrayList<ImageView>();
        // One ImageView is built for each drawable in bannerImages, sized by bannerLayoutParams
        // from one().
        for (int i = 0; i < bannerImages.length; i++) {
            ImageView mimageView = new ImageView(this);
            mimageView.setLayoutParams(bannerLayoutParams);
            mimageView.setBackgroundResource(bannerImages[i]);
            mlist.add(mimageView);

        }
        // 赋值
        mAdapter = new BannerAdapter(mlist, this);
        mViewPager.setAdapter(mAdapter);
    }
    /**
     * 实例化View
     */
    private void initView(){
        mViewPager = (ViewPager) findViewById(R.id.viewpager);


    }
    /**
     * 活动销毁，还有相关线程：停止
     */
    @Override
    protected void onDestroy() {
        // Setting isStop ends the banner loop and the clock loop, each after its current sleep
        // finishes.
        isStop = true ;
        super.onDestroy();
    }


	/**
	 * 网络请求
	 */
	private Posts posts;
	/**
	 * 工具
	 */
	private Tool tool;

	// 辅助方法
	public int getWidth() { // 辅助方法
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width in pixels of the default display, used to size the banner and module pictures.
		return dm.widthPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 45 dp at density 1.33 is
		// 59.85, plus 0.5 is 60.35, which truncates to 60.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 消息处理（刷新界面）
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 获取免费体验券
				// Case 1 expects a JSON string in msg.obj and parses it the same way getData does.
				String b1 = msg.obj.toString();
				if (b1 != null) {
					loadBusinesses(b1, Plans.this);
				}
				break;
			case 11:
				msg.obj.toString();
				break;
			case 4: // 月会员模块图片
				// msg.obj carries the index of the picture to update, and the message's data
				// carries the image.
				monthPics[Integer.parseInt(msg.obj.toString())]
						.setImageBitmap((Bitmap) msg.getData().getParcelable("im"));
				break;
			case 14: // 特价体验券模块图片
				// Every special-price picture chosen by the index in msg.obj gets the same
				// groupBitmap.
				groupPics[Integer.parseInt(msg.obj.toString())]
						.setImageBitmap(groupBitmap);
				break;
			case 2: // 更新优惠模块的内容
				// adapte is created by the first add() call in onCreate, before any message 2 is
				// sent.
				adapte.notifyDataSetChanged();
				break;
			case 6: // 月会员模块第一张图片
				monthPics[0].setImageBitmap(monthBitmap);
				Toast.makeText(Plans.this, "怎么了？", Toast.LENGTH_SHORT).show();
				break;
			case 40: // 网络异常
				Toast.makeText(Plans.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			// Message 20 arrives once a second from startClock() and redraws the clock from Tool.
			case 20: // 倒计时
				Hour.setText(Tool.Hour());
				Minute.setText(Tool.Minute());
				Sec.setText(Tool.Sec());
				break;
			}
		}
	};

	/**
	 * 获取免费体验券数据
	 */
	Runnable getData = new Runnable() {
		@Override
		public void run() {
			// Runs on its own thread because the request blocks; a null body sends message 40 to
			// show the failure toast.
			String body1 = posts.QuanS("1", "免费体验券");// 免费体验券
			if (body1 != null) {
				// 加载
				loadBusinesses(body1, Plans.this);
			} else {
				handler.sendEmptyMessage(40);
			}
		}
	};

	/**
	 * 数据解析
	 */
	private void loadBusinesses(String json, Context context) {
		try {
			JSONObject ReJson = new JSONObject(json);
			JSONArray names = ReJson.names();
			JSONArray body = ReJson.toJSONArray(names);
			// The reply must have a "businessCoupon" array; if it is missing, a JSONException is
			// thrown and message 40 is sent.
			JSONArray businesses = ReJson.getJSONArray("businessCoupon");// 商家券列表
			for (int i = 0; i < businesses.length(); i++) {
				JSONObject business = businesses.getJSONObject(i);
				JSONArray b = business.names();
				JSONArray b1 = business.toJSONArray(b);
				// Msum counts every business, but only the first five image names are kept.
				if (Msum < 5) {
					monthImages[Msum] = business.getString("image");
				}
				Msum++;
				// 下载月会员图片
				Bitmap bm = ImageLoader
						.loadImageFromUrlAsBitmap("http://media.example/MyThreeE/resource/images/"
								+ business.getString("image"));
				// Each image is downloaded synchronously before the next business is read, so a
				// long list delays the later pictures.
				if (bm != null) {
					if (i == 0) {
						monthBitmap = bm;
					}
					Message msg = new Message();
					msg.what = 4;
					// The index is boxed into msg.obj; the handler turns it back into an int with
					// toString and parseInt.
					msg.obj = i;
					msg.getData().putParcelable("im", bm);
					// Only the five month pictures can show one.
					if (i < monthPics.length) {
						handler.sendMessage(msg);
					}
				}
				// Message 6 puts monthBitmap, the first business's image, into the first month picture
				// on the main thread.
				handler.sendEmptyMessage(6);
				// Bsum counts every business; IDs past the thirteenth are dropped.
				if (Bsum < businessIds.length) {
					businessIds[Bsum] = business.getString("businessId");// 月会员模块商家ID
				}
				Bsum++;
			}
			// Runs once, after every business has been parsed.
			new Thread(getMim).start();
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(40);
		}
	}

	// 月会员图片处理
	Runnable getMim = new Runnable() {
		@Override
		public void run() {
            // Walks the five image-name slots from last to first and skips any slot that
            // loadBusinesses left empty.
            for (int i = monthImages.length - 1; i >= 0; i--) {
				if (monthImages[i] != null) {
					Bitmap bm = null;
					if(bm!=null){
					monthBitmap = bm;
					Message msg = new Message();
					msg.what = 4;
					msg.obj = i;
					handler.handleMessage(msg);
				}}
			}
		}
	};

	/**
	 * 月会员的添加
	 * 
	 * @param dex
	 * @param pirc
	 */
	private void addMon(int dex, String pirc) {
		// Only indexes 0 to 4 have a price view; any larger dex is ignored, and the price is shown
		// after a ￥ sign.
		if (dex < MPrices.length)
			MPrices[dex].setText("￥" + pirc);
	}

	private void Mark() {
		// 从文件读取消息标识
		String m = dataFile.load("Account/mark.ac");
		// The value stored under Account/mark.ac acts as the badge count: "0" hides the badge, and
		// anything else is shown as its text.
		if (m.equals("0")) {
			mark.setVisibility(View.INVISIBLE);
		} else {
			mark.setVisibility(View.VISIBLE);
			mark.setText(m);
		}
	}
	/**
	 * 跳转到其他页面时释放资源
	 */
	public void release(){
		// Drops this page's references after jumping to Main or Live, which finish this page.
		adapte = null;
		// Clears the grid rows, layouts, banner images and file helper so a finished page keeps no
		// views or bitmaps through these fields.
		ListItem = null;
		maps = null;
		monv = groupv = disv = null;
		dataFile = null;
		monthLayout = Group = Discount = null;
		mlist = null;
		scrollView = null;
		mainTab = liveTab = ETop =null;
	}
	
	// 每秒刷新倒计时
    private void startClock(){
		// Background thread that posts message 20 every second until onDestroy sets isStop.
		new Thread(){
			
			public void run() {
				try {
					while (!isStop) {
						// The thread sleeps before sending, so the first clock update comes one
						// second after start.
						Thread.sleep(1000);
						handler.sendEmptyMessage(20);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}.start();
	}
	
}
