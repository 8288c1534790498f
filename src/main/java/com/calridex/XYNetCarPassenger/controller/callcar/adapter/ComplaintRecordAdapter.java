/*
 * Feeds a ListView with complaint records, each row showing the creation time, handling state,
 * order id and content. getView reuses rows through a holder kept in the row's tag. changeData
 * sets the list by reference and addData appends to it, so a list passed to changeData is later
 * changed by addData.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.callcar.model.ComplaintRecordBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ComplaintRecordAdapter extends BaseAdapter {
    private List<ComplaintRecordBean.ResponseBean.ResultBean> mList;
    private Context context;

    public ComplaintRecordAdapter( Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Returns 0 until a list is set. getItem and getView assume mList is non-null, which holds
        // as long as they are only asked for positions below this count.
        return mList == null ? 0 : mList.size();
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
        ViewHolder holder = null;
        // A fresh row is inflated, its four views are looked up once, and the holder is stored as
        // the row's tag. A recycled row gets its holder back from the tag instead of searching
        // again.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(),R.layout.complain_record_item, null);

            holder = new ViewHolder();
            holder.createData = convertView.findViewById(R.id.create_data);
            holder.tsState = convertView.findViewById(R.id.ts_state);
            holder.orderId = convertView.findViewById(R.id.order_id);
            holder.tsContent = convertView.findViewById(R.id.ts_content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ComplaintRecordBean.ResponseBean.ResultBean resultBean = mList.get(position);

        // getCreateTime() is read as milliseconds since the epoch and printed in the device's
        // default time zone. For example, 0 prints as 1970-01-01 00:00:00 when that zone is UTC.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = dateFormat.format(new Date(resultBean.getCreateTime()));

        holder.createData.setText("投诉日期："+date);

        // Status 0 gets the first label in red. Any other value, such as 1 or -1, gets the second
        // label in the regular text colour. Both branches set the colour, so a recycled row never
        // keeps the wrong one.
        if(resultBean.getDealerStatus() == 0){
            holder.tsState.setText("处理中");
            holder.tsState.setTextColor(context.getResources().getColor(R.color.red));
        }else{
            holder.tsState.setText("已处理");
            holder.tsState.setTextColor(context.getResources().getColor(R.color.dd_text_color));
        }

        // A null order id or content clears that field, so a recycled row does not keep the
        // previous record's text.
        if(resultBean.getOrderId() != null){
            holder.orderId.setText("订单编号："+resultBean.getOrderId());
        }else{
            holder.orderId.setText("");
        }

        if(resultBean.getComplainCotent() != null){
            holder.tsContent.setText("投诉内容："+resultBean.getComplainCotent());
        }else{
            holder.tsContent.setText("");
        }
        return convertView;
    }

    static class ViewHolder {
        private TextView createData;
        private TextView tsState;
        private TextView orderId;
        private TextView tsContent;
    }

    public void changeData(List<ComplaintRecordBean.ResponseBean.ResultBean> data) {
        this.mList = data;
        notifyDataSetChanged();
    }

    /**
     * With no list yet, the given list is adopted as it is. Otherwise its items are appended to
     * the current list, which is the object last passed to changeData.
     */
    public void addData(List<ComplaintRecordBean.ResponseBean.ResultBean> data){
        if(mList == null){
            changeData(data);
        }else{
            mList.addAll(data);
            notifyDataSetChanged();
        }
    }
}
