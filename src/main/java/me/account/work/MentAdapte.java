/*
 * Feeds a ListView from a list of row maps where every column is text: the String under each key
 * of form goes to the TextView whose id is at the same index of to. getView reuses recycled rows
 * through the ViewHolder kept in their tag. It shrinks any TextView whose value is empty to a 3 by
 * 3 pixel box, so blank columns take almost no space. remove and change edit the constructor's
 * list and notify the view.
 */
package me.account.work;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MentAdapte extends BaseAdapter{
    private ArrayList<HashMap<String,Object>> List;
    private LayoutInflater inflater;
    private Context context;
    private int item;
    private String[] Content;
    private int[] ID;
    private ViewHolder holder;
    /**
     * Unlike the ids, all of form is copied here, and getView walks form's length over views found
     * from to, so form must not be longer than to; to may hold at most six ids.
     */
    public MentAdapte(Context ctx, ArrayList<HashMap<String,Object>> appList, int layout, String[] form, int[] to){
        this.List=appList;
        this.context=ctx;
        this.item=layout;
        this.inflater=LayoutInflater.from(this.context);
        this.Content=new String[form.length];
        this.ID=new int[to.length];
        System.arraycopy(to,0,this.ID,0,to.length);
        System.arraycopy(form,0,this.Content,0,form.length);
    }
    @Override
    public int getCount() {
        return this.List.size();
    }

    @Override
    public Object getItem(int position) {
        return this.List.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public void remove(int position){
        this.List.remove(position);
        this.notifyDataSetChanged();
    }
    public void change(int position,HashMap<String,Object> map){
        this.List.remove(position);
        this.List.add(position,map);
        this.notifyDataSetChanged();
    }
    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=inflater.inflate(this.item,parent,false);
            holder=new ViewHolder();
            for(int i=0;i<this.ID.length;i++){
                holder.tv[i]=(TextView)convertView.findViewById(this.ID[i]);
            }
            convertView.setTag(holder);
        }
        else{
            holder=(ViewHolder)convertView.getTag();
        }
        HashMap<String,Object> info=this.List.get(position);
        if(info!=null){
            String[] con=new String[Content.length];

            for(int k=0;k<Content.length;k++){
                con[k]=(String)info.get(this.Content[k]);
            }
            // Each value must be non-null since isEmpty is called on it. Fresh LinearLayout params
            // are set on every bind, so a recycled row that was shrunk grows back to full width
            // and wrapped height when its new value has text.
            for(int j=0;j<Content.length;j++){
                holder.tv[j].setText(con[j]);
                if(con[j].isEmpty()){
                    holder.tv[j].setLayoutParams(new LinearLayout.LayoutParams(3,3));
                }
                else
                    holder.tv[j].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        return convertView;
    }

    static class ViewHolder{
        public TextView[] tv=new TextView[6];
    }
    //此处按钮监听器
    private class AdapteListener implements View.OnClickListener{
        private int position;
        AdapteListener(int pos){
            this.position=pos;
        }
        @Override
        public void onClick(View v) {
            int vid=v.getId();
            HashMap<String,Object> item=(HashMap<String,Object>)getItem(this.position);
            int ic=holder.tv[2].getId();
        }
    }
}
