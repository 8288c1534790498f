/*
 * Shows a first-run guide of four images in a ViewPager with a sliding dot indicator, and on the
 * last page swaps the dots for a button that opens the main screen. After layout, a global-layout
 * listener measures the spacing between the first two dots. onPageScrolled then sets the moving
 * dot's left margin to that spacing times the fractional page position. Tapping the button starts
 * CallcarMainActivity and finishes the guide.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.utils.AppApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页Activity
 */
public class CallcarGuideActivity extends Activity implements ViewPager.OnPageChangeListener,View.OnClickListener{

    private ViewPager vp;
    private List<Integer> picId;
    private ImageView point;
    /**
     * Pixel gap between two neighbouring indicator dots; it stays 0 until the first layout pass,
     * so the dot does not move before then.
     */
    private int width = 0;
    private LinearLayout pointGroup;
    private ImageView btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callcar_main_guide);
        AppApplication.getApp().addActivity(this);
        vp = ((ViewPager) findViewById(R.id.callcar_main_guide_vp));
        picId = new ArrayList<Integer>();
        picId.add(R.drawable.guide1);
        picId.add(R.drawable.guide2);
        picId.add(R.drawable.guide3);
        picId.add(R.drawable.guide4);
        point = (ImageView) findViewById(R.id.callcar_main_guide_point);
        btn = (ImageView) findViewById(R.id.callcar_main_guide_btn);
        btn.setOnClickListener(this);
        vp.setAdapter(new VpAdapter(this, picId));
        vp.setOnPageChangeListener(this);
        pointGroup = (LinearLayout) findViewById(R.id.callcar_main_guide_point_group);

        pointGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override

            public void onGlobalLayout() {
                // Runs on every layout pass and needs at least two children in the dot group.
                width = pointGroup.getChildAt(1).getLeft() - pointGroup.getChildAt(0).getLeft();
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Index 3 is the last of the four pages, where the button replaces the dots.
        if (position == 3) {
            btn.setVisibility(View.VISIBLE);
            pointGroup.setVisibility(View.GONE);
        }else {
            btn.setVisibility(View.GONE);
            pointGroup.setVisibility(View.VISIBLE);
        }
        // Position plus offset gives a fractional page index. Example: width 40, position 1,
        // offset 0.5 gives a left margin of 60, halfway between the second and third dots.
        position = (int) (width * positionOffset + width * position);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) point.getLayoutParams();
        params.leftMargin = position;
        point.setLayoutParams(params);

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /**
     * Inflates one image page per drawable id on demand and removes it from the container when the
     * pager discards it.
     */
    class VpAdapter extends PagerAdapter{
        private Context context;
        private List<Integer> list;

        public VpAdapter(Context context,List<Integer> list) {
            this.context=context;
            this.list=list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the inflated view itself, so identity comparison is enough.
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View vpItem=LayoutInflater.from(context).inflate(R.layout.callcar_main_guide_item, null);
            ((ImageView)vpItem.findViewById(R.id.callcar_main_guide_item)).setImageResource(list.get(position));
            container.addView(vpItem);
            return vpItem;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this,CallcarMainActivity.class);
        startActivity(intent);
        finish();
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
}
