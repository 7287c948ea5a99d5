/*
 * Shows a paged list of comments for the item whose id arrives in the "bussid" intent extra, and
 * lets the user post a new comment. Worker threads call Posts for a page or a post and pass the
 * reply string to the handler. The handler parses it on the main thread and adds rows to ListItem,
 * which backs the adapter. Scrolling to the bottom asks for the next page only when the last page
 * held exactly 10 rows and isOK is set. isOK is cleared while that request is pending.
 */
package com.norrivio.act;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import me.account.work.ImgAdapte;
import me.account.work.Posts;
import me.account.work.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends Activity
{
	/**
	 * Rows backing the adapter, each a map with keys im, name, time and text. Rows are added only
	 * by code that the handler runs on the main thread.
	 */
	private ArrayList<HashMap<String, Object>>ListItem= new ArrayList<HashMap<String, Object>>();
	/**
	 * Holds the row last tapped in the list.
	 */
	private HashMap<String, Object>maps= new HashMap<String, Object>();
	private InputMethodManager inputMethodManager;
	private RelativeLayout back;
	private TextView Send;
	private EditText edit;
	/**
	 * Stays 0 until add creates the adapter, then stays 1.
	 */
	private int adapterState=0;
	private Posts posts;
	private ListView listview;
	private ImgAdapte adapte;
	/**
	 * content is captured on the main thread when Send is clicked, and the comment thread reads it
	 * from this field.
	 */
	private String phone,bsid,pass,content;
	/**
	 * page is the 1-based page number sent to getComments; psum is the number of rows on the last
	 * page parsed.
	 */
	private int page=1,psum=0;
	/**
	 * True only when a page has been parsed and no next-page request is pending, so one scroll
	 * cannot start two loads.
	 */
	private boolean isOK=false;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		setContentView(R.layout.edu_comment);
		one();
		two();
		// Page 1 loads on a worker thread, and its reply comes back through the handler as message
		// 1 or 20.
		new Thread(getData).start();
	}

	private void one()
	{
		posts=new Posts();
		back=(RelativeLayout) findViewById(R.id.bk);
		Send=(TextView) findViewById(R.id.textView1);
		edit=(EditText) findViewById(R.id.editText1);
		listview=(ListView)findViewById(R.id.listView1);
		phone=Tool.getName();
		pass=Tool.getPass();
		// The id whose comments are fetched and under which new comments are posted.
		bsid=getIntent().getStringExtra("bussid");
	}

	private void two()
	{
		back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		Send.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				content=edit.getText().toString();
				// An empty string only shows a toast and starts no thread.
				if(!content.isEmpty())
				{
					new Thread(comment).start();
				}else{Toast.makeText(Comment.this, "请输入内容", Toast.LENGTH_SHORT).show();}
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount)
			{}
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (view.getLastVisiblePosition() == (view.getCount() - 1) && isOK) {
						// For example, if page 1 returned 10 rows, page becomes 2 and is fetched;
						// if it returned 7, the user is told there are no more. Any other count
						// does nothing.
						if (psum == 10) {
							Toast.makeText(Comment.this, "正在加载..", Toast.LENGTH_SHORT).show();
							isOK = false;
							page++;
							new Thread(getData).start();
						} else if (psum < 10) {
							Toast.makeText(Comment.this, "没有了哦", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				}
			}
		});
	}
	/**
	 * Appends one row and sets the item click listener again. The first call creates the adapter
	 * over ListItem; later calls only post a refresh.
	 */
	private void add(Bitmap bmp,String phone,String note,String coordinates)
	{
		for(int i=0;i<1;i++)
		{
			HashMap<String, Object>map=new HashMap<String, Object>();
			map.put("im",bmp);
			map.put("name",phone);
			map.put("time",coordinates);
			map.put("text",note);
			ListItem.add(map);
		}
		if(adapterState==0)
		{
			adapterState=1;
			// Keys and view ids pair up by position: im to imageView1, name to TextView01, time to
			// out, text to get.
			adapte=new ImgAdapte(this, ListItem,R.layout.list_comment,new String[]{"im","name","time","text"}, new int[]{R.id.imageView1,R.id.TextView01,R.id.out,R.id.get});
			listview.setAdapter(adapte);
		}
		else
		{
			handler.sendEmptyMessage(2);
		}
		listview.setOnItemClickListener(new ItemClickListener());
	}
	class ItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?>parent,View view,int position,long id)
		{
			maps=ListItem.get(position);
		}
	}
	/**
	 * Every view and list update runs here on the main thread. Message codes: 1 is a comment page,
	 * 12 is a post reply, 40 is a failed post, 20 a failed page, and 2 refreshes the adapter.
	 */
	private Handler handler=new Handler()
	{
		public void handleMessage(final android.os.Message msg)
		{
			switch(msg.what){
			case 1:
				getCM(msg.obj.toString(), Comment.this);
				break;
			case 12:
				handleCommentResult(msg.obj.toString(), Comment.this);
				break;
			case 40:
				Toast.makeText(Comment.this,"获取数据失败",Toast.LENGTH_SHORT).show();
				break;
			case 20:
				Toast.makeText(Comment.this,"获取数据失败",Toast.LENGTH_SHORT).show();
				// A next page that failed can be asked for again.
				if(page>1){page--;isOK=true;}
				break;
			case 2:
				adapte.notifyDataSetChanged();
				break;
			}
		}
	};
	Runnable getData=new Runnable()
	{
		public void run()
		{
			// page is read when the thread runs, after the scroll listener has already raised it.
			String xml=posts.getComments(page+"", bsid);
			if(xml!=null)
			{
				Message msg=new Message();
				msg.what=1;
				msg.obj=xml;
				handler.sendMessage(msg);
			}else{
				handler.sendEmptyMessage(20);
			}
		}
	};
	Runnable comment=new Runnable()
	{
		public void run()
		{
			// Posts with the stored phone and password. A reply goes to message 12, and null goes
			// to message 40.
			String xml=posts.Comment(phone, pass, content, bsid);
			if(xml!=null)
			{
				Message msg=new Message();
				msg.obj=xml;
				msg.what=12;
				handler.sendMessage(msg);
			}else{handler.sendEmptyMessage(40);}
		}
	};
	/**
	 * The outcome is chosen by the reply's first key: success, error or passwd. Any other first
	 * key has its first value shown as a toast. Malformed JSON is only printed.
	 */
	private void handleCommentResult(String result,Context con) {
		try {

			JSONObject obj = new JSONObject(result);
			JSONArray names = obj.names();
			JSONArray js = obj.toJSONArray(names);
			if (names.get(0).equals("success")) {
				Toast.makeText(con, "亲，你的趣评已发表", Toast.LENGTH_SHORT).show();
				inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				if(adapte==null)
				{
				// The name is masked as characters 0–2, "...", then characters 7–9. For example,
				// "12345678901" becomes "123...890", so phone needs at least 10 characters.
				add(null,phone.substring(0,3)+"..."+phone.substring(7,10),edit.getText().toString(),Tool.getTimeDet());
				}else
				{
					// Once the adapter exists, the new comment goes to index 0 so it shows at the
					// top, with no im entry.
					HashMap<String,Object>map=new HashMap<String,Object>();
					map.put("name",phone.substring(0,3)+"..."+phone.substring(7,10));
					map.put("time",Tool.getTimeDet());
					map.put("text",edit.getText().toString());
					ListItem.add(0, map);
					handler.sendEmptyMessage(2);
				}
				// Cleared only after the new row has read the input text.
				edit.setText("");
			} else if (names.get(0).equals("error")) {
				Toast.makeText(con, "发表失败", Toast.LENGTH_SHORT).show();
			} else if (names.get(0).equals("passwd")) {
				Toast.makeText(con, "您暂未登录", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(con, js.getString(0), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends each entry of userComments as a row, then sets psum and isOK. If the key is missing
	 * or the JSON is malformed, the exception is printed and isOK stays unchanged.
	 */
	private void getCM(String result,Context con) {
		try {

			JSONObject obj = new JSONObject(result);
			JSONArray names = obj.names();
			obj.toJSONArray(names);
			
				JSONArray buss=obj.getJSONArray("userComments");
				for(int i=0;i<buss.length();i++)
				{
					JSONObject shops=buss.getJSONObject(i);
					JSONArray snames=shops.names();
					shops.toJSONArray(snames);
					String ph=shops.optString("phoneNum");
					// Only 11-character numbers are masked; any other length is shown as received.
					if(ph.length()==11)
					{
						ph=ph.substring(0,3)+"..."+ph.substring(7,10);
					}
					add(null, ph, shops.optString("content"), shops.optString("date"));
				}
				// The scroll listener compares this count with 10 to decide whether another page
				// may exist.
				psum=buss.length();
				isOK=true;
				// Also shown when a later page comes back empty.
				if(psum==0)
				{
					Toast.makeText(con, "暂无评论", Toast.LENGTH_SHORT).show();
				}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
