/*
 * Turns a list of invite records into list rows, each showing the invited phone and its time. The
 * constructor stores the passed list itself, so the count and the rows follow whatever the caller
 * puts in that list.
 */
package com.calridex.XYNetCarPassenger.controller.share.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;

import java.util.List;

/**
 * Rows of the invite records: the invited phone number and when the invitation was registered.
 * The list is the screen's own, which it fills and then notifies.
 */
public class CouponShareDatailAdapter extends BaseAdapter {

    private List<CouponShareDetailBean.ResponseBean.ResultBean> mList;

    public CouponShareDatailAdapter(List<CouponShareDetailBean.ResponseBean.ResultBean> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, since records carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is handed in; a reused row is overwritten by the two
        // setText calls below, so both fields must be set on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon_share_detail, parent, false);
        }
        CouponShareDetailBean.ResponseBean.ResultBean bean = mList.get(position);
        ((TextView) convertView.findViewById(R.id.invite_phone_tv)).setText(bean.getBeInvitePhone());
        ((TextView) convertView.findViewById(R.id.invite_time_tv)).setText(bean.getCreateTime());
        return convertView;
    }
}
