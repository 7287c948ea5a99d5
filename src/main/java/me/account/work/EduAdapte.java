/*
 * Feeds a ListView from a list of row maps, one map per row. The first key in form names a Bitmap
 * drawn as the background of the ImageView whose id is first in to, and each later key names a
 * String put into the TextView at the same index. getView inflates a row only when none is
 * recycled, keeps the row's views in a ViewHolder stored as its tag, then fills them from the map
 * at that position. remove and change edit the list handed to the constructor and call
 * notifyDataSetChanged so the list redraws.
 */
package me.account.work;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class EduAdapte extends BaseAdapter{
    private ArrayList<HashMap<String,Object>> List;
    private LayoutInflater inflater;
    private Context context;
    private int item;
    private String[] Content;
    private int[] ID;
    private ViewHolder holder;
    private LinearLayout.LayoutParams LPS;
    /**
     * form and to are parallel: Content[i] is the map key whose value goes to the view with ID[i].
     * to.length keys are copied from form, so form must be at least as long as to, and to may hold
     * at most six ids, the size of ViewHolder.tv.
     */
    public EduAdapte(Context ctx, ArrayList<HashMap<String,Object>> appList, int layout, String[] form, int[] to){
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
    /**
     * Replaces the map at position without shifting the others, so e.g. change(2, m) on five rows
     * still leaves five rows, with m third.
     */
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
            holder.im=(ImageView)convertView.findViewById(this.ID[0]);
            for(int i=1;i<this.ID.length;i++){
                holder.tv[i]=(TextView)convertView.findViewById(this.ID[i]);
            }
            convertView.setTag(holder);
        }
        else{
            holder=(ViewHolder)convertView.getTag();
        }
        HashMap<String,Object> info=this.List.get(position);
        if(info!=null){
            String[] con=new String[this.ID.length];

            for(int k=1;k<this.ID.length;k++){
                con[k]=(String)info.get(this.Content[k]);
            }
            Bitmap bmp=(Bitmap)info.get(this.Content[0]);
            // With no bitmap the row is cleared, so a reused row shows no other item's picture.
            if(bmp!=null){
                BitmapDrawable bd = new BitmapDrawable(bmp);
                holder.im.setBackgroundDrawable(bd);}
            else holder.im.setBackgroundDrawable(null);
            for(int j=1;j<this.ID.length;j++){
                 if(holder.tv[j]!=null){
                     holder.tv[j].setText(con[j]);}
            }
            // Uses the fifth text slot, so to needs at least five ids; setFlags replaces the
            // paint's whole flag set, and it runs on every bind, so that column is struck through
            // in every row.
            holder.tv[4].getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        return convertView;
    }

    static class ViewHolder{
        public ImageView im;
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
