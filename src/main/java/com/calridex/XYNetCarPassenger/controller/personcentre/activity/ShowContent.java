/*
 * Displays a title and a body passed as the "title" and "content" intent extras. Both extras are
 * read in onCreate before initView sets them on the two text views.
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseDrvidTitleActivity;

public class ShowContent extends BaseDrvidTitleActivity {
    private TextView tv_title;
    private TextView tv_view;
    private String stringTitle,stringExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showcontent_tv);
        stringTitle = getIntent().getStringExtra("title");
        stringExtra = getIntent().getStringExtra("content");
        initHead("展示", "", false);
        initView();
        initData();
        initEvent();
    }
    
    private void initView() {
        tv_title = findViewById(R.id.show_title);
        tv_view = findViewById(R.id.show_content);
        tv_view.setMovementMethod(ScrollingMovementMethod.getInstance()); //设置可以上下滚动
        tv_title.setText(stringTitle);
        tv_view.setText(stringExtra);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop removes this screen once it is no longer visible, so returning to the
        // app does not come back to it.
        finish();
    }


    private void initData() {
        
    }

    private void initEvent() {
        
    }
}
