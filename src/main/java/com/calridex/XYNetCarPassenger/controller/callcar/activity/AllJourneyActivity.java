/*
 * Offers a journey menu whose entries open order-history screens for different trip kinds, and
 * shows the third and fourth entries only when their flags in the "config" preferences equal "1".
 * The first entry disables itself when tapped and stays disabled until a broadcast with action
 * "btnEnable" arrives. An inner receiver, registered in onCreate and unregistered in onDestroy,
 * handles that broadcast. No listeners are attached here to entries three and four; the three
 * public View-taking methods start their screens directly.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.controller.journey.activity.BusJourneyActivity;
import com.calridex.XYNetCarPassenger.controller.journey.activity.MyJourneyActivity;
import com.calridex.XYNetCarPassenger.ncpackage.activity.InterCityOrderHistoryActivity;
import com.calridex.XYNetCarPassenger.ncpackage.activity.RentCarHistoryOrderActivity;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.umeng.analytics.MobclickAgent;

public class AllJourneyActivity extends BaseActivity {

    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private MyReceiver myReceiver;
    /**
     * A field rather than a local because both the click listener and MyReceiver change its
     * enabled state.
     */
    private RelativeLayout one_bn;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_journey);
        AppApplication.getApp().addActivity(this);

        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        ImageView back_bn = (ImageView) findViewById(R.id.back_bn);
        title_tv.setText("行程列表");
        one_bn = (RelativeLayout) findViewById(R.id.one_bn);
        RelativeLayout two_bn = (RelativeLayout) findViewById(R.id.two_bn);
        RelativeLayout three_bn = (RelativeLayout) findViewById(R.id.three_bn);
        RelativeLayout four_bn = (RelativeLayout) findViewById(R.id.four_bn);

        sp = getSharedPreferences("config", Context.MODE_PRIVATE);

        // Any value other than exactly "1", including a missing key read as an empty string, hides
        // the entry with GONE so it takes no layout space.
        if ("1".equals(sp.getString("CallcarIntercityFragment", ""))) {
            three_bn.setVisibility(View.VISIBLE);
        } else {
            three_bn.setVisibility(View.GONE);
        }

        if ("1".equals(sp.getString("RentCarFragment", ""))) {
            four_bn.setVisibility(View.VISIBLE);
        } else {
            four_bn.setVisibility(View.GONE);
        }

        one_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first blocks repeated taps from stacking several MyJourneyActivity
                // instances until btnEnable turns it back on.
                one_bn.setEnabled(false);
                Intent intent = new Intent(AllJourneyActivity.this, MyJourneyActivity.class);
                // orderType is a comma-separated list of type codes, here 0 and 1; daijia passes 3
                // alone.
                intent.putExtra("orderType", "0,1");
                startActivity(intent);
            }
        });

        two_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AllJourneyActivity.this, BusJourneyActivity.class);
                startActivity(intent);
            }
        });

        back_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Registered at runtime, so it receives btnEnable only while this activity is alive.
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("btnEnable");
        registerReceiver(myReceiver, filter);

    }

    /**
     * Public with a single View parameter, the signature Android requires for a handler named in a
     * layout's onClick attribute.
     */
    public void daijia(View view) {
        Intent intent = new Intent(this, MyJourneyActivity.class);
        intent.putExtra("orderType", "3");
        startActivity(intent);
    }

    public void baoche(View view) {
        startActivity(new Intent(this, InterCityOrderHistoryActivity.class));
    }

    public void zuche(View view) {
        startActivity(new Intent(this, RentCarHistoryOrderActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
    }

    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only btnEnable, so this branch runs on every delivery and makes
            // the first entry tappable again.
            if (intent.getAction().equals("btnEnable")) {
                one_bn.setEnabled(true);
            }
        }
    }


}
