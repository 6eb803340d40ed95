/*
 * Sets its own toolbar with a translated title and a back arrow, fills the labels with translated
 * text and the two contact values from the constants, and routes both row taps through the one
 * onClick. The constants are the only source of the number and the address: the shown text and the
 * action both read them, so changing a constant changes both together.
 */
package com.melsalia.sp.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melsalia.sp.R;
import com.melsalia.sp.utils.CommonUtils;
import com.melsalia.sp.utils.Log;

/**
 * Help screen, opened from the home drawer: the support team's phone number and email address.
 * Tapping the phone row opens the dialler with the number filled in; tapping the email row opens
 * a mail app with a new message to the address.
 */
public class CustomerSupport extends BaseActivity implements View.OnClickListener {

    /**
     * Placeholders: the support team's real number and address go here.
     */
    private static final String SUPPORT_PHONE = "+251000000000";
    private static final String SUPPORT_EMAIL = "support@service.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setToolbar and init, because both look up its views.
        setContentView(R.layout.activity_customer_support);
        setToolbar();
        init();
    }

    private void setToolbar() {
        TextView titleTV = (TextView) findViewById(R.id.toolbar_title);
        titleTV.setText(CommonUtils.tr("Help", "CustomerSupportPage"));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The title is drawn by the toolbar_title TextView, so the toolbar's own title is
            // hidden to avoid showing it twice.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.drawable.icon_nav_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow behaves like the system back key.
                    onBackPressed();
                }
            });
        }
    }

    private void init() {
        ((TextView) findViewById(R.id.customer_support_lbl)).setText(CommonUtils.tr("Customer Support", "CustomerSupportPage"));

        ((TextView) findViewById(R.id.call_us_lbl)).setText(CommonUtils.tr("Call Us", "CustomerSupportPage"));
        ((TextView) findViewById(R.id.support_phone)).setText(SUPPORT_PHONE);
        findViewById(R.id.call_us).setOnClickListener(this);

        ((TextView) findViewById(R.id.email_us_lbl)).setText(CommonUtils.tr("Email Us", "CustomerSupportPage"));
        ((TextView) findViewById(R.id.support_email)).setText(SUPPORT_EMAIL);
        findViewById(R.id.email_us).setOnClickListener(this);
    }

    private void sendEmail() {
        // ACTION_SENDTO with a mailto URI is matched only by apps that handle email, so only mail
        // apps are offered.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", SUPPORT_EMAIL, null));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("CustomerSupport", "No app handles " + intent.getAction());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two rows registered in init reach here; any other id falls through with no
        // action.
        switch (v.getId()) {
            case R.id.call_us:
                CommonUtils.dialNumber(this, SUPPORT_PHONE);
                break;
            case R.id.email_us:
                sendEmail();
                break;
        }
    }
}
