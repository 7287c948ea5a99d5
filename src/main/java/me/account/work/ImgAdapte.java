/*
 * Feeds a ListView from a list of row maps, one per row. The first key in form names a Bitmap set
 * as the image of the ImageView whose id leads to, and each later key names a String shown in the
 * TextView at the same index. getView reuses a recycled row through the ViewHolder stored in its
 * tag before binding. remove and change edit the constructor's list and notify the view.
 */
package me.account.work;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ImgAdapte extends BaseAdapter{
    private ArrayList<HashMap<String,Object>> List;
    private LayoutInflater inflater;
    private Context context;
    private int item;
    private String[] Content;
    private int[] ID;
    private ViewHolder holder;
    /**
     * form must be at least as long as to, since to.length keys are copied from it; to may hold up
     * to ten ids, the size of ViewHolder.tv.
     */
    public ImgAdapte(Context ctx, ArrayList<HashMap<String,Object>> appList, int layout, String[] form, int[] to){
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
     * change swaps the map at position without shifting the others, while remove moves later rows
     * up by one; both show through notifyDataSetChanged.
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

            // Index 0 is skipped here because that column carries the Bitmap, not text.
            for(int k=1;k<this.ID.length;k++){
                con[k]=(String)info.get(this.Content[k]);
            }
            Bitmap bmp=(Bitmap)info.get(this.Content[0]);
            // Runs on every bind, so a recycled row shows the bitmap of its current map.
            holder.im.setImageBitmap(bmp);
            for(int j=1;j<this.ID.length;j++){
                holder.tv[j].setText(con[j]);
            }
        }

        return convertView;
    }

    static class ViewHolder{
        public ImageView im;
        public TextView[] tv=new TextView[10];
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
