/*
 * Binds a list of string-keyed maps to rows inflated from one layout, pairing the key at each
 * index of form with the TextView id at the same index of to and showing each value as a String.
 * Row views keep their looked-up TextViews in a holder tag that recycled views reuse. remove and
 * change edit the caller's list directly and then refresh the attached view.
 */
package me.account.work;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class TxtAdapte extends BaseAdapter {
	private ArrayList<HashMap<String,Object>> List;
	private String[] Content;
	private int[] viewIds ;
	private LayoutInflater inflater;
	private Context context;
	private int item;
	private ViewHolder holder;

	/**
	 * Copies to.length entries from each array, so form needs at least as many entries as to;
	 * extra keys in a longer form stay unused.
	 */
	public TxtAdapte(Context c,ArrayList<HashMap<String,Object>> appList,int aa,String[] form,int[] to){
		List= appList;
		context=c;
		item=aa;
		inflater=LayoutInflater.from(context);
		Content=new String[form.length];
		viewIds= new int[to.length];
		System.arraycopy(to, 0, viewIds, 0, to.length);
		System.arraycopy(form, 0, Content, 0, to.length);	
	}

	public int getCount(){
		return List.size();
	}

	public Object getItem(int position){
		return List.get(position);
	}

	public long getItemId(int position){
		return position;
	}
	public void remove(int position){
		List.remove(position);
		this.notifyDataSetChanged();
	}
	public void change(int position,HashMap<String,Object> map){
		List.remove(position);
		List.add(position, map);
		this.notifyDataSetChanged();
	}
	/**
	 * The holder has six text slots filled from index 0, so to may list at most six ids.
	 */
	public View getView(int position, View convertView, ViewGroup parent){
		if (convertView == null) {
			convertView = inflater.inflate(item,parent,false);
			holder = new ViewHolder();
			for(int m=0;m<viewIds.length;m++){
				holder.tv[m]=convertView.findViewById(viewIds[m]);	
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// A null map returns the view unchanged, so a recycled view keeps showing its previous
		// row.
		HashMap<String, Object> info=List.get(position);
		if(info!=null){
			String[] con = new String[viewIds.length];
			for(int n=0;n<viewIds.length;n++){
				// Each value must be a String or null; a null value shows as empty text.
				con[n]=(String)info.get(Content[n]);
			}
			for(int mm=0;mm<viewIds.length;mm++){
				holder.tv[mm].setText(con[mm]);
			}
			return convertView;
		}
		return convertView;
	}

	static class ViewHolder{
		TextView[] tv=new TextView[6];
	}

	private class AdapteListener implements View.OnClickListener{
		private int position;
		AdapteListener(int pos){
			position=pos;
		}
		public void onClick(View v){
			int vid=v.getId();
			HashMap item = (HashMap) getItem(position);
			
			int now =holder.tv[2].getId();
			
		}

	}
}
