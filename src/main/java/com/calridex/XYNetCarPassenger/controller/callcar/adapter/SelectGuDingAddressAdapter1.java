/*
 * Shows a list of SpecialLineAddressBean entries in a RecyclerView, with one row per bean and its
 * address and detail text in two TextViews. The list starts null, and getItemCount reports zero
 * until changeData supplies one. changeData stores the caller's list reference and refreshes every
 * row. A listener set through setOnItemClickListener receives the row position and bean when a row
 * is tapped. It must be set before rows are bound, because binding only attaches the click handler
 * when a listener is already present.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.callcar.model.SpecialLineAddressBean;

import java.util.List;

public class SelectGuDingAddressAdapter1 extends RecyclerView.Adapter<SelectGuDingAddressAdapter1.SelectAddressHodler>{
    private List<SpecialLineAddressBean> list;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    public SelectGuDingAddressAdapter1(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public SelectAddressHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.select_guding_address_item,parent,false);
        SelectAddressHodler selectAddressHodler=new SelectAddressHodler(view);
        return selectAddressHodler;
    }

    @Override
    public void onBindViewHolder(SelectAddressHodler hodler,final int position) {
        // A null entry makes the method return before touching the views, so the recycled row
        // keeps its previous text and click handler.
        final SpecialLineAddressBean bean =list.get(position);
        if(bean==null){
            return;
        }
        // Null fields are written as empty text so a recycled row does not keep the values of the
        // bean it showed before.
        if(bean.getAddress()!=null){
            hodler.address.setText(bean.getAddress());
        }else{
            hodler.address.setText("");
        }
        if(bean.getAddressXiangq()!=null){
            hodler.addressDetail.setText(bean.getAddressXiangq());
        }else{
            hodler.addressDetail.setText("");
        }

        //监听事件
        if(mOnItemClickListener!=null){
            hodler.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onClick(position,bean);
                }
            });
        }
    }

    /**
     * 内部类
     */
    class SelectAddressHodler extends RecyclerView.ViewHolder {

        TextView address;
        TextView addressDetail;
        public SelectAddressHodler(View view) {
            super(view);
            address = (TextView) view.findViewById(R.id.address);
            addressDetail = (TextView) view.findViewById(R.id.address_detail);
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    //自定义接口
    public interface OnItemClickListener{
        void onClick(int position, SpecialLineAddressBean bean);
    }
    @Override
    public int getItemCount() {
        // A list never set by changeData counts as empty, so binding is not reached while the list
        // is null.
        return list==null?0:list.size();
    }

    /**
     * 刷新数据需要重新赋值
     * @param list
     */
    public void changeData(List<SpecialLineAddressBean> list){
        // The adapter keeps the caller's list itself rather than a copy, so clear() later empties
        // that same list object.
        this.list=list;
        notifyDataSetChanged();
    }

    /**
     * 清除数据
     */
    public void clear(){
        // Calling clear before any list has been set does nothing and sends no refresh.
        if(list!=null){
            list.clear();
            notifyDataSetChanged();
        }
    }
}
