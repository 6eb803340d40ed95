/*
 * Shows the user's notifications in a vertical list with pull-to-refresh, fetching them from the
 * server on open and on each swipe. Fetched data is stored through
 * CommonData.saveNotificationData, the list is redrawn with notifyDataSetChanged, and
 * checkIfDataExit toggles the empty-state text from the stored data. init must run before
 * getNotificationDataServerCall because the callback uses the swipe layout and adapter it sets up.
 */
package com.melsalia.sp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melsalia.sp.R;
import com.melsalia.sp.adapters.NotificationsAdapter;
import com.melsalia.sp.loadingindicator.LoadingBox;
import com.melsalia.sp.models.notificationscreen.NotificationData;
import com.melsalia.sp.retrofit.ErrorCodes;
import com.melsalia.sp.retrofit.RestClient;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;
import com.melsalia.sp.utils.Log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

//This activity is used to show the list of notifications
public class NotificationScreenActivity extends BaseActivity
{
    private RecyclerView mRecyclerView;
    private NotificationsAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView noNotificationsFound;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_screen);
        setToolbar();
        init();
        getNotificationDataServerCall();
    }

    private void setToolbar()
    {
        TextView titleTV = ((TextView) findViewById(R.id.toolbar_title));
        titleTV.setText(CommonUtils.tr("Notifications","None"));
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mActionBarToolbar != null)
        {
            setSupportActionBar(mActionBarToolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The back arrow behaves like the system back button.
            mActionBarToolbar.setNavigationIcon(R.drawable.icon_nav_back);
            mActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }
    }

    public void init()
    {
        noNotificationsFound = (TextView) findViewById(R.id.no_notifications_found);

        mRecyclerView = (RecyclerView) findViewById(R.id.notifications_recycle_view);
        mRecyclerView.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new NotificationsAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        //Setting SwipeRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.notifications_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.azure), ContextCompat.getColor(getApplicationContext(), R.color.saffron));
        // Each pull re-runs the same fetch; the callback stops the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotificationDataServerCall();
            }
        });
    }

    /**
     * Shows the empty-state text when no notification data is stored or its list is empty, and
     * hides it otherwise.
     */
    private void checkIfDataExit()
    {
        if (   CommonData.getNotificationData() == null || CommonData.getNotificationData().getNotificationList().size() == 0)
        {
            noNotificationsFound.setVisibility(View.VISIBLE);
        }
        else
        {
            noNotificationsFound.setVisibility(View.GONE);
        }
    }

    /**
     * The blocking loading dialog appears only when nothing is cached, so a refresh over existing
     * data shows just the swipe spinner. The empty state is updated from the cached data before
     * the request goes out.
     */
    public void getNotificationDataServerCall()
    {
        //To check data is available. if not than show progressbar
        if( CommonData.getNotificationData() == null || CommonData.getNotificationData().getNotificationList().size() == 0)
        {
            LoadingBox.showLoadingDialog(this, CommonUtils.tr("Loading...","None"));
        }
        checkIfDataExit();
        String mToken = "bearer " + CommonData.getLoginData().getData().getAccessToken();
        String lang = CommonUtils.getLanguage()==null ? "EN" : CommonUtils.getLanguage();
        RestClient.getApiServicePojo().getNotifications(lang, mToken, new Callback<NotificationData>()
        {
            @Override
            public void success(NotificationData notificationData, Response response)
            {
                // Both indicators are cleared on success and on failure, whichever one started the
                // call.
                LoadingBox.dismissLoadingDialog();
                mSwipeRefreshLayout.setRefreshing(false);
                // Stored before checkIfDataExit, which reads it back from CommonData.
                CommonData.saveNotificationData(notificationData);
                Log.v("notificationData", notificationData.getNotificationList().size() + ",");
                checkIfDataExit();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error)
            {
                LoadingBox.dismissLoadingDialog();
                mSwipeRefreshLayout.setRefreshing(false);
                // Error handling is left to ErrorCodes.checkCode; the stored notification data is
                // not changed.
                ErrorCodes.checkCode(NotificationScreenActivity.this, error, true);
            }
        });
    }
}
