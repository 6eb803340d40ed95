/*
 * Lets a logged-in user change their password from a form with old, new and confirm fields.
 * onCreate inflates the layout, sets up the toolbar's back arrow, and then calls init, which sets
 * the translated labels and registers the activity as the save button's click listener. A save tap
 * runs isValidate, and only if every check passes does changePasswordServerCall send the old and
 * new passwords with a bearer token and language value. A loading box stays up until the server
 * replies. Success shows a message whose OK button leaves the screen, while failures go to
 * ErrorCodes.checkCode.
 */
package com.melsalia.sp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.melsalia.sp.R;
import com.melsalia.sp.customdialogs.CommonDialog;
import com.melsalia.sp.loadingindicator.LoadingBox;
import com.melsalia.sp.models.CommonResponse;
import com.melsalia.sp.retrofit.ErrorCodes;
import com.melsalia.sp.retrofit.RestClient;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These fields are assigned in init, and isValidate and changePasswordServerCall read them, so
     * init must run before any click can arrive.
     */
    EditText inputOldPassword, inputNewPassword, inputConfirmPassword;
    Button btnSave;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setToolbar();
        init();
    }

    public void init() {

        TextView titleLbl = findViewById(R.id.titleLbl);
        titleLbl.setText(CommonUtils.tr("Change Password", "ChangePasswordPage"));

        TextInputLayout layout_old_password = findViewById(R.id.input_old_password_layout);
        layout_old_password.setHint(CommonUtils.tr("Old Password", "ChangePasswordPage"));
        inputOldPassword = findViewById(R.id.input_old_password);

        TextInputLayout layout_new_password = findViewById(R.id.input_new_password_layout);
        layout_new_password.setHint(CommonUtils.tr("New Password", "ChangePasswordPage"));
        inputNewPassword = findViewById(R.id.input_new_password);

        TextInputLayout layout_confirm_password = findViewById(R.id.input_confirm_password_layout);
        layout_confirm_password.setHint(CommonUtils.tr("Confirm Password", "ChangePasswordPage"));
        inputConfirmPassword = findViewById(R.id.input_confirm_password);

        btnSave = findViewById(R.id.btn_save);
        btnSave.setText(CommonUtils.tr("SAVE", "ChangePasswordPage"));
        btnSave.setOnClickListener(this);

    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees one dialog. For
     * example, an old password of "abc" with an empty new password reports the empty new password,
     * because both emptiness checks come before the length checks. Nothing is trimmed, so "secret1
     * " and "secret1" count as a mismatch.
     */
    public boolean isValidate() {

        if(inputOldPassword.getText().toString().isEmpty()) {
            CommonDialog.With(this).Show(CommonUtils.tr("Please enter the old password.", "ChangePasswordPage"));
            return false;
        }
        if(inputNewPassword.getText().toString().isEmpty()) {
            CommonDialog.With(this).Show(CommonUtils.tr("Please enter a new password.", "ChangePasswordPage"));
            return false;
        }
        if(inputOldPassword.getText().toString().length() < 6) {
            CommonDialog.With(this).Show(CommonUtils.tr("Old Password must be at least 6 characters long.", "ChangePasswordPage"));
            return false;
        }
        if(inputNewPassword.getText().toString().length() < 6) {
            CommonDialog.With(this).Show(CommonUtils.tr("New Password must be at least 6 characters long.", "ChangePasswordPage"));
            return false;
        }
        // Confirm is never checked for emptiness on its own. An empty confirm field fails here
        // instead, since the new password already has at least 6 characters.
        if(!inputNewPassword.getText().toString().equals(inputConfirmPassword.getText().toString())) {
            CommonDialog.With(this).Show(CommonUtils.tr("New Password and Confirm Password should be the same.", "ChangePasswordPage"));
            return false;
        }

        return true;
    }

    /**
     * If the layout has no toolbar view, this does nothing and there is no back arrow.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The translated title is shown in titleLbl, so the action bar's own title is hidden.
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

    public void changePasswordServerCall() {

        // The dialog is shown before the request and dismissed in both callbacks, so every outcome
        // removes it.
        LoadingBox.showLoadingDialog(this, CommonUtils.tr("Loading...", "None"));

        // This needs stored login data with an access token, and the token gets a "bearer "
        // prefix.
        String mBearer = "bearer " + CommonData.getLoginData().getData().getAccessToken();
        // If no language is set, "EN" is sent.
        String mLanguage = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
        RestClient.getApiServicePojo().changePassword(mLanguage, mBearer, inputOldPassword.getText().toString(), inputNewPassword.getText().toString(),
                new Callback<CommonResponse>() {
            @Override
            public void success(CommonResponse commonResponse, Response response) {
                LoadingBox.dismissLoadingDialog();
                // The screen closes only after the user taps OK on the success message.
                CommonDialog.With(ChangePasswordActivity.this).Show(CommonUtils.tr("Password has been changed successfully.", "ChangePasswordPage"), false, new CommonDialog.OnOkButtonClicked() {
                    @Override
                    public void onClicked() {
                        onBackPressed();
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                LoadingBox.dismissLoadingDialog();
                // Any request failure is passed to ErrorCodes for handling. The form keeps what
                // the user typed.
                ErrorCodes.checkCode(ChangePasswordActivity.this, error, true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Save is the only view registered with this listener, so other ids are ignored.
        switch (v.getId()) {
            case R.id.btn_save:
                if(isValidate())
                    changePasswordServerCall();
                break;
        }

    }
}
