/*
 * Shows the provider's referral code, a benefits text and the referral bonus earned, all loaded
 * with one spReferalDetails request when the screen opens. The benefits text is built from the
 * response, as fixed amounts when the referral type is 1 and as percentages otherwise. That text
 * is later reused in the terms dialog. The share button sends the referral code and a store link
 * as plain text through the system chooser.
 */
package com.melsalia.sp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melsalia.sp.R;
import com.melsalia.sp.customdialogs.CommonDialog;
import com.melsalia.sp.loadingindicator.LoadingBox;
import com.melsalia.sp.models.refferaldetails.RefferalDetails;
import com.melsalia.sp.retrofit.RestClient;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReferAndEarnActivity extends BaseActivity implements View.OnClickListener {
    private Button btnShare;
    private TextView tvReffereBenefits,tvReffereCode,tvTermsAndConditions,tvMyEarnings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn);
        setToolbar();
        init();
        getRefferalDetails();
    }

    /**
     * On success, referral type 1 means fixed amounts for the referrer and the referred user, and
     * any other type is read as percentages. The bonus is passed on as text or as null. The loader
     * is dismissed only after the views are filled. On failure only the loader is dismissed, so
     * the views keep the text they had.
     */
    private void getRefferalDetails() {
        LoadingBox.showLoadingDialog(this, CommonUtils.tr("Loading...", "None"));

        String token = "bearer " + CommonData.getLoginData().getData().getAccessToken();
        String language = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();

        RestClient.getApiServicePojo().spReferalDetails(language, token, new Callback<RefferalDetails>() {
            @Override
            public void success(RefferalDetails refferalDetails, Response response) {
                if (refferalDetails.getData().getReferralType() == 1){
                    tvReffereBenefits.setText(
                            "Invite your friends and get Birr. "+ refferalDetails.getData().getReferrerValue().toString() + " and the new user gets Birr. " + refferalDetails.getData().getRefferredToValue().toString() + " " +
                            "when the new user successful completes a order."
                    );
                } else {
                    tvReffereBenefits.append(
                            "Invite your friends and get "+ refferalDetails.getData().getReferrerValue().toString() +"% of total cost of new user orders and the new user gets "+refferalDetails.getData().getRefferredToValue().toString()+"% of total cost of order on successful completion of order."
                    );
                }
                // A missing bonus reaches setDataOnView as null, which is shown as 0.
                if (refferalDetails.getData().getReferralBonus() != null){
                    setDataOnView(refferalDetails.getData().getReferralBonus().toString());
                } else {
                    setDataOnView(null);
                }
                LoadingBox.dismissLoadingDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                LoadingBox.dismissLoadingDialog();
            }
        });
    }

    /**
     * The referral code comes from the cached login data, not from the response, and the terms
     * label is rendered from an HTML string resource. A bonus of 250 shows as "My Referral Bonus :
     * Birr. 250", and null shows 0.
     */
    private void setDataOnView(String referralBonus) {
        tvReffereCode.setText(CommonData.getLoginData().getData().getUserDetails().getReferral_code());
        tvTermsAndConditions.setText(Html.fromHtml(getString(R.string.text_terms_amp_conditions)));
        if (referralBonus != null){
            tvMyEarnings.setText("My Referral Bonus : Birr. "+referralBonus);
        }else tvMyEarnings.setText("My Referral Bonus : Birr. 0");
    }

    private void setToolbar() {
        TextView tvToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText("Refer & Earn");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The back arrow calls onBackPressed, so it behaves like the system back key.
            toolbar.setNavigationIcon(R.drawable.icon_nav_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

    }

    private void init() {
        btnShare = findViewById(R.id.btnShare);
        btnShare.setOnClickListener(this);

        tvReffereBenefits = findViewById(R.id.tv_refferer_benifits);
        tvReffereCode = findViewById(R.id.tvReferCode);
        tvTermsAndConditions = findViewById(R.id.tv_terms_condition);
        tvMyEarnings = findViewById(R.id.tv_my_earnings);
        // The terms label is clickable, and onClick opens the terms dialog from it.
        tvTermsAndConditions.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnShare :
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The store link is built from the running app's package name, so it points at the
                // installed app's own listing.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Checkout this Application and earn money, Use my Refferal Code in Sign up. CODE : "
                        + CommonData.getLoginData().getData().getUserDetails().getReferral_code().toString() + " \n"
                        + " DOWNLOAD NOW : " +"https://play.google.com/store/apps/details?id="+getPackageName());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Send via"));
                break;
            case R.id.tv_terms_condition :
                // Point 2 repeats the benefits label as it reads when tapped, which holds the
                // response text only after a successful load.
                CommonDialog.With(this).Show("Terms and Conditions\n"+"1. Your friend will sign up using your referral code at Sign up page.\n"+"2. "+tvReffereBenefits.getText().toString()+"\n"+"3. You can win unlimited referral bonus.\n"+"4. Helpora reserves the right to modify/withdraw the offer at its own discretion.\n");
                break;
        }

    }
}
