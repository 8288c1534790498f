/*
 * Lists CityAreaBean entries as single-text rows in a RecyclerView, naming the origin when the
 * bean has one and the destination otherwise. addDatas replaces the contents of the adapter's own
 * list with the given entries and refreshes all rows. Taps on the name text go to the listener set
 * through setOnItemClickListener, with the row position and bean. That listener must be set before
 * rows are bound.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.callcar.model.CityAreaBean;

import java.util.ArrayList;
import java.util.List;

public class SpecialLineSelectCityAdapter extends RecyclerView.Adapter<SpecialLineSelectCityAdapter.Holder>{
    private Activity mActivity;
    /**
     * The adapter holds its own list, and addDatas copies entries into it. Later changes to the
     * caller's list therefore do not show until addDatas is called again.
     */
    private List<CityAreaBean> mList=new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    public SpecialLineSelectCityAdapter(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Clearing before addAll makes each call a full replacement rather than an append.
     */
    public void addDatas(List<CityAreaBean> list){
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
        final CityAreaBean responseBean =mList.get(position);
        if(responseBean==null){
            return;
        }
        // Destination names are used only when both origin fields are null. In either branch the
        // area name is set after the city name, so it wins when both exist: a bean with city A and
        // area B shows B. If both chosen fields are null, the text is left as the recycled row had
        // it.
        if(responseBean.getFromCityName() ==null&&responseBean.getFromAreaName()==null){
            if(responseBean.getToCityName()!=null){
                holder.cityName.setText(responseBean.getToCityName());
            }
            if(responseBean.getToAreaName()!=null){
                holder.cityName.setText(responseBean.getToAreaName());
            }
        }else{
            if(responseBean.getFromCityName()!=null){
                holder.cityName.setText(responseBean.getFromCityName());
            }
            if(responseBean.getFromAreaName()!=null){
                holder.cityName.setText(responseBean.getFromAreaName());
            }
        }

        // Only the name TextView is made clickable, not the whole row, and only when a listener
        // exists at bind time.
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
        void onClick(int position, CityAreaBean bean);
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
