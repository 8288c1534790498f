/*
 * Shows special-line address entries in a RecyclerView: each row shows getAddressXiangq() on top
 * and getAddress() below, and a tap passes the row's position and entry to the listener.
 * changeData keeps the caller's list by reference and clear empties that same object, and each
 * refreshes every row.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.callcar.model.SpecialLineAddressBean;

import java.util.List;

public class SelectAddressAdapter1 extends RecyclerView.Adapter<SelectAddressAdapter1.SelectAddressHodler> {
    private Context mContext;
    private List<SpecialLineAddressBean> list;

    public SelectAddressAdapter1(Context context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public SelectAddressHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_address_item, parent, false);
        return new SelectAddressHodler(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectAddressHodler hodler, int position) {

            // list cannot be null at this point, because getItemCount reports 0 until changeData
            // supplies one. A null entry leaves the reused row's old text and click handler in
            // place.
            SpecialLineAddressBean historyAddressBean = list.get(position);
            if (historyAddressBean == null) {
                return;
            }
            // The top line is guarded by getAddressXiangq(), the bottom line by getAddress(). A line
            // whose value is null is cleared, so a reused row does not keep its earlier text there.
            if(historyAddressBean.getAddressXiangq() != null){
                hodler.address.setText(historyAddressBean.getAddressXiangq());
            } else {
                hodler.address.setText("");
            }

            if(historyAddressBean.getAddress() != null){
                hodler.addressDetail.setText(historyAddressBean.getAddress());
            } else {
                hodler.addressDetail.setText("");
            }
            // The callback gets the position and entry as they were at bind time. Rows bound
            // before a listener exists stay without a click handler until they are rebound.
            if(mOnItemClickListener != null){
                hodler.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            mOnItemClickListener.onClick(position,historyAddressBean);
                    }
                });
            }
    }

    private OnItemClickListener mOnItemClickListener;
    public interface OnItemClickListener{

        void onClick(int position, SpecialLineAddressBean historyAddressBean);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){

        this.mOnItemClickListener = mOnItemClickListener;
    }
    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Keeps the given reference rather than copying it. Null shows an empty list.
     */
    public void changeData(List<SpecialLineAddressBean> data) {
        this.list = data;
        notifyDataSetChanged();
    }
    /**
     * Does nothing before any changeData call. After one, it empties the caller's list object and
     * refreshes every row.
     */
    public void clear(){
        if(list != null) {
            list.clear();
            notifyDataSetChanged();
        }
    }
    /**
     * Uses the select_address_item layout, the same one the history address list uses. The holder
     * is an inner class and so holds a reference to its adapter.
     */
    class SelectAddressHodler extends RecyclerView.ViewHolder {

        TextView address;
        TextView addressDetail;

        public SelectAddressHodler(@NonNull View itemView) {
            super(itemView);
            address = itemView.findViewById(R.id.address);
            addressDetail = itemView.findViewById(R.id.address_detail);

        }
    }
}
