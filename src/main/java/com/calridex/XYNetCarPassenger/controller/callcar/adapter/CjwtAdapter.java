/*
 * Lists question entries from a PositionInfo response in a RecyclerView, showing each entry's
 * getFaq() text and passing taps, with the entry, to a listener. changeData swaps in a new list by
 * reference and clear empties that same list object, so the caller's list changes too.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.callcar.model.PositionInfo;

import java.util.List;

public class CjwtAdapter extends RecyclerView.Adapter<CjwtAdapter.CjwtHolder> {

    private Context mContext;
    private List<PositionInfo.ResponseBean.ListBean> list;
    public CjwtAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the given list itself, not a copy. Passing null makes getItemCount return 0.
     */
    public void changeData(List<PositionInfo.ResponseBean.ListBean> data) {
        this.list = data;
        notifyDataSetChanged();
    }
    /**
     * Does nothing when no list has been set yet.
     */
    public void clear(){
        if(list != null) {
            list.clear();
            notifyDataSetChanged();
        }
    }
    @NonNull
    @Override
    public CjwtHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cjwt_item, parent, false);
        return new CjwtHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CjwtHolder holder, int position) {

            // list is non-null here because onBindViewHolder only runs for positions below
            // getItemCount, which is 0 while list is null.
            PositionInfo.ResponseBean.ListBean listBean = list.get(position);
            if (listBean == null) {
                return;
            }

            holder.title.setText(listBean.getFaq());

            // The callback receives the position and entry captured when the row was bound. A
            // listener set later only reaches rows bound after that.
            if(mOnItemClickListener != null){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            mOnItemClickListener.onClick(position,listBean);
                    }
                });
            }
    }

    private  OnItemClickListener mOnItemClickListener;
    public interface OnItemClickListener{
        void onClick(int position, PositionInfo.ResponseBean.ListBean data);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class CjwtHolder extends RecyclerView.ViewHolder {
        TextView title;

        public CjwtHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

}
