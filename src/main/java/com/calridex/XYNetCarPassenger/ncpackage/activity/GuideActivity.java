/*
 * Onboarding pager shown before login. onCreate starts a request through initLoading, builds one
 * full-screen ImageView and one indicator dot per welcome image, and attaches the pager adapter
 * and listeners. A one-shot global-layout listener measures the distance between dots into
 * leftmax, which onPageScrolled then uses to slide the red point along with the swipe. Reaching
 * the last page shows the start button; tapping it stores START_MAIN as true and replaces this
 * screen with LoginMainActivity.
 */
package com.calridex.XYNetCarPassenger.ncpackage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.HttpRequestParams;
import com.calridex.XYNetCarPassenger.bean.LoginBean;
import com.calridex.XYNetCarPassenger.utils.GetUUID;
import com.calridex.XYNetCarPassenger.utils.HttpUtil;
import com.calridex.XYNetCarPassenger.utils.SPUtil;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;
import com.calridex.XYNetCarPassenger.utils.Util;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

//引导页面
public class GuideActivity extends Activity {

    /**
     * Preference key written as true through Util.putBoolean when the user taps the start button.
     */
    public static final String START_MAIN = "start_main";

    private static final String TAG = GuideActivity.class.getSimpleName();

    private ArrayList<ImageView> imageViews;

    private ViewPager viewpager;
    private Button btn_start_main;
    private ImageView iv_red_point;
    /**
     * Dot size and gap in pixels, derived from 6dp; it sets each dot's width, height and left
     * margin.
     */
    private int widthdpi;
    /**
     * Pixel distance between the left edges of two neighbouring dots; it stays 0 until the first
     * layout pass, so scrolls before then leave the red point at the left edge.
     */
    private int leftmax;
    private LinearLayout ll_point_group;

    private SPUtil spUtil = new SPUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);


        viewpager = (ViewPager) findViewById(R.id.viewpager);
        btn_start_main = (Button) findViewById(R.id.btn_start_main);
        ll_point_group = (LinearLayout) findViewById(R.id.ll_point_group);
        iv_red_point = (ImageView) findViewById(R.id.iv_red_point);

        //界面加载
        initLoading();

        // The number of images here fixes the page count, the number of dots and which index
        // counts as the last page.
        int[] ids = new int[]{R.mipmap.welcome1, R.mipmap.welcome2, R.mipmap.welcome3};
        //将 dp 转换为像素
        widthdpi = Util.dip2px(this, 6);
        Log.e(TAG, widthdpi + "--------------");
        imageViews = new ArrayList<ImageView>();
        for (int i = 0; i < ids.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(ids[i]);
            imageViews.add(imageView);

            //添加小圆点
            ImageView point = new ImageView(this);
            point.setBackgroundResource(R.drawable.icon_start);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthdpi, widthdpi);
            // The first dot has no left margin and every later dot a gap of widthdpi, so
            // neighbouring dots sit 2 × widthdpi apart; if widthdpi is 12 px, leftmax measures 24.
            if (i != 0) {
                params.leftMargin = widthdpi;
            }
            point.setLayoutParams(params);
            ll_point_group.addView(point);

        }

        // The adapter hands out the prebuilt views from imageViews rather than creating pages.
        viewpager.setAdapter(new MyPagerAdapter());

        // Dot positions are unknown until the views are laid out, so leftmax is measured in a
        // layout callback instead of here.
        iv_red_point.getViewTreeObserver().addOnGlobalLayoutListener(
                new MyOnGlobalLayoutListener());

        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());


        btn_start_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //访问过后点击开始访问按钮立即更新sp数据,保存sp
                Util.putBoolean(GuideActivity.this, START_MAIN, true);

                // finish() after starting the login screen keeps the back button from returning to
                // the guide.
                Intent intent = new Intent(GuideActivity.this, LoginMainActivity.class);
                startActivity(intent);
                finish();
            }
        });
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

    //界面加载
    protected void initLoading() {
        GetUUID.getUDID(this);
        String url = "http://192.168.0.101:9012/app/building/cityList";
        HttpRequestParams params = new HttpRequestParams();
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                Log.i("testss", "登录返回----------------" +s);
                try {
                    // Gson parses the body into LoginBean; malformed JSON raises
                    // JsonParseException, which is logged, and a null result is skipped.
                    LoginBean jsonObject = new Gson().fromJson(s, LoginBean.class);
                    if (jsonObject != null) {
                        String resultCode=jsonObject.getCode();
                    }
                } catch (JsonParseException e) {
                    Log.w(TAG, "startup response could not be parsed", e);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                // A request failure shows a "登录失败" toast on this screen.
                ToastUtils.showTaost(GuideActivity.this, "登录失败");
            }

            private void initErrors(String message) {
                ToastUtils.showTaost(GuideActivity.this, "验证码输入错误");
            }
        });
    }

    //viewpager的适配器
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page is a single reusable view, so destroyItem must have removed it from the
            // container before it is added again; adding a view that still has a parent throws
            // IllegalStateException.
            ImageView imageView = imageViews.get(position);
            container.addView(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view itself, so identity comparison is enough.
            return view == object;
        }

    }

    //页面切换监听，移动红点
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        //Viewpager被选中（最终确定）
        @Override
        public void onPageSelected(int position) {
            // With three images the button shows only at index 2 and is removed from layout on
            // every other page.
            if (position == imageViews.size() - 1) {
                //如果最后一页，就可以看到开始访问的按钮
                btn_start_main.setVisibility(View.VISIBLE);
            } else {
                btn_start_main.setVisibility(View.GONE);
            }
        }

        // 拖动
        // position;当前页面，及你点击滑动的页面
        // positionOffset:当前页面偏移的百分比
        // positionOffsetPixels:当前页面偏移的像素位置
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // viewpager界面滑动工程中会一直调用该方法

            int leftmargin = (int) (position * leftmax + leftmax * positionOffset);

            // Uses the margin computed just above, position × leftmax + leftmax × offset: with
            // leftmax 24, halfway from page 1 to page 2 gives 24 + 12 = 36 px. The cast requires
            // the red point's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) iv_red_point.getLayoutParams();
            params.leftMargin = leftmargin;
            iv_red_point.setLayoutParams(params);

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    //viewtree大视图的监听
    class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Unregisters itself on its first call so the measurement runs once, then takes the
         * difference between the left edges of the second and first dots; this needs at least two
         * dots, which the three images guarantee.
         */
        @Override
        public void onGlobalLayout() {
            //首次布局完成后移除该监听
            iv_red_point.getViewTreeObserver()
                    .removeGlobalOnLayoutListener(this);

            leftmax = ll_point_group.getChildAt(1).getLeft()
                    - ll_point_group.getChildAt(0).getLeft();
            Log.e(TAG, "leftmax==" + leftmax);
        }
    }


}
