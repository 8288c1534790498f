/*
 * Lists history address entries in a RecyclerView using the select_guding_address_item row layout,
 * with a name line and an address line per row, and passes taps, with the entry, to a listener.
 * The layout needs views with the ids address and address_detail, which the holder looks up once
 * per inflated row. changeData shares the caller's list and clear empties it in place.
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
import com.calridex.XYNetCarPassenger.controller.callcar.model.HistoryAddressBean;

import java.util.List;

public class SelectGuDingAddressAdapter extends RecyclerView.Adapter<SelectGuDingAddressAdapter.SelectAddressHodler> {
    private Context mContext;
    private List<HistoryAddressBean> list;

    public SelectGuDingAddressAdapter(Context context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public SelectAddressHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_guding_address_item, parent, false);
        return new SelectAddressHodler(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectAddressHodler hodler, int position) {

            // list is non-null here, since getItemCount returns 0 until changeData sets one and no
            // position is bound before that. A null entry returns early and keeps the reused row's
            // earlier text and handler.
            HistoryAddressBean historyAddressBean = list.get(position);
            if (historyAddressBean == null) {
                return;
            }
            // A null name or address clears that line, so a reused row does not show the
            // previous entry's text.
            if(historyAddressBean.getNameResult() != null){
                hodler.address.setText(historyAddressBean.getNameResult());
            } else {
                hodler.address.setText("");
            }

            if(historyAddressBean.getAddress() != null){
                hodler.addressDetail.setText(historyAddressBean.getAddress());
            } else {
                hodler.addressDetail.setText("");
            }
            // The click handler closes over the bind-time position and entry. A listener
            // registered later reaches only rows bound afterwards.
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

        void onClick(int position, HistoryAddressBean historyAddressBean);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){

        this.mOnItemClickListener = mOnItemClickListener;
    }
    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public void changeData(List<HistoryAddressBean> data) {
        this.list = data;
        notifyDataSetChanged();
    }
    /**
     * Does nothing without a list. Otherwise it empties the very list passed to changeData, so the
     * caller's copy is emptied as well.
     */
    public void clear(){
        if(list != null) {
            list.clear();
            notifyDataSetChanged();
        }
    }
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
