/*
 * Feeds a ListView from a list of row maps, and draws the third text column struck through. The
 * first key in form names a Bitmap set as the background of the ImageView whose id leads to, and
 * each later key names a String for the TextView at the same index. getView reuses recycled rows
 * through the ViewHolder in their tag; remove and change edit the constructor's list and notify
 * the view. A Handler turns messages 11 and 40 into short toasts.
 */
package me.account.work;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreAdapte extends BaseAdapter{
    private ArrayList<HashMap<String,Object>> List;
    private LayoutInflater inflater;
    private Context context;
    private int item;
    private String[] Content;
    private int[] ID;
    private String phone,pass,code;
    private ViewHolder holder;
    private Posts posts;
    /**
     * Stores Tool.getName and Tool.getPass in phone and pass once, at construction, and creates a
     * Posts object. form must be at least as long as to, and to may hold at most eight ids.
     */
    public MoreAdapte(Context ctx, ArrayList<HashMap<String,Object>> appList, int layout, String[] form, int[] to){
        this.List=appList;
        this.posts=new Posts();
        this.phone=Tool.getName();
        this.pass=Tool.getPass();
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

            // Index 0 is skipped because that column holds the Bitmap rather than text.
            for(int k=1;k<this.ID.length;k++){
                con[k]=(String)info.get(this.Content[k]);
            }
            Bitmap bmp=(Bitmap)info.get(this.Content[0]);
            BitmapDrawable bd=new BitmapDrawable(bmp);
            holder.im.setBackground(bd);
            for(int j=1;j<this.ID.length;j++){
                holder.tv[j].setText(con[j]);
            }
            // Needs at least four ids in to; setFlags replaces the whole paint flag set and runs
            // on every bind.
            holder.tv[3].getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        return convertView;
    }

    static class ViewHolder{
        public ImageView im;
        public TextView[] tv=new TextView[8];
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
            int ic=holder.tv[1].getId();
        }
    }
    /**
     * Created without a Looper argument, so it handles messages on the looper of the thread that
     * builds the adapter. what 11 toasts msg.obj as text, so obj must be non-null; what 40 toasts
     * a fixed message; any other code is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    String xml = msg.obj.toString();
                    Toast.makeText(context,xml,Toast.LENGTH_SHORT).show();
                   break;
                case 40:
                    Toast.makeText(context,"该商家不存在",Toast.LENGTH_SHORT).show();
            }
        }
    };
}
