package com.calridex.XYNetCarPassenger.controller.personcentre.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.personcentre.activity.ShowContent;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.StateGetDataBean;
import com.calridex.XYNetCarPassenger.utils.LocalDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Notice rows: title, time and the start of the content. Tapping a row records the notice as read
 * (LocalDB) and opens its full text in ShowContent.
 */
public class MoreNoticeAdapter extends BaseAdapter {

    private Context mContext;
    private List<StateGetDataBean.ResponseBean.ResultBean> list = new ArrayList<StateGetDataBean.ResponseBean.ResultBean>();

    public MoreNoticeAdapter(Context context) {
        mContext = context;
    }

    /**
     * Drops the rows shown so far; the list that was given to changeData is left as it is.
     */
    public void clear() {
        list = new ArrayList<StateGetDataBean.ResponseBean.ResultBean>();
        notifyDataSetChanged();
    }

    /**
     * Shows the given list itself (not a copy), so rows the caller removes from it disappear on
     * the next notifyDataSetChanged.
     */
    public void changeData(List<StateGetDataBean.ResponseBean.ResultBean> data) {
        list = data;
        notifyDataSetChanged();
    }

    /**
     * Appends a further page.
     */
    public void addData(List<StateGetDataBean.ResponseBean.ResultBean> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_more_notice, parent, false);
        }
        final StateGetDataBean.ResponseBean.ResultBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.notice_title_tv)).setText(bean.getTitle());
        ((TextView) convertView.findViewById(R.id.notice_time_tv)).setText(bean.getCreateTime());
        ((TextView) convertView.findViewById(R.id.notice_content_tv)).setText(bean.getContent());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalDB.insertNoticeRecord(bean.getNoticeId());
                Intent intent = new Intent(mContext, ShowContent.class);
                intent.putExtra("title", bean.getTitle());
                intent.putExtra("content", bean.getContent());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
