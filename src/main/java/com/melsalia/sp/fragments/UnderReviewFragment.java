/*
 * Shows a screen telling the user the account awaits admin verification, with the label text taken
 * from the translation helper under the "None" group.
 */
package com.melsalia.sp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melsalia.sp.R;
import com.melsalia.sp.utils.CommonUtils;

public class UnderReviewFragment extends MyFragment implements View.OnClickListener {

    View view;
    TextView underReviewLbl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_under_review, container, false);
        init();
        return view;
    }

    public void init() {
        underReviewLbl = view.findViewById(R.id.underReviewLbl);
        underReviewLbl.setText(CommonUtils.tr("Your account is under verification by Admin. You will be notified soon.", "None"));
    }


    @Override
    public void onClick(View v) {
        // No view is given this listener here, so the empty switch handles nothing.
        switch (v.getId()) {
        }
    }
}
