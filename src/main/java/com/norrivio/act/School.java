/*
 * Shows a searchable list of school names taken from a hard-coded jagged array, and saves the
 * tapped name before opening Ezc. onCreate builds the views and the array, attaches listeners,
 * then calls addSH with an empty word so every name is listed. Each text change clears ListItem
 * and refills it through addSH and add. The first add creates the adapter over ListItem, and later
 * adds post message 2 to the handler to refresh it. A tap writes the chosen name to "school.ac"
 * through DFILE and starts Ezc.
 */
package com.norrivio.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import me.account.work.DFILE;
import me.account.work.Posts;
import me.account.work.TxtAdapte;

public class School extends Activity{
	private ListView listview;
	private EditText edit;
	private TextView sure;
	private RelativeLayout back;
	private TxtAdapte adapte;
	private ArrayList<HashMap<String, Object>> ListItem = new ArrayList<HashMap<String,Object>>();//用HashMap<String,Object>类型来存储数据
	private HashMap<String, Object> maps= new HashMap<String,Object>();
	/**
	 * Is 0 until the first add builds the adapter and sets it to 1, so ListItem gets one adapter
	 * for the activity's life.
	 */
	private int adapterReady = 0;
	private String[] City;
	private String[][] universities;
	private Posts posts;
	private DFILE file;
	private String school="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so this call has to stay ahead
		// of the layout.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	
		this.setContentView(R.layout.school);
		// initViews fills universities, which addSH reads, so it must run before the initial fill.
		// That fill creates adapte, which onTextChanged relies on.
		initViews();
		initListeners();
		addSH("");
	}
	
	private void initViews(){
		file = new DFILE();
		posts = new Posts();
		back = (RelativeLayout)findViewById(R.id.bk);
		listview = (ListView) findViewById(R.id.listView1);
		edit = (EditText)findViewById(R.id.editText1);
		sure = (TextView) findViewById(R.id.textView1);
		
		
		// Eighteen groups. Some names appear in more than one group, for example 西南政法大学 in groups
		// 0 and 3, so the list shows them once per group.
		universities=new String[18][];
	    universities[0] = new String[]{"川外重庆南方翻译学院","西南政法大学","海联学院","重庆工业职业技术学院","三峡联大"};
	    universities[1] = new String[]{"重庆工商大学","重庆理工大学","航天职业技术学院","重庆化工职业学院"};
	    universities[2] = new String[]{"重庆邮电大学","重庆交通大学","重庆工商大学","重庆艺术工程职业学院","重庆建筑工程职业学院"};
	    universities[3] = new String[]{"重庆大学","重庆师范大学","第三军区大学","重庆医科大学","重庆科技学院","四川美术学院","重庆电子工程职业技术学院","四川外语学院","西南政法大学","重庆工商大学融智学院","后勤工程学院","重庆医疗高等专科学院","重庆房地产学院","重庆城市管理学院","重庆商务职业学院"};
	    universities[4] = new String[]{"西南大学","重庆青年职业技术学院","重庆化工职业学院"};
	    universities[5] = new String[]{"重庆医科大学","航天职业技术学院","重庆第二师范大学","庆化工职业大学","重庆化工职业大学","重庆公共管理学院","重庆交通大学"};
	    universities[6] = new String[]{"三峡联合职业大学","重庆电视广播大学"};
	    universities[7] = new String[]{"重庆理工大学","重庆工程学院"};
	    universities[8] = new String[]{"重庆电讯职业学院","重庆工程职业技术学院","重庆工商大学继续教育学院","重庆能源职业学院","重庆公共运输职业学院","重庆交通职业学院"};
	    universities[9] = new String[]{"长江师范学院","重庆工贸职业技术学院"};
	    universities[10] = new String[]{"重庆工商职业学院","重庆师范大学涉外商贸学院","西南大学育才学院","重庆工商大学涉外商贸学院","重庆邮电大学移通学院","重庆民生职业技术学院"};
	    universities[11] = new String[]{"重庆三峡学院","重庆三峡医药高等专科学校","重庆三峡学院医学院","重庆幼儿师范高等专科学院","重庆信息职业技术学院","重庆安全技术职业学院"};
	    universities[12] = new String[]{"重庆广播电视大学分校","重庆资源与环境保护职业学院","重庆化工职业学院分院"};
	    universities[13] = new String[]{"重庆文理学院","重庆大学城市科学院","重庆信息工程学院","重庆水利电力职业技术学院","重庆城市职业学院","重庆电信职业学院","重庆财经职业学院","重庆科创学院"};
	    universities[14] = new String[]{"重庆传媒职业学院"};
	    universities[15] = new String[]{"川外重庆南方翻译学院"};
	    universities[16] = new String[]{"西南大学"};
	    universities[17] = new String[]{"重庆经贸职业学院","重庆旅游职业学院"};
	    
	    sure.setVisibility(View.INVISIBLE);
	}
	
	private void initListeners(){
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the whole field rather than the changed range, so each edit rebuilds the
				// list from scratch against the full word.
				String wd = edit.getText().toString();
				ListItem.clear();
				addSH(wd);
				// A word that matches nothing adds no row, so no refresh would be queued.
				adapte.notifyDataSetChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	
	private void add(String name){
		// Runs once, so each call adds exactly one row keyed "name".
		for(int i=0;i<1;i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", name);
			
			ListItem.add(map);
		}
		if(this.adapterReady==0){
			adapterReady=1;
			adapte = new TxtAdapte(this,ListItem,R.layout.list_school,
					new String[]{"name"},
					new int[]{R.id.textView1
								});
			listview.setAdapter(adapte);
		}
		else{
			handler.sendEmptyMessage(2);
		}
		// Runs on every add, so the item click handler is set again each time with a new instance.
		listview.setOnItemClickListener(new ItemClickListener());
	}
	
	// Lists every school when the word is empty, otherwise only those containing it
	private void addSH(String word){
		for(int i=0;i<universities.length;i++){
			for(int j=0;j<universities[i].length;j++){
				
				if(word.isEmpty()){
					add(universities[i][j]);
				}
				else if(universities[i][j].indexOf(word)>=0){
					add(universities[i][j]);
				}
			}
		}
	}
	
	public void release(){
		super.onDestroy();
	}

	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case 2:
					adapte.notifyDataSetChanged();
					break;
				case 3:
					Toast.makeText(School.this,msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
					
			}
		}
	};
	
	Runnable fetchRunnable=new Runnable(){
		@Override
		public void run(){
			// The fixed arguments frame the current school value. The result is handed to the
			// handler as code 3 so the toast is shown on the handler's thread.
			String xml = posts.persons("13000000000", "PASSWORD", "\u3000\u3000", school, "\u3000\u3000", "2015-08");
			Message msg = new Message();
			msg.obj = xml;
			msg.what = 3;
			handler.sendMessage(msg);
		}
	};
	
	class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			// position indexes ListItem, which holds the currently filtered rows, so the name
			// matches what was tapped.
			maps=ListItem.get(position);
			// MK runs before write, ahead of saving the name to "school.ac".
			file.MK();
			file.write("school.ac", maps.get("name")+"");
			Intent intent=new Intent(School.this, Ezc.class);
			startActivity(intent);
			school = maps.get("name")+"";
			
		}
	}
}
