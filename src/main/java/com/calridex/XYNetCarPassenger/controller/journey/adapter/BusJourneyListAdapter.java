/*
 * Binds a list of bus orders to list rows. Each row is inflated from view_bus_journey_item only
 * when no recycled view is offered, and its text views are cached in a ViewHolder stored as the
 * row's tag. getView then fills the row from the BusListBean at that position: order id, order
 * state, start time with a fallback message, pay state, and the total amount formatted by
 * Util.getDecimalFormat.
 */
package com.calridex.XYNetCarPassenger.controller.journey.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.bean.BusListBean;
import com.calridex.XYNetCarPassenger.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class BusJourneyListAdapter extends BaseAdapter {
    private List<BusListBean> mList;
    public static boolean isShow;//是否批量
    public static ArrayList<BusListBean> listInfo = new ArrayList<BusListBean>();

    /**
     * Keeps the caller's list by reference rather than copying it; a null list makes getCount
     * return 0.
     */
    public BusJourneyListAdapter(List<BusListBean> infoList) {

        this.mList = infoList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row position doubles as the item id, so an id follows the position rather than the
        // order.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.view_bus_journey_item, null);
            holder = new ViewHolder();
            holder.busOrderId = (TextView) convertView.findViewById(R.id.bus_order_id_tv);
            holder.busConfrim= (TextView) convertView.findViewById(R.id.bus_confirm_tv);
            holder.busStartTime= (TextView) convertView.findViewById(R.id.bus_start_time_tv);
            holder.busOrderStatus= (TextView) convertView.findViewById(R.id.bus_order_status_tv);
            holder.busOrderMoney= (TextView) convertView.findViewById(R.id.bus_order_money_tv);
            // Saves the layout's own payment-status text size, in pixels, so a recycled row can be
            // reset to it later.
            holder.busOrderStatusTextSize = holder.busOrderStatus.getTextSize();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        BusListBean info =mList.get(position);
        holder.busOrderId.setText("订单号: "+info.getOrderId());
        holder.busConfrim.setText(info.getOrderState());
        // A start time stored as the literal string "null" is treated the same as a missing one
        // and gets the fallback text.
        if(info.getOrderStartTime() != null && !"null".equals(info.getOrderStartTime())){
            holder.busStartTime.setText("出发时间: "+info.getOrderStartTime());
        }else{
            holder.busStartTime.setText("出发时间: 长包业务请线下协商");
        }
        holder.busOrderStatus.setText("支付状态: "+info.getPayState());
        // Pay states containing 对公转账 get size 12 in scaled units, the default unit of setTextSize.
        // Every other row goes back to the saved pixel size, because a recycled view may still
        // carry 12 from an earlier row.
        if(info.getPayState().contains("对公转账")){
            holder.busOrderStatus.setTextSize(12);
        }else{
            holder.busOrderStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.busOrderStatusTextSize);
        }
        // The total arrives as a string and is parsed before formatting; for example "25.5"
        // becomes 25.5.
        Double totalMoney=Double.parseDouble(info.getTotalMoney());
        holder.busOrderMoney.setText(""+ Util.getDecimalFormat(totalMoney));

        return convertView;
    }

    static class ViewHolder {

        private TextView busOrderId; // 订单号
        private TextView busConfrim; // 订单状态
        private TextView busStartTime; // 出发时间
        private TextView busOrderStatus; //支付状态
        private float busOrderStatusTextSize; //支付状态默认字号(px)
        private TextView busOrderMoney;//订单金额
    }

}
