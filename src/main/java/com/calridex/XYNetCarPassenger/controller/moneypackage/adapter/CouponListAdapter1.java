/*
 * Binds coupon records to a second coupon row style. It fills the same fields as the other coupon
 * adapter, but also picks the row background from the usage range and shows only the end day while
 * the coupon is usable. Data comes in through changeData or addData, which replace or extend the
 * held list and notify the list view, and clear empties it. Today's date, parsed to whole days,
 * decides both the validity text and whether the confirm button is enabled. A listener given to
 * setOnItemClickListener is captured at bind time, so it must be set before rows are drawn to
 * receive taps.
 */
package com.calridex.XYNetCarPassenger.controller.moneypackage.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.bean.CouponResultResponse;
import com.calridex.XYNetCarPassenger.controller.callcar.utils.DataUtils;
import com.calridex.XYNetCarPassenger.utils.TLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CouponListAdapter1 extends BaseAdapter {

    /**
     * Starts null because there is no constructor, so getCount reports 0 until data is supplied.
     */
    private List<CouponResultResponse.ResponseBean> mList;
    public static boolean isShow;
    public static ArrayList<CouponResultResponse.ResponseBean> listInfo =  new ArrayList<CouponResultResponse.ResponseBean>();

    private OnItemClickListener  mOnItemClickListener;

    @Override
    public int getCount() {
        return null== mList ?0: mList.size();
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
        ViewHolder holder;
        if (convertView == null){
            // No recycled row is available, so inflate the second coupon item layout and cache its
            // eight child views, including the background layout, in the tag.
            convertView = View.inflate(parent.getContext(), R.layout.view_coupon_item2,null);
            holder = new ViewHolder();

            holder.minMoney = (TextView)convertView.findViewById(R.id.min_money);
            holder.acountMoney = (TextView)convertView.findViewById(R.id.acount_money);
            holder.yhqName = (TextView)convertView.findViewById(R.id.yhq_name);
            holder.useTime = (TextView)convertView.findViewById(R.id.use_time);
            holder.textTv1 = (TextView)convertView.findViewById(R.id.text_tv1);
            holder.textTv2 = (TextView)convertView.findViewById(R.id.text_tv2);
            holder.affirmBtn = (ImageView)convertView.findViewById(R.id.affirm_btn);
            holder.linearLayoutBg = (LinearLayout)convertView.findViewById(R.id.linear_bg);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        final CouponResultResponse.ResponseBean info = mList.get(position);

        if (info.getMin_order_amount()!=null){
             holder.minMoney.setText("满" + info.getMin_order_amount()+"元可用");
        }

        // Only the exact amount string 0.01 gets the discount-coupon label; a null amount sets no
        // text.
        if ("0.01".equalsIgnoreCase(info.getAmount())){
            holder.acountMoney.setText("折扣券");
        }else {
            if (info.getAmount() != null){
                holder.acountMoney.setText(info.getAmount() + "元");
            }
        }

        if (info.getCoupon_name()!=null){
            holder.yhqName.setText(info.getCoupon_name());
        }

        //控制优惠券是否可用
        if (info.getStart_time_str()!=null && info.getEnd_time_str()!=null ){
            // All three values are parsed with a day-only pattern, so only the calendar day
            // matters in the tests below.
            String currentTime = DataUtils.getCurrentData();
            String starTime = info.getStart_time_str();
            String entTIme = info.getEnd_time_str();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date currentdata = sdf.parse(currentTime);
                Date startdata = sdf.parse(starTime);
                Date enddata = sdf.parse(entTIme);

                // Before the start day the full start date is shown with a note. A day after the
                // end shows no date.
                if (currentdata.before(startdata)){
                    //未开始
                    holder.useTime.setText("有效时间：" + starTime + "  （注：当前日期不可使用）");
                }else if ((startdata.before(currentdata) && currentdata.before(enddata)) || currentTime.equals(starTime) || currentTime.equals(entTIme)){
                    // Inside the usable window, where the equality tests make both end days
                    // inclusive, only the raw end string is shown.
                    holder.useTime.setText(entTIme);
                }else {
                    holder.useTime.setText("");
                }

                // Uses the same window test as the validity text, so the button is enabled exactly
                // when the end day is displayed.
                if (currentdata.before(startdata)){
                    holder.affirmBtn.setEnabled(false);
                }else if ((startdata.before(currentdata) && currentdata.before(enddata)) || currentTime.equals(starTime) || currentTime.equals(entTIme)){
                    holder.affirmBtn.setEnabled(true);
                    // The click handler is attached only if a listener is already set when the row
                    // is bound.
                    if (mOnItemClickListener != null){
                        holder.affirmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOnItemClickListener.onClick(info);
                            }
                        });
                    }
                }else {
                    holder.affirmBtn.setEnabled(false);
                }

            } catch (ParseException e) {
                // A string that does not parse only prints the stack trace; the range and area
                // fields are still bound.
                e.printStackTrace();
            }
        }
        //优惠券适用范围判断
        String userRange = info.getUse_range();
        TLog.e("aaaaaauserRange" + userRange);
        if (userRange != null){
           // Digits 3 or 4 take priority over 6 when choosing the background. For example, 4,6
           // picks zhuanxian, 2,6 picks manjian, and 1,2 falls through to zhekoudiyong.
           if (userRange.contains("3") || userRange.contains("4")){
               holder.linearLayoutBg.setBackgroundResource(R.drawable.zhuanxian);
           }else {
               if (userRange.contains("6")){ //代驾
                   holder.linearLayoutBg.setBackgroundResource(R.drawable.manjian);
               }else {
                   holder.linearLayoutBg.setBackgroundResource(R.drawable.zhekoudiyong);
               }
           }

            // Each digit present anywhere in the range adds its service label plus a separator, in
            // fixed digit order regardless of the string's order.
            String range2 = "";
            if (userRange.contains("1")){
                range2 = "出租车、";
            }
            if (userRange.contains("2")){
                range2 = range2 + "网约车、";
            }
            if (userRange.contains("3")){
                range2 = range2 + "专线、";
            }
            if (userRange.contains("4")){
                range2 = range2 + "城际、";
            }
            if (userRange.contains("5")){
                range2 = range2 + "接送机、";
            }
            if (userRange.contains("6")){
                range2 = range2 + "代驾、";
            }
            if (!range2.equals("")){
                // Removes the trailing separator; a range with none of the six digits leaves
                // textTv1 unset.
                range2=range2.substring(0,range2.length()-1);
                holder.textTv1.setText("限" + range2 + "订单可用");
            }
        }else {
            // A null range gets the same default background as a range without 3, 4 or 6.
            holder.linearLayoutBg.setBackgroundResource(R.drawable.zhekoudiyong);
        }

        if (info.getCoupon_area() != null ){
            holder.textTv2.setText("仅限出发地点为" + info.getCoupon_area() + "地区可用");
        }
        return convertView;
    }

    /**
     * Empties the held list in place, which may be the caller's own list object if changeData
     * adopted it.
     */
    public void clear(){
        if (mList != null){
            mList.clear();
            notifyDataSetChanged();
        }
    }

    public void changeData(List<CouponResultResponse.ResponseBean> list){
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * With no list held yet, the passed list itself is adopted; otherwise its items are appended.
     */
    public void addData(List<CouponResultResponse.ResponseBean> list){
        if (mList == null){
            changeData(list);
        }else {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Receives the bound record when an enabled confirm button is tapped.
     */
    public interface OnItemClickListener{
        void onClick(CouponResultResponse.ResponseBean responseBean);
    }

    static class ViewHolder {
        private TextView minMoney;
        private TextView acountMoney;
        private TextView yhqName;
        private TextView useTime;
        private TextView textTv1;
        private TextView textTv2;
        private ImageView affirmBtn;
        private LinearLayout linearLayoutBg;
    }
}
