/*
 * Feeds a ListView from a list of row maps where every column is text: the value under each key of
 * form is shown in the TextView whose id sits at the same index of to. getView reuses a recycled
 * row through the ViewHolder kept in its tag. It then marks the first column as selected or not
 * from the map's "click" value. remove and change edit the list handed to the constructor and
 * notify the view.
 */
package me.account.work;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Edu_BGAdapte extends BaseAdapter{
    private ArrayList<HashMap<String,Object>> List;
    private LayoutInflater inflater;
    private Context context;
    private int item;
    private String[] Content;
    private int[] ID;
    private ViewHolder holder;
    /**
     * Copies to.length keys from form, so form must be at least as long as to; to may hold at most
     * six ids, the size of ViewHolder.tv.
     */
    public Edu_BGAdapte(Context ctx, ArrayList<HashMap<String,Object>> appList, int layout, String[] form, int[] to){
        this.List=appList;
        this.context=ctx;
        this.item=layout;
        this.inflater=LayoutInflater.from(this.context);
        this.Content=new String[form.length];
        this.ID=new int[to.length];
        System.arraycopy(to,0,this.ID,0,to.length);
        System.arraycopy(form,0,this.Content,0,to.length);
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
            String[] con=new String[this.Content.length];

            for(int k=0;k<this.Content.length;k++){
                con[k]=(String)info.get(this.Content[k]);
            }
            // Only the slots up to to.length are filled, so keys in form beyond that count are
            // read but never shown.
            for(int j=0;j<this.ID.length;j++){
                holder.tv[j].setText(con[j]);
            }
            // Every row map must carry a String under "click". "1" gives the first column a
            // highlight background with white text; any other value gives a white background with
            // gray text. Both branches set both colors, so a recycled row never keeps another
            // row's highlight.
            if(info.get("click").equals("1")){
                holder.tv[0].setBackgroundColor(Color.rgb(0xFF,0x73,0xB9));
                holder.tv[0].setTextColor(Color.WHITE);
            }
            else{
                holder.tv[0].setBackgroundColor(Color.WHITE);
                holder.tv[0].setTextColor(Color.GRAY);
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
