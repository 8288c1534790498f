/*
 * Feeds a ListView with route entries, each row showing the line name, a price followed by the
 * per-person suffix, and stop text built from the line comment. The list given to the constructor
 * is held by reference. clear() empties it in place, and getLineId reads from it by position to
 * return the id of a tapped row. Row views are reused through a ViewHolder stored as each view's
 * tag.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.bean.SpecialLineBean;

import java.util.List;

/**
 * 特殊线路
 */
public class SpecialLineAdapter extends BaseAdapter {

    private List<SpecialLineBean.ResponseBean> mList;
    private Context context;

    public SpecialLineAdapter(List<SpecialLineBean.ResponseBean> list, Context context) {
        mList=list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mList==null?0:mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its three TextViews are looked up once. The holder is kept as
        // the view's tag, so later calls with a recycled convertView skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.view_special_line_item, null);
            viewHolder = new ViewHolder();
            viewHolder.lineName = (TextView) convertView.findViewById(R.id.line_name);
            viewHolder.tjCityTv = (TextView) convertView.findViewById(R.id.tj_city_tv);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SpecialLineBean.ResponseBean bean=mList.get(position);
        if(bean.getLineName()!=null){
            viewHolder.lineName.setText(bean.getLineName());
        }else{
            viewHolder.lineName.setText("");
        }
        // The price is turned into text by string concatenation and followed by the per-person
        // suffix, so a price of 25 shows as "25元/人".
        viewHolder.price.setText(bean.getPrice()+"元/人");
        // A null comment clears the stop text, so a recycled row does not keep the previous line's.
        if(bean.getLineComment()!=null){
            viewHolder.tjCityTv.setText("经停："+bean.getLineComment());
        }else{
            viewHolder.tjCityTv.setText("");
        }
        return convertView;
    }

    /**
     * 清除数据
     */
    public void clear(){
        if(mList!=null){
            mList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 返回线路id
     * @param position
     * @return
     */
    public String getLineId(int position){
        // An empty or missing list yields an empty string instead of an id. Otherwise the id of
        // the entry at that position is returned.
        return mList!=null&&mList.size()>0?mList.get(position).getLineId():"";
    }

    static class ViewHolder {
        private TextView lineName;
        private TextView tjCityTv;
        private TextView price;

    }

}
