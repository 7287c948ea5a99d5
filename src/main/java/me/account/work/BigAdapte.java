/*
 * Turns a list of row maps into views. The constructor keeps the data, the row layout and two
 * arrays that pair map keys with view ids. getView reuses convertView when one is passed, takes
 * the row's map by position, fills view ID[0] from key Content[0] and view ID[1] from key
 * Content[1], and returns the view.
 */
package me.account.work;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivio.act.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The category list: slot 0 is an ImageView that shows the marker when the row's "click" is "1",
 * slot 1 the category's name.
 */
public class BigAdapte extends BaseAdapter {
	private ArrayList<HashMap<String,Object>> List;
	private LayoutInflater inflater;
	private int item;
	private String[] Content;
	private int[] ID;

	public BigAdapte(Context ctx, ArrayList<HashMap<String,Object>> appList, int layout, String[] form, int[] to){
		List=appList;
		item=layout;
		inflater=LayoutInflater.from(ctx);
		Content=form;
		ID=to;
	}

	public int getCount() {
		return List.size();
	}

	public Object getItem(int position) {
		return List.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=inflater.inflate(item,parent,false);
		}
		HashMap<String,Object> info=List.get(position);
		ImageView im=(ImageView)convertView.findViewById(ID[0]);
		// Only the String "1" shows the marker. Any other value, null included, sets resource 0,
		// which leaves the ImageView with no drawable, so a reused row does not keep a marker from
		// before.
		im.setImageResource("1".equals(info.get(Content[0]))?R.drawable.sung:0);
		((TextView)convertView.findViewById(ID[1])).setText((String)info.get(Content[1]));
		return convertView;
	}
}
