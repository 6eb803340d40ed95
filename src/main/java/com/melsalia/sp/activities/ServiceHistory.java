/*
 * Shows the provider's bookings in two swipeable tabs, upcoming and completed, each a
 * BookedServices fragment. Every onResume refetches all orders, stores them through
 * CommonData.saveMyBookingsData and asks both fragments to update. The loading dialog appears only
 * when no bookings are stored yet. The pager adapter keeps its fragment list aligned with the
 * fragments actually on screen, so those update calls reach them.
 */
package com.melsalia.sp.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melsalia.sp.R;
import com.melsalia.sp.fragments.BookedServices;
import com.melsalia.sp.loadingindicator.LoadingBox;
import com.melsalia.sp.models.odersdata.myorders.MyBookings;
import com.melsalia.sp.retrofit.ErrorCodes;
import com.melsalia.sp.retrofit.RestClient;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ServiceHistory extends BaseActivity{

    ScreenSlidePagerAdapter adapter;

    TabLayout slidingTabStrip;

    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_history);
        setToolbar();
        init();
    }

    public void init()
    {
        viewPager = (ViewPager)findViewById(R.id.view_pager);
        slidingTabStrip = (TabLayout) findViewById(R.id.tabs);

        adapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());

        // The order of adding fixes the positions the server callback relies on: index 0 is the
        // upcoming tab and index 1 the completed tab.
        adapter.addFragment(BookedServices.newInstance(true),CommonUtils.tr("UPCOMING","ServiceHistoryPage"));
        adapter.addFragment(BookedServices.newInstance(false),CommonUtils.tr("COMPLETED","ServiceHistoryPage"));


        viewPager.setAdapter(adapter);

        slidingTabStrip.setupWithViewPager(viewPager);
    }

    private void setToolbar(){

        ((TextView)findViewById(R.id.toolbar_title)).setText(CommonUtils.tr("My Services","ServiceHistoryPage"));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.drawable.icon_nav_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * show only controls whether the loading dialog opens. The request always runs, and both
     * outcomes call dismiss either way.
     */
    public void getAllOrdersListServerCall(Boolean show){

        if (show)
            LoadingBox.showLoadingDialog(this, CommonUtils.tr("Loading...","None"));

        String accessToken = "bearer " + CommonData.getLoginData().getData().getAccessToken();
        String CURRENT_LANGUAGE = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();

        RestClient.getApiServicePojo().getAllOrders(CURRENT_LANGUAGE,accessToken, new Callback<MyBookings>() {

            @Override
            public void success(MyBookings dataResponse, Response response) {

                LoadingBox.dismissLoadingDialog();

                // Saved first, then both tabs are told to update. This relies on positions 0 and 1
                // holding BookedServices.
                CommonData.saveMyBookingsData(dataResponse);

                ((BookedServices)(adapter.mFragmentList.get(0))).updateAndNotifiy();
                ((BookedServices)(adapter.mFragmentList.get(1))).updateAndNotifiy();

            }

            @Override
            public void failure(RetrofitError error) {
                LoadingBox.dismissLoadingDialog();
                ErrorCodes.checkCode(ServiceHistory.this, error, true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not just the first, so the bookings are always
        // refetched. The spinner shows only when nothing is stored yet.
        if(CommonData.getMyBookingsData()==null)
            getAllOrdersListServerCall(true);
        else
            getAllOrdersListServerCall(false);
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by tab position. addFragment
     * appends to both, so they stay the same length.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Read directly by the server callback in the outer class, so it must hold the live
         * fragment at each position, which instantiateItem maintains.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();

        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * The pager shows the fragments that the fragment manager restored after a recreate, so
         * the list is pointed at the fragment actually shown at each position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
    }

}
