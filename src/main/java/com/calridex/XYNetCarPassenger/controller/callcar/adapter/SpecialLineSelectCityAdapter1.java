/*
 * Shows SpecialLineAddressBean entries as single-text rows in a RecyclerView, using the same city
 * item layout, with each row displaying the bean's city name. addDatas replaces the contents of
 * the adapter-owned list and refreshes all rows. A listener set through setOnItemClickListener
 * gets the position and bean when the name text is tapped, provided it was set before binding.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.callcar.model.SpecialLineAddressBean;

import java.util.ArrayList;
import java.util.List;

public class SpecialLineSelectCityAdapter1 extends RecyclerView.Adapter<SpecialLineSelectCityAdapter1.Holder>{
    private Activity mActivity;
    private List<SpecialLineAddressBean> mList=new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    public SpecialLineSelectCityAdapter1(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Clearing and then copying means each call replaces the whole set of rows instead of
     * appending to them.
     */
    public void addDatas(List<SpecialLineAddressBean> list){
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.special_line_city_item,parent,false);
        Holder holder=new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final SpecialLineAddressBean responseBean =mList.get(position);
        if(responseBean==null){
            return;
        }
            // A null city name leaves whatever text the recycled row showed before.
            if(responseBean.getCityName()!=null){
                holder.cityName.setText(responseBean.getCityName());
            }


        // Click handling is attached to the name TextView only, and only when a listener exists at
        // bind time.
        if(mOnItemClickListener!=null){
            holder.cityName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onClick(position,responseBean);
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    //自定义接口
    public interface OnItemClickListener{
        void onClick(int position, SpecialLineAddressBean bean);
    }

    @Override
    public int getItemCount() {
        return mList==null?0:mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder{
        TextView cityName;

        Holder(View itemView) {
            super(itemView);
            cityName=(TextView)itemView.findViewById(R.id.city_name);
        }
    }
}
