/*
 * Lists a passenger's journeys, one row per ResultBean. Each row shows the end time, service type,
 * route, a status derived from the order, trip and pay states, and a price net of coupon. When the
 * static isShow flag is set, rows show a checkbox for batch selection. Ticking a box puts the bean
 * in the static listInfo and sets MyJourneyActivity.confirmTv to 删除; the label goes back to 编辑
 * once no bean is left in the list. Row views are recycled through a ViewHolder, so getView
 * detaches and reattaches the checkbox listeners on each call.
 */
package com.calridex.XYNetCarPassenger.controller.journey.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.bean.ResultBean;
import com.calridex.XYNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.calridex.XYNetCarPassenger.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class JourneyDetailAdapter extends BaseAdapter {
    private List<ResultBean> mList;
    /**
     * Static and shared by all instances; getView reads it to decide whether rows show a checkbox,
     * so a change shows up as rows are rebuilt.
     */
    public static boolean isShow;//是否批量
    /**
     * Selected beans shared by all instances; in this code only the check listener in getView adds
     * or removes entries.
     */
    public static ArrayList<ResultBean> listInfo = new ArrayList<ResultBean>();

    public JourneyDetailAdapter(List<ResultBean> infoList) {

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
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.view_journey_item, null);
            holder = new ViewHolder();
            holder.priceRe = (RelativeLayout) convertView.findViewById(R.id.price_re);
            holder.day = (TextView) convertView.findViewById(R.id.day_tv);
            holder.car = (TextView) convertView.findViewById(R.id.car_tv);
            holder.tripMoney = (TextView) convertView.findViewById(R.id.trip_money);
            holder.startAddress = (TextView) convertView.findViewById(R.id.start_address_tv);
            holder.endAddress = (TextView) convertView.findViewById(R.id.end_address_tv);
            holder.status = (TextView) convertView.findViewById(R.id.status_tv);
            holder.changeCb = (CheckBox) convertView.findViewById(R.id.change_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        final ResultBean info =mList.get(position);
        if(info.getEndTime() != null) {
            // A time exactly 21 characters long is cut to its first 19 characters; other lengths
            // are shown whole.
            if (info.getEndTime().length() == 21) {
                holder.day.setText(info.getEndTime().substring(0, 19));
            } else {
                holder.day.setText(info.getEndTime());
            }
        } else {
            holder.day.setText("");
        }
        // Business type 0 is split by getCarNat: 1 gives 出租车 and any other value gives 网约快车. For
        // example, busn 0 with nat 2 shows 网约快车. Business types outside 0 to 3 leave the label
        // unchanged.
        int carNat= info.getCarBusn(); //业务类型
        int carType =info.getCarNat();//1代表出租
        if(carNat ==0){
            if(carType ==1){
                holder.car.setText("出租车");
            }else{
                holder.car.setText("网约快车");
            }
        }else if(carNat ==1){
            holder.car.setText("城际");
        }else if(carNat ==2){
            holder.car.setText("城际专线");
        }else if(carNat ==3){
            holder.car.setText("代驾");
        }

        holder.startAddress.setText(info.getOrderStartAddress());//出发地点
        holder.endAddress.setText(info.getOrderEndAddress());//目的地点
        String payStatus= info.getPayStatus();//支付状态
        int orderStatus=info.getOrderStatus();//订单状态
        String tripStatus=info.getTripStatus();//行程状态
        // Status comes from orderStatus first: -1 and 0 show waiting for acceptance, 2 to 7 show
        // cancelled, and only 1 also looks at tripStatus. Any other value sets no text.
        if(orderStatus==-1){
            holder.status.setText("等待接单");
        }else if(orderStatus==0) {
            holder.status.setText("等待接单");
        }else if(orderStatus==1){

            // For orderStatus 1, tripStatus 0, 5 and 6 show waiting for pickup, 1 shows in
            // progress, and 3 and 4 show cancelled. Status 2 shows completed unless payStatus is
            // 0. For example, tripStatus 2 with payStatus 0 gives 待支付.
            if (tripStatus!=null) {
                if (tripStatus.equals("0")) {
                    holder.status.setText("等待接驾");
                } else if (tripStatus.equals("1")) {
                    holder.status.setText("行程中");
                } else if (tripStatus.equals("2")) {
                    if ("0".equals(payStatus)) { //0：未支付  1：已支付
                        holder.status.setText("待支付");
                    } else {
                        holder.status.setText("已完成");
                    }
                } else if (tripStatus.equals("3")) {
                    holder.status.setText("已取消");
                } else if (tripStatus.equals("4")) {
                    holder.status.setText("已取消");
                } else if (tripStatus.equals("5")) {
                    holder.status.setText("等待接驾");
                } else if (tripStatus.equals("6")) {
                    holder.status.setText("等待接驾");
                }
            } else {
                //如果行程状态为空，直接判断支付状态
                if (payStatus!=null && payStatus.equals("1")){
                    holder.status.setText("已完成");
                } else{
                    holder.status.setText("已取消");
                }
        }
        }else if(orderStatus==2){
            holder.status.setText("已取消");//已取消
        }else if(orderStatus==3){
            holder.status.setText("已取消");//已取消
        }else if(orderStatus==4){
            holder.status.setText("已取消");//已取消
        }else if(orderStatus==5 || orderStatus==6||orderStatus==7){
            holder.status.setText("已取消");//已取消
        }

        // The price block hides when payStatus is 0 or orderStatus is 2 and shows otherwise; a
        // null payStatus skips this step, leaving the visibility as it was.
        if(payStatus!=null){
        if(payStatus.equals("0") || orderStatus==2 ){//判断订单金额
            holder.priceRe.setVisibility(View.GONE);
        }else{
            holder.priceRe.setVisibility(View.VISIBLE);
        }}
        //扣除优惠券金额
        //CarType 代表出租车    CarType 为 1 则为出租车
        if(info.getTripMoney()!=null && carType !=1) {
            // The net amount is trip money minus coupon; for example, 30 with a coupon of 5 is
            // shown as moneyFormat(25.0) followed by 元.
            if(info.getCouponMoney() !=null){
                holder.tripMoney.setText(Util.moneyFormat(Double.valueOf( info.getTripMoney() -info.getCouponMoney()))+"元");
            }else {
                holder.tripMoney.setText(Util.moneyFormat(info.getTripMoney()) + "元");
            }
        }else{
            // Taxi rows (carType 1) and rows with no trip money hide the price block, overriding
            // the visibility chosen above.
            holder.priceRe.setVisibility(View.GONE);
        }
        // Detached first, so setChecked while rebinding a recycled row cannot fire the previous
        // row's listener.
        holder.changeCb.setOnCheckedChangeListener(null);
        holder.changeCb.setChecked(info.isSelector()); //是否选中
        // Attached only after the checked state is restored, so it reacts only to later changes;
        // remove drops the first equal bean from the shared list.
        holder.changeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    MyJourneyActivity.confirmTv.setText("删除");
                    listInfo.add(info);
                }else{
                    listInfo.remove(info);
                    if(listInfo.isEmpty()){
                        MyJourneyActivity.confirmTv.setText("编辑");
                    }
                }

            }
        });
        // In batch mode the checkbox is shown, except on finished but unpaid trips (payStatus 0
        // with tripStatus 2), where it stays hidden.
        if(isShow){
            holder.changeCb.setVisibility(View.VISIBLE);
            if("0".equals(info.getPayStatus())&&"2".equals(info.getTripStatus())){
                holder.changeCb.setVisibility(View.GONE);
            }
            // Copies the tapped state into the bean, so the setChecked call above restores it when
            // the row is rebound; this listener is only attached in batch mode.
            holder.changeCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    info.setSelector(checkBox.isChecked());
                }
            });
        }else{
            // Outside batch mode the checkbox is hidden, though the check listener set above is
            // still attached.
            holder.changeCb.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        private RelativeLayout priceRe;
        private TextView day; // 日
        private TextView car; // 车
        private TextView tripMoney; // 行程金额
        private TextView startAddress; // 出发地
        private TextView endAddress; //到达地
        private TextView status; //状态
        private CheckBox changeCb;
    }

}
