/*
 * Shows invoiceable trip orders as checkable rows and tracks which ones are ticked in two places:
 * the selector flag on each ResponseBean and the static listInfo list. getView fills each recycled
 * row from the bean at its position and then wires its checkbox. A tap first fires the check
 * listener, which adds the bean to listInfo or removes it. It then fires the click listener, which
 * copies the new state into the bean and calls InvoiceActivity.changeNumber.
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
import com.calridex.XYNetCarPassenger.controller.journey.activity.InvoiceActivity;
import com.calridex.XYNetCarPassenger.controller.journey.bean.InvoiceListBean;
import com.calridex.XYNetCarPassenger.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class InvoiceAdapter extends BaseAdapter {
    private List<InvoiceListBean.ResponseBean> mList;
    /**
     * Static, so every InvoiceAdapter shares it and it outlives each one; in this code only the
     * check listener in getView adds or removes entries.
     */
    public static ArrayList<InvoiceListBean.ResponseBean> listInfo = new ArrayList<InvoiceListBean.ResponseBean>();
/**
 * Activity told through changeNumber after each checkbox tap.
 */
InvoiceActivity invoiceActivity;

    public InvoiceAdapter(List<InvoiceListBean.ResponseBean> infoList,InvoiceActivity invoiceActivity) {

        this.mList = infoList;
        this.invoiceActivity=invoiceActivity;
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
            convertView = View.inflate(parent.getContext(), R.layout.view_invoice_item, null);
            holder = new ViewHolder();
            holder.priceRe = (RelativeLayout) convertView.findViewById(R.id.price_re);
            holder.day = (TextView) convertView.findViewById(R.id.day_tv);
            holder.car = (TextView) convertView.findViewById(R.id.car_tv);
            holder.tripMoney = (TextView) convertView.findViewById(R.id.trip_money);
            holder.startAddress = (TextView) convertView.findViewById(R.id.start_address_tv);
            holder.endAddress = (TextView) convertView.findViewById(R.id.end_address_tv);
            holder.changeCb = (CheckBox) convertView.findViewById(R.id.change_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        final InvoiceListBean.ResponseBean info =mList.get(position);
        if(info.getOrderTime() != null) {
            // A time exactly 21 characters long is cut to its first 19 characters, dropping the
            // last two; a time of any other length is shown whole.
            if (info.getOrderTime().length() == 21) {
                holder.day.setText(info.getOrderTime().substring(0, 19));
            } else {
                holder.day.setText(info.getOrderTime());
            }
        } else {
            holder.day.setText("");
        }
        // Business types 0 to 3 each map to a label; any other value sets no text, so the view
        // keeps whatever it showed before.
        int carNat= info.getCarBusn(); //业务类型
        if(carNat==0){
            holder.car.setText("市内");
        }else if(carNat==1){
            holder.car.setText("城际");
        }else if(carNat==2){
            holder.car.setText("专线");
        }else if(carNat==3){
            holder.car.setText("代驾");
        }
        holder.startAddress.setText(info.getOrderStartAddress());//出发地点
        holder.endAddress.setText(info.getOrderEndAddress());//目的地点
       // The amount is set only when it is positive. Zero or less clears the text.
       if(info.getTripMoney()>0){
           // Util.moneyFormat builds the amount text and 元 is appended; for example, 12.5 is shown
           // as the formatted 12.5 followed by 元.
           holder.tripMoney.setText(Util.moneyFormat(Double.valueOf(info.getTripMoney()))+"元");
       } else {
           holder.tripMoney.setText("");
       }
        // The old listener is detached before setChecked, so restoring a recycled row's state
        // cannot fire the previous row's listener and change listInfo for the wrong bean.
        holder.changeCb.setOnCheckedChangeListener(null);
        holder.changeCb.setChecked(info.isSelector()); //是否选中

         // onClick runs only on user taps, never from the setChecked call above, so the bean's
         // flag and the activity's count change only through user action.
         holder.changeCb.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 CheckBox checkBox = (CheckBox) v;
                 info.setSelector(checkBox.isChecked());
                 invoiceActivity.changeNumber();
             }
         });
           // Attached after setChecked, so it reacts only to later changes. add does not check for
           // duplicates, while remove takes out the first equal entry.
           holder.changeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
               @Override
               public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                   if(isChecked){
                       listInfo.add(info);
                   }else{
                       listInfo.remove(info);
                   }

               }
           });

        return convertView;
    }

    static class ViewHolder {
        private RelativeLayout priceRe;
        private TextView day; // 日
        private TextView car; // 车
        private TextView tripMoney; // 行程金额
        private TextView startAddress; // 出发地
        private TextView endAddress; //到达地
        private CheckBox changeCb;
    }

}
