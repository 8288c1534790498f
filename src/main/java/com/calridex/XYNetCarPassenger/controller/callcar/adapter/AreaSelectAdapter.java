/*
 * Shows a list of area entries in a RecyclerView, one text row per entry, and reports taps to a
 * listener. addDatas replaces the whole list and refreshes every row, and onBindViewHolder picks
 * each row's label and wires its tap. setOnItemClickListener has to run before rows are bound for
 * their taps to be reported.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.callcar.model.CityBean;

import java.util.ArrayList;
import java.util.List;

public class AreaSelectAdapter extends RecyclerView.Adapter<AreaSelectAdapter.Holder> {
    /**
     * Starts empty and is never reassigned, so getItemCount returns 0 until addDatas runs.
     * addDatas copies items into this list and does not keep the caller's list.
     */
    private List<CityBean.ResponseBean.CodeListBean> mList = new ArrayList<>();
    private Activity mActivity;
    public AreaSelectAdapter( Activity activity){
        mActivity = activity;
    }
    /**
     * Clears and refills the list from result, so an empty result empties the view. result must
     * not be null, because addAll throws on a null collection.
     */
    public void addDatas(List<CityBean.ResponseBean.CodeListBean> result) {
        mList.clear();
        mList.addAll(result);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.special_line_area_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
            // A null entry returns early and leaves the reused holder with the text and click
            // listener of its previous row.
            CityBean.ResponseBean.CodeListBean codeListBean = mList.get(position);
            if (codeListBean == null) {
                return;
            }
            // The from-area name is shown whenever it is non-null. Otherwise the to-area name is
            // shown, and that name may itself be null.
            if(codeListBean.getFromAreaName() != null){
                holder.areaName.setText(codeListBean.getFromAreaName());
            }else{
                holder.areaName.setText(codeListBean.getToAreaName());
            }

            // The listener gets the position and entry captured at bind time. Rows bound before a
            // listener was set have no click handler until they are bound again.
            if(mOnItemClickListener != null){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            mOnItemClickListener.onClick(position,codeListBean);
                    }
                });
            }
    }
    private OnItemClickListener mOnItemClickListener;
    public interface OnItemClickListener{
         void onClick(int position, CityBean.ResponseBean.CodeListBean data);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView areaName;
        Holder(@NonNull View itemView) {
            super(itemView);
            areaName = itemView.findViewById(R.id.area_name);
        }
    }

}
