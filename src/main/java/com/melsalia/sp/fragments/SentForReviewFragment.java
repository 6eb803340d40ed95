/*
 * Shows a fixed screen with two translated messages telling the user that the account is waiting
 * for admin verification and that they will be notified. onCreateView inflates the layout and
 * calls init to fill both labels.
 */
package com.melsalia.sp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsalia.sp.R;
import com.melsalia.sp.utils.CommonUtils;

public class SentForReviewFragment extends MyFragment implements View.OnClickListener {

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sent_for_review, container, false);
        init();
        return view;
    }

    /**
     * The labels are found through the view field, so this must run after it is inflated in
     * onCreateView.
     */
    public void init() {
        TextView titleLbl = (TextView)view.findViewById(R.id.titleLbl);
        titleLbl.setText(CommonUtils.tr("Your account has been sent for Admin verification.","None"));

        TextView subTitleLbl = (TextView)view.findViewById(R.id.subTitleLbl);
        subTitleLbl.setText(CommonUtils.tr("You will be notified soon.","None"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {

        }
    }
}
