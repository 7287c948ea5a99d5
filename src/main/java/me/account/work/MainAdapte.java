/*
 * Feeds a ListView from a list of row maps. The first key in form names a Bitmap that AQuery
 * places in the row's R.id.imageView1 view. Each later key names a String that is either text for
 * the TextView at the same index of to, or a "1"/"0" flag that hides or shows that TextView and
 * switches the row's R.id.back label between a view button and a no-record state. A click listener
 * class can open the Bill activity tagged as coming from main. remove and change edit the
 * constructor's list and notify the view.
 */
package me.account.work;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivio.act.Bill;
import com.norrivio.act.R;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

public class MainAdapte extends BaseAdapter {
    private ArrayList<HashMap<String,Object>> List;
    private LayoutInflater inflater;
    private Context context;
    private int item;
    private String[] Content;
    private int[] ID;
    private ViewHolder holder;
    private AQuery aq;
    /**
     * to.length keys are copied from form, so form must be at least as long as to; to may hold at
     * most six ids, the size of ViewHolder.tv.
     */
    public MainAdapte(Context ctx, ArrayList<HashMap<String,Object>> appList, int layout, String[] form, int[] to){
        this.List=appList;
        this.context=ctx;
        this.item=layout;
        ctx.getResources();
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
            holder.look=(TextView)convertView.findViewById(R.id.back);
            holder.im=(ImageView)convertView.findViewById(this.ID[0]);
            for(int i=1;i<ID.length;i++){
                holder.tv[i]=(TextView)convertView.findViewById(ID[i]);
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
            // The image goes to the view with id R.id.imageView1, found through a fresh AQuery on
            // this row, not to holder.im.
            aq=new AQuery(convertView);
            Bitmap bmp=(Bitmap)info.get(this.Content[0]);
            aq.id(R.id.imageView1).image(bmp);

            // Every text value must be non-null because equals is called on it. When several
            // columns hold a flag, the label ends in the state of the last one; e.g. columns
            // "1","0" leave it as no record.
            for(int j=1;j<ID.length;j++){
                if(con[j].equals("1")){
                    holder.tv[j].setVisibility(View.INVISIBLE);//不可见但是原来位置保留
                    holder.look.setText("查  看");
                    holder.look.setTextColor(Color.rgb(99,99,99));
                    holder.look.setBackgroundResource(R.drawable.main_look);
                }
                else if(con[j].equals("0")){
                    holder.tv[j].setVisibility(View.VISIBLE);
                    holder.look.setText("无记录");
                    holder.look.setTextColor(Color.WHITE);
                    holder.look.setBackgroundResource(R.drawable.main_norecord);
                }
                else
                    holder.tv[j].setText(con[j]);
            }
        }

        return convertView;
    }

    static class ViewHolder{
        public ImageView im;
        public TextView[] tv=new TextView[6];
        public TextView look;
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
            // holder is the field set by the latest getView, so this compares against the label of
            // the row bound last.
            int ic=holder.look.getId();
            if(vid==ic){
                Intent intent=new Intent(context,Bill.class);
                intent.putExtra("from","main");
                context.startActivity(intent);
            }
        }
    }
}
