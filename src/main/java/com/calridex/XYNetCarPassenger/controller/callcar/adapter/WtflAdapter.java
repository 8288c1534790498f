/*
 * Displays image rows from PositionInfo.ResponseBean entries in a RecyclerView, loading each image
 * with Picasso and highlighting one selected row with a background color. The list is held by
 * reference from changeData. selectedPosition starts at the value -5, and while it holds that
 * value the first row is highlighted by default. Tapping a row notifies the listener and records
 * it as the selection. setSelectedPosition changes the selection from outside and redraws all
 * rows.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.callcar.model.PositionInfo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WtflAdapter  extends RecyclerView.Adapter<WtflAdapter.WtflHolder>{
    private Context mContext;
    private List<PositionInfo.ResponseBean> list;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The value -5 means no selection has been made yet and makes row 0 the highlighted row. Any
     * other value that matches no position highlights no row at all.
     */
    private int selectedPosition = -5;// 选中的位置


    public WtflAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 刷新数据
     * @param list
     */
    public void changeData(List<PositionInfo.ResponseBean> list){
        this.list=list;
        notifyDataSetChanged();
    }

    /**
     * 清除数据
     */
    public void clear() {
        if (list != null) {
            list.clear();
            notifyDataSetChanged();
        }
    }


    @Override
    public WtflHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.wtfl_item,parent,false);
        WtflHolder wtflHolder=new WtflHolder(view);
        return wtflHolder;
    }

    @Override
    public void onBindViewHolder(WtflHolder holder, final int position) {
        final PositionInfo.ResponseBean bean=list.get(position);
        if(bean==null){
            return;
        }

        if(bean.getImg()!=null){
            // The image value is cast to String for Picasso, which shows a placeholder while
            // loading and a default icon on failure. A null image loads nothing, so the view keeps
            // whatever the recycled row showed.
            Picasso.with(mContext).load((String) bean.getImg()).placeholder(R.drawable.__picker_ic_photo_black_48dp).error(R.drawable.driver_default_icon).into(holder.image);
        }

        if(mOnItemClickListener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onClick(position,bean);
                    // The tap only stores the position. Backgrounds are repainted when rows are
                    // next bound, for example after setSelectedPosition or changeData.
                    selectedPosition=position;
                }
            });
        }


        // Every bind sets the background in one of three branches, so a recycled row never keeps
        // an old highlight. For example, with selectedPosition at -5, row 0 gets the journey color
        // and rows 1 and up get white. After a tap on row 3 and a rebind, only row 3 is colored.
        if(selectedPosition==position){
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.journey_background_color));
        }else if((position==0)&&(selectedPosition==-5)){
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.journey_background_color));
        } else{
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
    }


    public void setSelectedPosition(int position) {
        // A full refresh rebinds every row, so the old and the new highlight are both repainted.
        selectedPosition = position;
        notifyDataSetChanged();
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    //自定义接口
    public interface OnItemClickListener{
        void onClick(int position, PositionInfo.ResponseBean bean);
    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }

    static class WtflHolder extends RecyclerView.ViewHolder{
        ImageView  image;
        public WtflHolder(View view) {
            super(view);
            image=(ImageView)view.findViewById(R.id.image);
        }

    }



}
