/*
 * Builds the tab pages for a FragmentPagerAdapter from a string of service-type digits and
 * supplies their titles and tab views. init removes the fragments from any earlier call, then adds
 * one fragment per digit found, in a fixed order, so the fragment and title lists stay the same
 * length and share indices. getTabView and setTabTextStyle share the tv field, so setTabTextStyle
 * acts on the view made by the latest getTabView call.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallCarSpecialLineFragment3;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarDsnDriverFragment1;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarIntercityFragment;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarNetCarFragment;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarNetCarOtherCityFragment;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarOtherTaxiFragment1;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarTaxiFragment1;
import com.calridex.XYNetCarPassenger.ncpackage.activity.RentCarFragment;

import java.util.ArrayList;
import java.util.List;

public class MapHomeAdapter extends FragmentPagerAdapter {
    private FragmentManager mFm;
    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mFragmentTitles = new ArrayList<>();
    private Context mContext;
    /**
     * Set once in the constructor and read in setTabTextStyle. Nothing in this class changes it.
     */
    private Integer mCurrentItem ;
    public MapHomeAdapter(FragmentManager fm, Context context, int currentItem) {
        super(fm);
        mFm = fm ;
        mContext = context;
        mCurrentItem = currentItem;
    }

    public void init(String data,boolean isLocal){
        // Removes the old fragments, and executePendingTransactions runs the removal at once, so
        // the manager no longer holds them when the new instances are created below.
        if(mFragments.size()>0){
            FragmentTransaction transaction = mFm.beginTransaction();
            for(int i = 0; i < mFragments.size(); i++){
                transaction.remove(mFragments.get(i));
            }
            transaction.commit();
            mFm.executePendingTransactions();
        }
        mFragments.clear();
        mFragmentTitles.clear();

        // Null or empty data gives a single default tab and skips the preference writes.
        if(TextUtils.isEmpty(data)){
            addFragment(new CallcarNetCarFragment(),"网约快车");
            return;
        }
        // contains looks for the digit anywhere in the string, so the order within data does not
        // matter. For data "72" with isLocal false, the tabs come out as
        // CallcarOtherTaxiFragment1, then CallCarSpecialLineFragment3. Digits 6, 8, 9 and 0 add no
        // tab.
        if(data.contains("1")){
            if(isLocal){
                addFragment(new CallcarNetCarFragment(),"网约快车");
            }else{
                addFragment(new CallcarNetCarOtherCityFragment(),"网约快车");
            }
        }
        if(data.contains("2")){
           if(isLocal){
               addFragment(new CallcarTaxiFragment1(),"出租车");
           }else{
               addFragment(new CallcarOtherTaxiFragment1(),"出租车");
           }
        }
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("config", mContext.MODE_PRIVATE);

        // Types 3 and 4 also write "1" to the "config" preferences under the fragment's class
        // name. commit makes the write finish before init returns. init never clears these keys
        // when a type is absent.
        if(data.contains("3")){
            addFragment(new CallcarIntercityFragment(),"城际");
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("CallcarIntercityFragment","1");
            edit.commit();
        }
        if(data.contains("4")){
            addFragment(new RentCarFragment(),"租赁");
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("RentCarFragment","1");
            edit.commit();
        }
       if(data.contains("5")){
            addFragment(new CallcarDsnDriverFragment1(),"代驾");
        }
        if(data.contains("7")){
            addFragment(new CallCarSpecialLineFragment3(),"城际网约");
        }
    }


    public void addFragment( Fragment fragment, String titles){
        mFragments.add(fragment);
        mFragmentTitles.add(titles);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitles.get(position);
    }


    private TextView tv ;
    /**
     * Inflates a tab view labelled with the title at that position, marks position 0 as selected,
     * and keeps the view's TextView in tv for the next setTabTextStyle call.
     */
    public View getTabView(int int_pos) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.top_tab_item,null);
        tv = v.findViewById(R.id.top_titie_textView);
        tv.setText(getPageTitle(int_pos));
        if (int_pos == 0) {
            v.setSelected(true);
        }
        return v;
    }

    /**
     * Must follow a getTabView call, because tv is null before the first one. mCurrentItem is
     * unboxed for the comparison, so only the starting position's tab turns bold.
     */
    public void setTabTextStyle(int pos){
        if(pos == mCurrentItem){
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }else{
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }
}
