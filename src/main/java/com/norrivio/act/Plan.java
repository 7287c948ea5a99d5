/*
 * Builds a shopping home screen with an auto-advancing banner pager, a clock, a five-slot product
 * strip, a six-slot product strip and a two-column grid that loads more items page by page. Worker
 * threads fetch JSON through Posts.getTPShops and download bitmaps, then post Messages to the
 * handler, which runs on the main thread and changes the views. The parse methods fill shared
 * arrays and counters that the image threads and the click listeners read later. The five-slot
 * image thread hands one bitmap at a time to the handler through the MST flag and the mbmp and
 * Mdex fields. onCreate must call one() before two(), because two() uses gd and SC, which one()
 * looks up, and initView() must come before initData() and initAction().
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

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

public class Plan extends Activity {
    private Bitmap gbmp;
    private Bitmap mbmp;
    // mon图片连接
    private String[] monImageUrls;
    private Bitmap tbmp;
    private String[] TIM;
    private String logourl;
    /**
     * Product and business ids for the five-slot strip, written by parseMonJson at index Bsum and
     * read by the strip's click listeners at the clicked slot's index.
     */
    private String[] PID;
    private String[] businessIds;
    /**
     * Product ids for the six-slot strip, written by parseGroupJson at index GBsum alongside GBID.
     */
    private String[] GPID;
    private String[] GBID;
    private String[] groupImageUrls;
    private TextView Hour;
    private TextView Minute;
    private TextView Sec;
    private LinearLayout ETop;
    private ImgAdapte adapte;
    private RelativeLayout Mon;
    private RelativeLayout Group;
    private RelativeLayout Discount;

    private GridView gd;
    private View monv;
    private View groupv;
    private View disv;
    private DFILE dataFile;
    /**
     * Maps each grid row's position, as a decimal string, to its relative image name; getim turns
     * the key back into a row index for addIM.
     */
    private JSONObject imageUrls;
    private LinearLayout.LayoutParams iconLayoutParams;
    /**
     * Grid rows in display order; each map holds the keys im, title, bid and pid, and the same
     * list object is given to the adapter.
     */
    private ArrayList<HashMap<String, Object>> ListItem = new ArrayList<HashMap<String, Object>>();
    private HashMap<String, Object> maps = new HashMap<String, Object>();
    private AQuery aqmon;
    private ImageView[] monPics;
    private int[] MPICID;
    private ImageView[] groupPics;
    private TextView[] MPrices;
    /**
     * Stays 0 until the first add() call creates the adapter and changes it to 1.
     */
    private int stepState = 0; // 当前的添加步骤
    private TextView mark;
    private LinearLayout mainTab;
    private LinearLayout liveTab;
    private boolean isTop = false;// 是否到头部
    private BitmapDrawable bd;
    private int ads = 0;
    private int ADX = 0;
    private int Bsum = 0;
    /**
     * Counts filled slots in monImageUrls, up to 5; nothing in this class sets it back to 0.
     */
    private int Msum = 0;
    private int Mdex = 0;
    private volatile boolean MST = true;// 关于线程内的线程关闭和开启
    private int GBsum = 0;
    /**
     * Counts filled slots in groupImageUrls, up to 6, in step with GBsum.
     */
    private int Gsum = 0;
    private int Gdex = 0;
    private int Tsum = 0;
    private int Tdex = 0;
    private ScrollView SC;
    private ViewPager mViewPager;
    private BannerAdapter mAdapter;
    private BannerListener bannerListener;
    /**
     * The banner page count comes from this array's length, for both the pager views and
     * pointIndex.
     */
    private int[] bannerImages = { R.drawable.ej_top1, R.drawable.ej_top2,
            R.drawable.ej_top3 };

    private Bitmap defaultBitmap;
    private String[] bannerTexts = { "因为专业 所以卓越", "坚持创新 行业领跑", "诚信 专业 双赢",
            "精细 和谐 大气 开放" };
    private int pointIndex = 0;
    /**
     * Set in onDestroy; the clock thread and the banner thread check it before each sleep and stop
     * once it is true.
     */
    private boolean isStop = false;
    private List<ImageView> mlist;
    private int lastTouchY;
    private int touchStartY;
    private Posts posts;
    private ImageLoader loader;
    private String school = "重庆邮电大学";
    /**
     * Page number sent by getMore, starting at 1 and raised by the grid's scroll listener before
     * each further load.
     */
    private int Page = 1;
    /**
     * Number of items in the most recent grid page; the scroll listener treats exactly 10 as a
     * sign that more pages may follow.
     */
    private int psum = 0;
    /**
     * True after a grid page has been parsed; cleared when the next page is requested so one
     * scroll cannot start two loads.
     */
    private boolean isOK = false;
    private Tool tool;
    /**
     * Created while the Activity is constructed on the main thread, so handleMessage runs there
     * and may touch views that the worker threads must not.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:// / 顶部信息
                String tmon = msg.obj.toString();
                if (tmon != null) {
                    parseMonJson(tmon, Plan.this);
                }
                break;
            case 11: // 分组信息
                String group = msg.obj.toString();
                if (group != null) {
                    parseGroupJson(group, Plan.this);
                }
                break;
            case 2:// / 更新adapte
                adapte.notifyDataSetChanged();
                break;
            case 4:// / 更新图标图片
                // The bitmap is in the message's data bundle, and obj is the imageUrls key string,
                // which is the grid row index.
                tbmp = msg.getData().getParcelable("im");
                addIM(Integer.parseInt(msg.obj.toString()));
                break;
            case 20:
                Hour.setText(Tool.Hour());
                Minute.setText(Tool.Minute());
                Sec.setText(Tool.Sec());
                break;
            case 40:// 网络错误
                Toast.makeText(Plan.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                break;
            case 6:// 添加mon的图片
                if (mbmp != null) {
                    // Reads Mdex as getMim set it before sending; the producer thread does not set
                    // it again until MST is true.
                    aqmon.id(MPICID[Mdex]).image(mbmp);
                }
                // Lets the waiting getMim loop publish its next bitmap.
                MST = true;
                break;
            case 16:
                gbmp = msg.getData().getParcelable("im");
                // Unlike message 6, the slot index comes with the message itself, so several group
                // images can wait in the queue at once.
                Gdex = (Integer) msg.obj;
                if (gbmp != null) {
                    BitmapDrawable bds = new BitmapDrawable(gbmp);
                    groupPics[Gdex].setBackground(bds);
                }

                break;
            case 21: // 首页更多
                String more = msg.obj.toString();
                if (more != null) {
                    parseTopJson(more, Plan.this);
                }

                break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 把标题隐藏
        setContentView(R.layout.ejia);
        // one() creates the helpers and finds gd and SC, which two() then uses, so this order is
        // required.
        one();
        two();
        startClock();
        Mark();

        /** 以下为ViewPager添加的 **/
        initView();
        initData();
        initAction();
        // Both fetches run on separate threads at the same time, so the five-slot, six-slot and
        // grid replies may reach the handler in any order.
        new Thread(getData).start();
        new Thread(getMore).start();
        // Advances the banner one page every 5 seconds on the main thread until isStop becomes
        // true; it starts from the large middle index set in initAction.
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (!isStop) {
                    SystemClock.sleep(5000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mViewPager.setCurrentItem(mViewPager
                                    .getCurrentItem() + 1);
                        }
                    });
                }
            }
        }).start();
    }

    private void one() {
        dataFile = new DFILE();
        tool = new Tool();
        posts = new Posts();
        monImageUrls = new String[5];
        groupImageUrls = new String[6];
        TIM = new String[10];
        PID = new String[5];
        GPID = new String[6];
        imageUrls = new JSONObject();
        loader = new ImageLoader();

        Resources res = getResources();
        defaultBitmap = BitmapFactory.decodeResource(res, R.drawable.tree);
        bd = new BitmapDrawable(defaultBitmap);
        businessIds = new String[13];
        GBID = new String[13];
        SC = (ScrollView) findViewById(R.id.scrollView1);
        mark = (TextView) findViewById(R.id.add);

        liveTab = (LinearLayout) findViewById(R.id.LinearLayout1);
        mainTab = (LinearLayout) findViewById(R.id.LinearLayout02);
        Mon = (RelativeLayout) findViewById(R.id.mon);
        Group = (RelativeLayout) findViewById(R.id.group);
        Discount = (RelativeLayout) findViewById(R.id.discount);

        // Full screen width by 120 dp; for example 120 dp on a density-2.0 screen becomes 240 px
        // through dip2px.
        iconLayoutParams = new LinearLayout.LayoutParams(getWidth(),
                dip2px(this, 120));

        monv = RelativeLayout.inflate(this, R.layout.ejia_mon, null);
        groupv = RelativeLayout.inflate(this, R.layout.ejia_group, null);
        disv = RelativeLayout.inflate(this, R.layout.ejia_discount, null);
        gd = (GridView) disv.findViewById(R.id.gridView1);

        aqmon = new AQuery(monv);
        TextView more = (TextView) monv.findViewById(R.id.textView11);
        Hour = (TextView) monv.findViewById(R.id.TextView04);
        Minute = (TextView) monv.findViewById(R.id.textView4);
        Sec = (TextView) monv.findViewById(R.id.textView5);
        TextView mon1 = (TextView) monv.findViewById(R.id.textView6);
        TextView mon2 = (TextView) monv.findViewById(R.id.textView7);
        TextView mon3 = (TextView) monv.findViewById(R.id.TextView03);
        TextView mon4 = (TextView) monv.findViewById(R.id.textView8);
        TextView mon5 = (TextView) monv.findViewById(R.id.textView10);

        MPrices = new TextView[] { mon1, mon2, mon3, mon4, mon5 };

        ImageView pic1 = (ImageView) monv.findViewById(R.id.imageView2);

        ImageView pic2 = (ImageView) monv.findViewById(R.id.imageView3);
        ImageView pic3 = (ImageView) monv.findViewById(R.id.ImageView01);

        ImageView pic4 = (ImageView) monv.findViewById(R.id.imageView4);
        ImageView pic5 = (ImageView) monv.findViewById(R.id.imageView5);
        monPics = new ImageView[] { pic1, pic2, pic3, pic4, pic5 };

        MPICID = new int[] { R.id.imageView2, R.id.imageView3,
                R.id.ImageView01, R.id.imageView4, R.id.imageView5 };

        int i;
        LinearLayout moreb = (LinearLayout) monv.findViewById(R.id.morebj);

        int width = getWidth();
        // The first two tiles are square, a quarter of the width minus 4 dp; on a 1080 px screen
        // where tool.dip2px gives 12 for 4 dp, each is 270 − 12 = 258 px.
        int wd = width / 4 - tool.dip2px(this, 4);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wd, wd);
        pic1.setLayoutParams(params);
        pic2.setLayoutParams(params);

        // The other three tiles are half the width minus 55 dp square, and the background block
        // behind them is the rest of the width wide and 4 dp taller than one tile.
        wd = width / 2 - tool.dip2px(this, 55);
        int mwd = wd + tool.dip2px(this, 4);
        LinearLayout.LayoutParams bjps = new LinearLayout.LayoutParams(width
                - wd, mwd);
        bjps.setMargins(0, 0, 0, 0);
        moreb.setLayoutParams(bjps);
        aqmon.id(R.id.morebj).background(R.drawable.ej_more_bj2);

        params = new LinearLayout.LayoutParams(wd, wd);

        pic3.setLayoutParams(params);
        pic4.setLayoutParams(params);
        pic5.setLayoutParams(params);
        for (i = 0; i < monPics.length; i++) {

        }

        TextView gmore = (TextView) groupv.findViewById(R.id.textView3);
        ImageView gpic1 = (ImageView) groupv.findViewById(R.id.ImageView05);

        ImageView gpic2 = (ImageView) groupv.findViewById(R.id.ImageView04);
        ImageView gpic3 = (ImageView) groupv.findViewById(R.id.ImageView03);
        ImageView gpic4 = (ImageView) groupv.findViewById(R.id.ImageView02);
        ImageView gpic5 = (ImageView) groupv.findViewById(R.id.ImageView01);
        ImageView gpic6 = (ImageView) groupv.findViewById(R.id.imageView1);

        groupPics = new ImageView[] { gpic1, gpic2, gpic3, gpic4, gpic5, gpic6 };

        wd = width / 4 - tool.dip2px(this, 4);
        params = new LinearLayout.LayoutParams(wd, wd);
        for (i = 0; i < groupPics.length; i++) {
            groupPics[i].setLayoutParams(params);
        }
        for (i = 0; i < groupPics.length; i++) {
        }
        /*** 添加所有视图 **/
        Mon.addView(monv);
        Group.addView(groupv);
        Discount.addView(disv);
        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(Plan.this, More.class);
                it.putExtra("type", "海外进口");
                startActivity(it);

            }
        });
        // Each listener finds its slot by comparing the clicked view with every entry in monPics,
        // and sends that slot's PID and businessIds values to Details; if parsing has not filled a
        // slot yet, both extras are null.
        for (i = 0; i < monPics.length; i++) {
            monPics[i].setTag(i);
            monPics[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int dex = 0;
                    for (int i = 0; i < monPics.length; i++) {
                        if (arg0 == monPics[i]) {
                            dex = i;
                        }
                    }
                    Intent it = new Intent(Plan.this, Details.class);
                    it.putExtra("bussid", businessIds[dex]);
                    it.putExtra("pid", PID[dex]);
                    startActivity(it);

                }
            });

        }

        // Same scheme as the five-slot strip, using the GPID and GBID entries at the clicked
        // slot's index.
        for (i = 0; i < groupPics.length; i++) {
            groupPics[i].setTag(i);
            groupPics[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int dex = 0;
                    for (int i = 0; i < groupPics.length; i++) {
                        if (arg0 == groupPics[i]) {
                            dex = i;
                        }
                    }
                    Intent it = new Intent(Plan.this, Details.class);
                    it.putExtra("bussid", GBID[dex]);
                    it.putExtra("pid", GPID[dex]);
                    startActivity(it);
                }
            });

        }

        gmore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(Plan.this, More.class);
                it.putExtra("type", "新品上市");
                startActivity(it);
            }
        });
    }

    private void two() {
        // Loads the next grid page when scrolling stops with the last item visible, but only after
        // the previous page has finished parsing (isOK).
        gd.setOnScrollListener(new OnScrollListener() {
            // 状态改变的监听
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当滚动停止并且显示的是最后一条数据的时候，加载数据
                switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)
                            && isOK) {
                        // A page of exactly 10 items may have more after it; for example, after a
                        // full page 1, Page becomes 2 and getMore runs again. A shorter page only
                        // shows the end-of-list toast, and a longer one does nothing.
                        if (psum == 10) {
                            Toast.makeText(Plan.this, "正在加载..",
                                    Toast.LENGTH_SHORT).show();
                            isOK = false;
                            Page++;
                            new Thread(getMore).start();

                        } else if (psum < 10) {
                            Toast.makeText(Plan.this, "没有了哦",
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
        // 整个界面滑动的方法
        SC.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent arg1) {
                switch (arg1.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = (int) arg1.getY();

                    break;
                case MotionEvent.ACTION_MOVE:
                    int my = (int) arg1.getY();
                    int scrollY = view.getScrollY();

                    // Only a downward drag while the content is scrolled to the top counts; for
                    // example, touchStartY 100 and a move to 130 gives a delta of 30 px.
                    if (scrollY == 0 && (my - touchStartY) > 0) {
                        if ((my - touchStartY) > 0
                                && SC.getY() <= tool.dip2px(Plan.this, 160)) {
                            isTop = true;// 到达了顶部
                            // The view moves only while its new Y stays at or below 160 dp, so the
                            // pull stops at that height.
                            if (SC.getY() + (my - touchStartY) <= tool
                                    .dip2px(Plan.this, 160)) {
                                SC.setY(SC.getY() + (my - touchStartY));
                            }
                            SC.setRotationY(0);
                        }
                        // Resetting the start point after each move makes every delta relative to
                        // the previous move event rather than to the first touch.
                        touchStartY = my;

                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (isTop) {
                        // Returns the view to a fixed Y of 53 dp, which on a density-2.0 screen is
                        // (int)(106 + 0.5) = 106 px.
                        SC.setY(dip2px(Plan.this, 53));
                        isTop = false;
                    }

                    touchStartY = 0;

                    break;
                }

                // While pulled, the listener returns true and consumes the event, so the
                // ScrollView does not also scroll its content.
                return isTop;
            }
        });
        liveTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(Plan.this, Live.class);
                startActivity(it);
                // finish() comes first, then release() drops this Activity's references to its
                // views and data.
                finish();
                release();
            }
        });

        mainTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(Plan.this, Main.class);
                startActivity(it);
                finish();
                release();
            }
        });
    }

    class BannerListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Reduces the huge pager position to a banner index; for example, the start position
            // 1073741823 % 3 gives 0.
            pointIndex = arg0 % bannerImages.length;

        }

    }

    /**
     * 
     * @param bmp
     *            // / 新增加的图片
     * @param title
     *            // / 新增图片的标题
     * @param bid
     *            // 商家编号
     * @param pid
     *            // 分支商品号
     */
    private void add(Bitmap bmp, String title, String bid, String pid) {

        // The loop body runs exactly once; a null bitmap is replaced by defaultBitmap so every row
        // has an image.
        for (int i = 0; i < 1; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            if (bmp != null) {
                map.put("im", bmp);
            } else {
                map.put("im", defaultBitmap);
            }
            map.put("title", title);
            map.put("bid", bid);
            map.put("pid", pid);
            if (map != null) {
                ListItem.add(map);

            }
        }

        // The first call creates the adapter over ListItem and attaches it. Later calls only post
        // message 2, because the new map is already in the list the adapter holds.
        if (stepState == 0) {// 初始化适配器
            stepState = 1;
            adapte = new ImgAdapte(Plan.this, ListItem, R.layout.list_discount,

            // 返回列表名
                    new String[] { "im", "title" },

                    // 对应布局上的视图名
                    new int[] { R.id.imageView1, R.id.textView1 });

            // 设置数据
            gd.setAdapter(adapte);

        } else {
            handler.sendEmptyMessage(2);
        }

        // Runs on every call and replaces the grid's click listener with a new one of the same
        // kind.
        gd.setOnItemClickListener(new ItemClickListener());
    }

    class ItemClickListener implements OnItemClickListener {

        public void onItemClick(AdapterView<?> arg0,// The AdapterView where the
                                                    // click happened
                View arg1,// The view within the AdapterView that was clicked
                int arg2,// The position of the view in the adapter
                long arg3// The row id of the item that was clicked
        ) {
            // arg2 is also the index in ListItem, because the adapter was built over that list;
            // string concatenation turns a missing pid into the text null.
            maps = ListItem.get(arg2);

            String bid = (String) maps.get("bid");
            Intent it = new Intent(Plan.this, Details.class);
            it.putExtra("bussid", bid);
            it.putExtra("pid", "" + maps.get("pid"));
            startActivity(it);
        }

    };

    private void initAction() {
        bannerListener = new BannerListener();
        mViewPager.setOnPageChangeListener(bannerListener);
        // Rounds the middle of the int range down to a multiple of mlist.size(); with three
        // images, 1073741823 % 3 is 0, so the pager starts there and the first image lines up with
        // pointIndex 0.
        int index = Integer.MAX_VALUE / 2;
        index = index - index % mlist.size();
        mViewPager.setCurrentItem(index);
    }

    private void initData() {
        mlist = new ArrayList<ImageView>();
        // Gives each banner view its own id from 1111 upward, so aqu.id(mid) on an AQuery rooted
        // at that view finds the view itself.
        int mid = 1111;
        for (int i = 0; i < bannerImages.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setId(mid);
            // The height is 150 dp.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    tool.dip2px(this, 150)));
            AQuery aqu = new AQuery(imageView);
            aqu.id(mid).background(bannerImages[i]);
            mid++;
            mlist.add(imageView);

        }
        mAdapter = new BannerAdapter(mlist, this);
        mViewPager.setAdapter(mAdapter);

    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void onDestroy() {
        // The clock and banner threads notice this flag only after their current sleep ends, so
        // each may run one more time.
        isStop = true;
        super.onDestroy();
    }

    public int getWidth() {
        DisplayMetrics dm = new DisplayMetrics();

        super.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;

    }

    // dip转像素
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 53 dp at density
        // 2.75 is 145.75 + 0.5 = 146.25, which becomes 146.
        return (int) (dpValue * scale + 0.5f);
    }

    private void Mark() {

        String tt = dataFile.load("Account/mark.ac");
        // A stored "0" hides the badge; any other stored text is shown on it.
        if (tt.equals("0")) {
            mark.setVisibility(View.INVISIBLE);
        } else {
            mark.setVisibility(View.VISIBLE);
            mark.setText(tt);
        }
    }

    /**
     * Clears only references; running threads and queued messages keep going, which is why addIM
     * checks ListItem for null.
     */
    public void release() {
        adapte = null;
        ListItem = null;
        maps = null;
        monv = null;
        groupv = null;
        disv = null;

        dataFile = null;
        Mon = null;
        Group = null;
        Discount = null;
        mlist = null;
        SC = null;
        mainTab = null;
        liveTab = null;
        ETop = null;
    }

    private void startClock() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // An interrupt during sleep ends the loop through the catch block.
                    while (!isStop) {
                        // Sends message 20 every second to refresh the Hour, Minute and Sec
                        // labels until onDestroy sets isStop.
                        sleep(1000);
                        handler.sendEmptyMessage(20);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    Runnable getData = new Runnable() {
        @Override
        public void run() {
            // The two category requests run one after another on this thread; each failure posts
            // its own message 40, so the error toast can appear twice.
            String shopsString = posts.getTPShops("1", school, "海外进口");
            if (shopsString != null) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = shopsString;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(40);
            }

            String group = posts.getTPShops("1", school, "新品上市");
            if (group != null) {
                Message msg = new Message();
                msg.what = 11;
                msg.obj = group;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(40);
            }

        }
    };

    Runnable getMore = new Runnable() {
        @Override
        public void run() {

            // Reads Page when the thread runs, so the scroll listener must raise Page before
            // starting this runnable.
            String shopsString = posts.getTPShops(Page + "", school, "品质推荐");
            if (shopsString != null) {
                Message msg = new Message();
                msg.what = 21;
                msg.obj = shopsString;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(40);
            }
        }
    };

    Runnable getim = new Runnable() {
        @Override
        public void run() {
            // Walks the keys from last to first. Image names are relative and get appended to the
            // fixed image base URL. Each bitmap goes with its message, with its key as the message
            // object.
            JSONArray names = imageUrls.names();
            try {
                JSONArray jArray = imageUrls.toJSONArray(names);
                Bitmap bitmap = null;
                // imageUrls keeps entries from earlier pages, so each run walks every row loaded
                // so far, from the last key to the first.
                for (int i = imageUrls.length() - 1; i >= 0; i--) {
                    // Only a bitmap that is not null is sent, so addIM is not reached for
                    // downloads that fail.
                    if (jArray.get(i) != null) {
                        bitmap = ImageLoader
                                .loadImageFromUrlAsBitmap("http://images.example/resource/images/"
                                        + jArray.get(i));
                        if (bitmap != null) {
                            Message msg = new Message();
                            msg.what = 4;
                            msg.obj = names.get(i);
                            msg.getData().putParcelable("im", bitmap);
                            handler.sendMessage(msg);
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    Runnable getMim = new Runnable() {

        @Override
        public void run() {
            for (int i = 0; i < monImageUrls.length; i++) {
                if (monImageUrls[i] != null) {

                    Bitmap bitmap = ImageLoader
                            .loadImageFromUrlAsBitmap("http://images.example/resource/images/"
                                    + monImageUrls[i]);
                    // Handshake with message 6: this thread clears MST, publishes mbmp and Mdex,
                    // and posts 6; the handler shows the image and sets MST back to true. With two
                    // images, slot 1 waits in the loop until the handler has shown slot 0.
                    if (MST) {
                        MST = false;
                        mbmp = bitmap;
                        Mdex = i;
                        handler.sendEmptyMessage(6);

                    } else {
                        // Spins until the handler sets MST; MST is volatile, so the change made on
                        // the main thread becomes visible here.
                        while (true) {
                            if (MST) {
                                MST = false;
                                mbmp = bitmap;
                                Mdex = i;
                                handler.sendEmptyMessage(6);
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    Runnable getMims = new Runnable() {

        @Override
        public void run() {
            for (int i = monImageUrls.length - 1; i >= 0; i--) {
                if (monImageUrls[i] != null) {
                    Bitmap bitmap = ImageLoader
                            .loadImageFromUrlAsBitmap("http://images.example/resource/images/"
                                    + monImageUrls[i]);
                    if (MST) {
                        MST = false;
                        mbmp = bitmap;
                        // Counts slots from the other end; with five URLs, i = 4 goes to slot 0
                        // and i = 0 goes to slot 4.
                        Mdex = monImageUrls.length - 1 - i;
                        handler.sendEmptyMessage(6);

                    } else {
                        while (true) {
                            if (MST) {
                                MST = false;
                                mbmp = bitmap;
                                Mdex = monImageUrls.length - 1 - i;
                                handler.sendEmptyMessage(6);
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    Runnable getGim = new Runnable() {

        @Override
        public void run() {
            for (int i = 0; i < groupImageUrls.length; i++) {
                if (groupImageUrls[i] != null) {
                    Bitmap bitmap = ImageLoader
                            .loadImageFromUrlAsBitmap("http://images.example/resource/images/"
                                    + groupImageUrls[i]);
                    // The slot and its bitmap go with message 16, because this thread goes on
                    // to the next download before the handler places this one.
                    Message msg = new Message();
                    msg.what = 16;
                    // obj is boxed as an Integer, which case 16 casts back.
                    msg.obj = i;
                    msg.getData().putParcelable("im", bitmap);
                    handler.sendMessage(msg);
                }
            }
        }
    };

    Runnable getTim = new Runnable() {

        @Override
        public void run() {
            for (int i = TIM.length - 1; i >= 0; i--) {
                if (TIM[i] != null) {
                    Bitmap bitmap = ImageLoader
                            .loadImageFromUrlAsBitmap("http://images.example/resource/images/"
                                    + TIM[i]);
                    if (bitmap != null) {
                        tbmp = bitmap;
                    }
                    // Counts slots from the other end; with ten entries, i = 9 gives Tdex 0.
                    Tdex = TIM.length - 1 - i;
                    handler.sendEmptyMessage(26);

                }
            }
        }
    };

    private void addMon(int dex, String pirc) {
        // Only indexes 0 to 4 have a label; larger ones are ignored. The price gets the fullwidth
        // yen sign in front.
        if (dex < MPrices.length) {
            MPrices[dex].setText("\uffe5" + pirc);
        }
    }

    /**
     * Replaces only the image of an existing row, keeping its title and ids at the same position.
     * Indices outside the list are ignored, and so are pictures that arrive after release().
     */
    private void addIM(int index) {
        if (ListItem != null && index >= 0 && index < ListItem.size()) {
            HashMap<String, Object> map = ListItem.get(index);
            if (tbmp != null) {
                map.remove("im");
                map.put("im", tbmp);
                // Removing and inserting at the same index keeps the row's position, which matches
                // the key that getim sent.
                ListItem.remove(index);
                ListItem.add(index, map);
            }
            // Message 2 is queued, so the grid refreshes after the current message finishes, even
            // when the bitmap was null.
            handler.sendEmptyMessage(2);
        }
    }

    private void parseMonJson(String json, Context mcontext) {
        JSONObject result;
        try {
            result = new JSONObject(json);
            // 取出名称
            JSONArray jArray = result.names();
            result.toJSONArray(jArray);
            JSONArray buss = result.getJSONArray("businessCommodity");
            for (int i = 0; i < buss.length(); i++) {
                JSONObject shops = buss.getJSONObject(i);
                JSONArray sjArray = shops.names();
                shops.toJSONArray(sjArray);
                // The first five items fill the strip and later ones are skipped. addMon gets the
                // item index i while the arrays use Msum and Bsum; on the first reply all three
                // are equal, so item 2 fills slot 2 in each.
                if (Msum < 5) {
                    monImageUrls[Msum] = shops
                            .getString("commodityImgs");// 取出图片的连接
                    Msum++;
                    addMon(i, shops.getString("bargainPrice"));// 取出价格
                    PID[Bsum] = shops.getString("businessCommodityId");
                    businessIds[Bsum] = shops.getString("businessId");
                    Bsum++;
                }

            }
            // Starts the image thread only after the loop, so getMim sees every URL this reply
            // wrote into monImageUrls.
            new Thread(getMim).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseTopJson(String json, Context mcontext) {
        JSONObject result;
        try {
            result = new JSONObject(json);
            // 取出名称
            JSONArray jArray = result.names();
            result.toJSONArray(jArray);
            JSONArray buss = result.getJSONArray("businessCommodity");
            for (int i = 0; i < buss.length(); i++) {
                JSONObject shops = buss.getJSONObject(i);
                JSONArray sjArray = shops.names();
                shops.toJSONArray(sjArray);
                // Keys are each item's position in the whole grid, as strings. getim sends them
                // back to find the row.
                imageUrls.put(ListItem.size() + "",
                        shops.getString("commodityImgs"));
                // The title comes from the permission field, with a fixed default text when it is
                // missing; a missing businessId becomes an empty string.
                add(null, shops.optString("permission", "没有描述"),
                        shops.optString("businessId"),
                        shops.getString("businessCommodityId"));
                // Runs after each add, so the grid's height grows row by row and the ScrollView
                // goes back to its top every time.
                setListViewHeightBasedOnChildren(gd);
            }
            // The scroll listener compares this page's size with 10 to decide whether to page.
            psum = buss.length();
            isOK = true;
            // Runs on the main thread after the loop, so imageUrls already holds this page's keys
            // when getim starts.
            new Thread(getim).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseGroupJson(String json, Context mcontext) {
        JSONObject result;
        try {
            result = new JSONObject(json);
            // 取出名称
            JSONArray jArray = result.names();
            result.toJSONArray(jArray);
            JSONArray buss = result.getJSONArray("businessCommodity");
            for (int i = 0; i < buss.length(); i++) {
                JSONObject shops = buss.getJSONObject(i);
                JSONArray sjArray = shops.names();
                shops.toJSONArray(sjArray);
                // Keeps only the first six items; Gsum and GBsum rise together, so a slot's image,
                // product id and business id share one index.
                if (Gsum < 6) {
                    groupImageUrls[Gsum] = shops
                            .getString("commodityImgs");// 取出图片的连接
                    Gsum++;

                    GPID[GBsum] = shops.getString("businessCommodityId");
                    GBID[GBsum] = shops
                            .getString("businessId");
                    GBsum++;
                }

            }
            // Started once the loop ends, so getGim sees every URL this reply stored.
            new Thread(getGim).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setListViewHeightBasedOnChildren(GridView listView) {
        ListAdapter myAdapter = listView.getAdapter();
        if (myAdapter == null) {
            return;
        }
        // 这里的col为列数，这里是两列，如果是三列就是3，依次类推。。
        int col = 2;
        int totalHeight = 0;

        // Measures one item per row by stepping col items at a time; for example, 5 items measure
        // positions 0, 2 and 4, giving three rows.
        for (int i = 0; i < myAdapter.getCount(); i += col) {
            View listItem = myAdapter.getView(i, null, listView);

            // Passing 0 for both sizes is MeasureSpec UNSPECIFIED, so each item reports its
            // natural height.
            listItem.measure(0, 0);
            // 计算子项View 的宽高

            totalHeight += listItem.getMeasuredHeight();
            // 统计所有子项的总高度

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;

        // Assumes the grid's parent gives it margin-capable layout params; other types make this
        // cast throw ClassCastException.
        MarginLayoutParams mlp = (MarginLayoutParams) params;
        mlp.setMargins(10, 10, 10, 10);

        listView.setLayoutParams(params);

        SC.fullScroll(ScrollView.FOCUS_UP);
        // 滚动到顶部
    }
}
