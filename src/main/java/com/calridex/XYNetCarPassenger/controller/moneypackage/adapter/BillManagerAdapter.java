/*
 * Binds a list of bill records to list rows, one inflated bill item layout per record, and reuses
 * rows through a holder kept in each row's tag. The list passed to the constructor is read
 * directly on every getCount and getView call. The adapter has no method to swap data, so a caller
 * that changes the list must call notifyDataSetChanged itself.
 */
package com.calridex.XYNetCarPassenger.controller.moneypackage.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.bean.BillResultBean;
import com.calridex.XYNetCarPassenger.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class BillManagerAdapter extends BaseAdapter{
    private List<BillResultBean> mList;
    public static boolean isShow;
    public static ArrayList<BillResultBean> listInfo =  new ArrayList<BillResultBean>();

    public BillManagerAdapter(List<BillResultBean> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return null== mList ?0: mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the bill record, so callers that want the
        // record must index the list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // No recycled row is available, so inflate one and cache its four text views in the tag;
        // later binds of a reused row then skip the findViewById lookups.
        if (convertView == null){
            convertView = View.inflate(parent.getContext(), R.layout.view_bill_manager_item,null);
            holder = new ViewHolder();

            holder.billDay = (TextView)convertView.findViewById(R.id.bill_day_tv);
            holder.billStatus = (TextView)convertView.findViewById(R.id.bill_status_tv);
            holder.billType = (TextView)convertView.findViewById(R.id.bill_type_tv);
            holder.billMoney = (TextView)convertView.findViewById(R.id.bill_money_tv);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        BillResultBean billResultBean = mList.get(position);

        holder.billDay.setText(DataUtils.getTimeToString(billResultBean.getCreateTime()));
        // Only status 1 shows as invoiced; 0 and any other code show as waiting.
        if (billResultBean.getStatus() == 1){
            holder.billStatus.setText("开票成功");
        }else {
            holder.billStatus.setText("等待开票");
        }
        holder.billType.setText("电子发票");
        // The amount is joined to the yuan suffix by string concatenation, so an amount of 12.5
        // shows as 12.5元.
        holder.billMoney.setText(mList.get(position).getAmount()+"元");

        return convertView;
    }
    static class ViewHolder {
        private TextView billDay;
        private TextView billStatus;
        private TextView billType;
        private TextView billMoney;
    }
}
