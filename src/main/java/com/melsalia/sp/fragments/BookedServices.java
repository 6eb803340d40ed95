/*
 * Shows either the upcoming or the past bookings in a vertical RecyclerView backed by
 * BookedServicesAdapter. The "bool" argument set in newInstance decides which list is shown. An
 * empty-state label reads the bookings saved in CommonData: it appears with a translated message
 * when the chosen list has no items and is hidden otherwise. Pull-to-refresh asks the host
 * activity, which must be a ServiceHistory, to reload orders. The host calls updateAndNotifiy when
 * new data arrives, and that call redraws the adapter and rechecks the empty state.
 */
package com.melsalia.sp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melsalia.sp.R;
import com.melsalia.sp.activities.ServiceHistory;
import com.melsalia.sp.adapters.BookedServicesAdapter;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;

public class BookedServices extends MyFragment implements View.OnClickListener {

    View view;
    /**
     * Stays true when there are no arguments, so the fragment then shows the upcoming list.
     */
    Boolean isUpcomingFragment = true;
    private RecyclerView mRecyclerView;
    private BookedServicesAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public void updateAndNotifiy() {
        // Before its view exists (the pager has not made it yet) there is nothing to update; init
        // reads the saved data then.
        if (mAdapter == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
        checkIfDataExit();
    }

    TextView noServicesFound;

    /**
     * The flag is stored in the arguments bundle rather than a field, so it survives when the
     * system recreates the fragment. onCreate reads it back.
     */
    public static BookedServices newInstance(Boolean isUpcomingFragment) {
        BookedServices fragment = new BookedServices();
        Bundle args = new Bundle();
        args.putBoolean("bool", isUpcomingFragment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isUpcomingFragment = getArguments().getBoolean("bool");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_booked_services, container, false);
        init(view);
        return view;
    }

    /**
     * Needs the inflated view, so it runs from onCreateView. Assigning mAdapter here is what makes
     * updateAndNotifiy start doing work.
     */
    public void init(View v) {
        noServicesFound = v.findViewById(R.id.no_services_found);
        mRecyclerView = v.findViewById(R.id.booked_services_recycle_view);
        mRecyclerView.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets the same flag, so it can pick the matching list.
        mAdapter = new BookedServicesAdapter(getActivity(), isUpcomingFragment);
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout = v.findViewById(R.id.services_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(),R.color.azure), ContextCompat.getColor(getActivity(), R.color.saffron));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((ServiceHistory) getActivity()).getAllOrdersListServerCall(true);
                // Turns the spinner off at once, without waiting for the server call to finish.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        checkIfDataExit();
    }

    /**
     * If no bookings data is saved (null), both branches hide the label. Example: an upcoming list
     * of size 0 shows "No upcoming services were found.", while size 3 hides the label. INVISIBLE
     * still keeps the label's layout space.
     */
    public void checkIfDataExit() {
        if (isUpcomingFragment) {
            if (CommonData.getMyBookingsData() != null && CommonData.getMyBookingsData().getData().getUpcoming().size() == 0) {
                noServicesFound.setVisibility(View.VISIBLE);
                noServicesFound.setText(CommonUtils.tr("No upcoming services were found.", "ServiceHistoryPage"));
            } else {
                noServicesFound.setVisibility(View.INVISIBLE);
            }
        } else {
            if (CommonData.getMyBookingsData() != null && CommonData.getMyBookingsData().getData().getPast().size() == 0) {
                noServicesFound.setVisibility(View.VISIBLE);
                noServicesFound.setText(CommonUtils.tr("No completed services found.", "ServiceHistoryPage"));
            } else {
                noServicesFound.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
