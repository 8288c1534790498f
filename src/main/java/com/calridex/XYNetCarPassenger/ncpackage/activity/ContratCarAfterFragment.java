/*
 * Confirmation screen shown after a charter order is placed. It makes no network call: onCreate
 * takes the Bundle stored under the "bundle" extra, and initView copies its addresses, passenger
 * count, pickup time, pre-priced amount and order id into the layout. Leaving the screen calls
 * BaseApplication's clearView.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.base.BaseApplication;

//确认包车订单
public class ContratCarAfterFragment extends BaseActivity {
    private TextView orderId_tv;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contratcar_after);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("确认订单");
        ((ImageButton) findViewById(R.id.back_bn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The launching Intent must carry a Bundle under "bundle"; initView reads it right away
        // and would fail on a null Bundle.
        bundle = getIntent().getBundleExtra("bundle");
        initView();
    }

    private void initView() {
        orderId_tv = (TextView) findViewById(R.id.orderId_tv);
        TextView start_address_tv = (TextView) findViewById(R.id.start_address_tv);
        TextView end_address_tv = (TextView) findViewById(R.id.end_address_tv);
        TextView peoplenum_tv = (TextView) findViewById(R.id.peoplenum_tv);
        TextView take_time_tv = (TextView) findViewById(R.id.take_time_tv);
        TextView money_tv = (TextView) findViewById(R.id.money_tv);

        // Each value is read with getString, so the sender must store them as strings; a key
        // stored under another type yields null.
        start_address_tv.setText(bundle.getString("orderStartAddr"));
        end_address_tv.setText(bundle.getString("orderEndAddr"));
        peoplenum_tv.setText(bundle.getString("passNum"));
        take_time_tv.setText(bundle.getString("takeTime"));
        money_tv.setText(bundle.getString("totalPrePrice"));
        // Prefixes the id with the label, e.g. id 1024 shows as "订单号: 1024".
        orderId_tv.setText("订单号: " + bundle.getString("orderId"));

        }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, not only when the screen finishes.
        BaseApplication.getInstance().clearView();
    }
}
