package com.calridex.XYNetCarPassenger.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calridex.XYNetCarPassenger.R;

/**
 * Base for screens that bring their own layout with a title bar in it. After setContentView the
 * screen calls initHead; the layout must hold title_tv and base_confirm_tv, the ids of the shared
 * title bar (base_activity_title). Its back button may use android:onClick="backClick".
 */
public class BaseDrvidTitleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Sets the title and the confirm text; the confirm button is shown only with showConfirm.
     */
    public void initHead(String headTitle, String confirmTitle, boolean showConfirm) {
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        TextView confirmTv = (TextView) findViewById(R.id.base_confirm_tv);
        titleTv.setText(headTitle);
        confirmTv.setText(confirmTitle);
        confirmTv.setVisibility(showConfirm ? View.VISIBLE : View.GONE);
    }

    public void backClick(View view) {
        finish();
    }
}
