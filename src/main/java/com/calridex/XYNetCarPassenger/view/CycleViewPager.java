/*
 * Shows caller-built image views in a ViewPager, with a row of dots laid over its bottom-right
 * corner; onCreateView builds both in code. setData takes the views and the banner records. It
 * makes one dot per record and one page per view, then puts the pager on its first real page. From
 * then on, onPageSelected keeps currentPosition and the lit dot in step, and infoIndex maps a
 * pager position to a record. The adapter pages exactly the list it is given, so in cycle mode
 * that list must already hold the two copy pages.
 */
package com.calridex.XYNetCarPassenger.view;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calridex.XYNetCarPassenger.bean.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner fragment (declared in the screen's layout): a pager of image views with a dot per banner.
 * In cycle mode the views are [last, 1..n, first]; reaching either copy jumps to the real page, so
 * the banners go round. With wheel on, the page advances every time ms. A tap on a page reports
 * its banner, position and view to the ImageCycleViewListener.
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int position, View imageView);
    }

    /**
     * Bound to the main looper so the wheel runnable moves the pager on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<ADInfo> infos = new ArrayList<ADInfo>();
    private ImageCycleViewListener mImageCycleViewListener;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private List<View> indicators = new ArrayList<View>();
    private boolean isCycle;
    private boolean isWheel;
    /**
     * Read each time the wheel posts, so setTime changes the gap from the next posting on, not a
     * post already waiting.
     */
    private int time = 5000;
    /**
     * Pager position, not record index; set by setData and onPageSelected, read by the wheel and
     * the click listeners.
     */
    private int currentPosition;

    private final Runnable wheelRunnable = new Runnable() {
        @Override
        public void run() {
            // The chain ends, without reposting, once the wheel is off or there is at most one
            // page.
            if (isWheel && viewPager != null && imageViews.size() > 1) {
                // The modulo wraps the last index to 0: with 3 plain pages, position 2 goes to 0.
                // In cycle mode a step from the last real page lands on the end copy, and
                // onPageScrollStateChanged then jumps to page 1.
                viewPager.setCurrentItem((currentPosition + 1) % imageViews.size(), true);
                // Reposts itself; setWheel removes any pending post first, so only one chain runs.
                handler.postDelayed(this, time);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        viewPager = new ViewPager(inflater.getContext());
        viewPager.addOnPageChangeListener(this);
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(inflater.getContext());
        int padding = dp(8);
        indicatorLayout.setPadding(padding, padding, padding, padding);
        root.addView(indicatorLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // viewPager still holds the old pager after its view is gone, so the runnable's null check
        // would not stop it; removing the post does.
        handler.removeCallbacks(wheelRunnable);
    }

    /**
     * Call before setData.
     */
    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    /**
     * The lists are kept as passed, not copied. Dots follow list.size() and pages follow
     * views.size(), so in cycle mode views should be list.size() + 2 long, for example 5 views for
     * 3 banners. It needs onCreateView to have run, for indicatorLayout and viewPager.
     */
    public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
        imageViews = views;
        infos = list;
        mImageCycleViewListener = listener;
        // Clearing first lets setData be called again without piling up dots.
        indicatorLayout.removeAllViews();
        indicators.clear();
        for (int i = 0; i < infos.size(); i++) {
            View dot = new View(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            indicatorLayout.addView(dot, lp);
            indicators.add(dot);
        }
        for (int i = 0; i < imageViews.size(); i++) {
            // The listener reads currentPosition when tapped, so the position it reports is the
            // pager position, one above the record index in cycle mode.
            imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipping when there are no records also keeps infoIndex from taking a modulo
                    // by zero in cycle mode.
                    if (mImageCycleViewListener != null && !infos.isEmpty()) {
                        mImageCycleViewListener.onImageClick(infos.get(infoIndex(currentPosition)), currentPosition, v);
                    }
                }
            });
        }
        // A fresh adapter makes the pager drop its old pages and read the new views list.
        viewPager.setAdapter(new ViewPagerAdapter());
        // Cycle mode with more than one view starts on page 1, the first real banner, because page
        // 0 is the copy of the last.
        currentPosition = isCycle && imageViews.size() > 1 ? 1 : 0;
        viewPager.setCurrentItem(currentPosition, false);
        // For page 1 in cycle mode infoIndex gives 0, so the first dot lights.
        setIndicator(infoIndex(currentPosition));
    }

    /**
     * Turns the automatic page change on or off.
     */
    public void setWheel(boolean isWheel) {
        this.isWheel = isWheel;
        // Removing first keeps repeated calls from starting a second chain; the first step comes
        // one full interval later.
        handler.removeCallbacks(wheelRunnable);
        if (isWheel) {
            handler.postDelayed(wheelRunnable, time);
        }
    }

    /**
     * Milliseconds between automatic page changes.
     */
    public void setTime(int time) {
        this.time = time;
    }

    public void setIndicatorCenter() {
        // The cast holds because onCreateView added the dot row to a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorLayout.setLayoutParams(lp);
    }

    /**
     * The banner shown at a pager position.
     */
    private int infoIndex(int position) {
        // Plain mode and a single view use positions as record indexes directly.
        if (!isCycle || imageViews.size() <= 1) {
            return position;
        }
        // With 3 records and 5 pages: page 0 gives (0 - 1 + 3) % 3 = 2, the last record; page 1
        // gives 0; page 4 gives 3 % 3 = 0, the first.
        return (position - 1 + infos.size()) % infos.size();
    }

    private void setIndicator(int selected) {
        for (int i = 0; i < indicators.size(); i++) {
            // Each dot gets a new oval, opaque white when selected and translucent white
            // otherwise.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selected ? 0xFFFFFFFF : 0x88FFFFFF);
            indicators.get(i).setBackground(dot);
        }
    }

    private int dp(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 7 dp at density 1.5 is 10.5 +
        // 0.5 = 11 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onPageSelected(int position) {
        // Called for swipes, wheel steps and the copy-page jumps alike, so the dot follows each.
        currentPosition = position;
        setIndicator(infoIndex(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once a copy page has settled, move without animation to the real page it stands for.
        if (state == ViewPager.SCROLL_STATE_IDLE && isCycle && imageViews.size() > 2) {
            // More than two views means at least one real page between the copies. With 5 views,
            // settling on copy 0 jumps to 3 and settling on copy 4 jumps to 1. The jump comes back
            // through onPageSelected, which sets currentPosition and the dot.
            if (currentPosition == 0) {
                viewPager.setCurrentItem(imageViews.size() - 2, false);
            } else if (currentPosition == imageViews.size() - 1) {
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Pages are the caller's views themselves; the adapter only adds them to the pager and removes
     * them.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = imageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing on destroy lets the same view be added again when its page comes back.
            container.removeView((View) object);
        }
    }
}
