/*
 * Password-reset screen that asks for an email address. Tapping proceed first checks the address
 * with CommonUtils.isValidEmail; if the check fails, a translated dialog is shown and nothing is
 * sent. A valid address goes to the ForgotPassword endpoint together with a language code, while a
 * loading dialog is shown. Both outcomes dismiss the loading dialog first. Success clears the
 * field and shows the server's message, and failure hands the error to ErrorCodes.checkCode.
 */
package com.melsalia.sp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melsalia.sp.R;
import com.melsalia.sp.customdialogs.CommonDialog;
import com.melsalia.sp.loadingindicator.LoadingBox;
import com.melsalia.sp.models.CommonResponse;
import com.melsalia.sp.retrofit.ErrorCodes;
import com.melsalia.sp.retrofit.RestClient;
import com.melsalia.sp.utils.CommonUtils;
import com.melsalia.sp.utils.Validations;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgotPasswordFragment extends MyFragment implements View.OnClickListener {


    TextView resetForgotPassword;
    TextInputLayout inputLayoutEmail;
    TextInputEditText edtEmail;
    Button btnProceed;
    View view;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        init();
        return view;
    }

    /**
     * Relies on the view field, so it must run after the inflate in onCreateView.
     */
    public void init() {
        resetForgotPassword = view.findViewById(R.id.resetForgotPassword);
        resetForgotPassword.setText(CommonUtils.tr("Reset Forgotten Password", "ForgotPasswordPage"));
        inputLayoutEmail = view.findViewById(R.id.inputLayoutEmail);
        inputLayoutEmail.setHint(CommonUtils.tr("Email ID", "ForgotPasswordPage"));
        edtEmail = view.findViewById(R.id.input_email);
        // Attaches the shared email watcher to the field. Submission still depends on the
        // isValidEmail check in onClick.
        Validations.getInstance().setEmailTextWatcher(edtEmail);
        btnProceed = view.findViewById(R.id.btnProceed);
        btnProceed.setText(CommonUtils.tr("PROCEED", "ForgotPasswordPage"));
        btnProceed.setOnClickListener(this);
    }

    public void forgotPasswordServerCall(String email) {
        LoadingBox.showLoadingDialog(getActivity(), CommonUtils.tr("Loading...", "None"));
        String lang;
        // Falls back to "EN" when no language is stored.
        if (CommonUtils.getLanguage() == null) {
            lang = "EN";
        } else {
            lang = CommonUtils.getLanguage();
        }
        RestClient.getApiServicePojo().ForgotPassword(lang, email, new Callback<CommonResponse>() {
            @Override
            public void success(CommonResponse commonResponse, Response response) {
                LoadingBox.dismissLoadingDialog();
                // The field is cleared only on success, so after a failure the entered address
                // stays for a retry.
                edtEmail.setText("");
                CommonDialog.With(getActivity()).Show(commonResponse.getMessage());
            }

            @Override
            public void failure(RetrofitError error) {
                LoadingBox.dismissLoadingDialog();
                ErrorCodes.checkCode(getActivity(), error, false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the proceed button is handled. Other ids fall through without any action.
        switch (v.getId()) {
            case R.id.btnProceed:
                if (!CommonUtils.isValidEmail(edtEmail.getText().toString())) {
                    CommonDialog.With(getActivity()).Show(CommonUtils.tr("Please enter valid email.", "ForgotPasswordPage"));
                } else {
                    forgotPasswordServerCall(edtEmail.getText().toString());
                }
        }
    }
}
