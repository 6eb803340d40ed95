/*
 * Shows the screen where the user types a four-character code and either submits it for
 * verification or asks for a new one. onCreateView inflates the layout and then calls init, which
 * sets the translated labels, wires both buttons to onClick and configures the pin boxes. onClick
 * routes Proceed through isValidate to verifyOTPServerCall, and Resend straight to
 * resendVerifyOTPServerCall. Both calls show a loading dialog, send the stored access token and
 * language, and close the dialog in each callback. A successful verification marks the saved login
 * as phone-verified and then picks the next screen.
 */
package com.melsalia.sp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dpizarro.pinview.library.PinView;
import com.dpizarro.pinview.library.PinViewSettings;
import com.melsalia.sp.R;
import com.melsalia.sp.activities.HomeActivity;
import com.melsalia.sp.activities.MainActivity;
import com.melsalia.sp.customdialogs.CommonDialog;
import com.melsalia.sp.loadingindicator.LoadingBox;
import com.melsalia.sp.models.CommonResponse;
import com.melsalia.sp.retrofit.ErrorCodes;
import com.melsalia.sp.retrofit.RestClient;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;
import com.melsalia.sp.utils.Log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OTPFragment extends MyFragment implements View.OnClickListener {


    TextView titleLbl;
    Button proceed;
    TextView txtResend;
    PinView pinView;

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field because init finds every child through it, so init
        // must run after this assignment.
        view = inflater.inflate(R.layout.fragment_otp, container, false);
        init();
        return view;
    }

    public void init() {
        titleLbl = (TextView) view.findViewById(R.id.titleLbl);
        titleLbl.setText(CommonUtils.tr("Enter the code we have sent you.", "VerityPhoneNumberPage"));

        proceed = (Button) view.findViewById(R.id.btn_proceed);
        proceed.setText(CommonUtils.tr("PROCEED", "VerityPhoneNumberPage"));

        txtResend = (TextView) view.findViewById(R.id.text_resend);
        txtResend.setText(CommonUtils.tr("Resend", "VerityPhoneNumberPage"));

        TextView tvResendLbl = (TextView) view.findViewById(R.id.resendLbl);
        tvResendLbl.setText(CommonUtils.tr("Didn't received the code?", "VerityPhoneNumberPage"));

        txtResend = (TextView) view.findViewById(R.id.text_resend); // resend label
        proceed.setOnClickListener(this);
        txtResend.setOnClickListener(this);

        pinView = (PinView) view.findViewById(R.id.pinView);
        // Four boxes match the exact length that isValidate demands; the boxes show digits
        // unmasked and use the app's text colour and size.
        final PinViewSettings pinViewSettings = new PinViewSettings.Builder()
                .withMaskPassword(false)
                .withDeleteOnClick(true)
                .withColorTextPinBox(ContextCompat.getColor(getActivity(), R.color.brownish_grey))
                .withKeyboardMandatory(false)
                .withSplit(" ")
                .withNumberPinBoxes(4)
                .withTextSizePinBox(getResources().getDimension(R.dimen.normal_textsize))
                .withNativePinBox(true)
                .build();
        pinView.setSettings(pinViewSettings);
        pinView.setCustomDrawablePinBox(R.drawable.pin_box);

        // Finishing the boxes only writes a log line; nothing is sent until Proceed is tapped.
        pinView.setOnCompleteListener(new PinView.OnCompleteListener() {

            @Override
            public void onComplete(boolean completed, final String pinResults) {
                if (completed) {
                    Log.e("pinResults", "completed");
                }
            }
        });
    }
    public boolean isValidate() {

        // Surrounding spaces are trimmed before the length check, so only a four-character result
        // passes; for example, two filled boxes give a length of 2, which shows the message and
        // returns false without a server call.
        String txtPin = pinView.getPinResults().trim();
        if (txtPin.length() != 4) {
            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Please enter OTP.", "VerityPhoneNumberPage"));
            return false;
        }
        return true;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_proceed:
                // The server call is made only when isValidate returns true, since it has already
                // shown its own message otherwise.
                if (isValidate())
                    verifyOTPServerCall(pinView.getPinResults());
                break;
            case R.id.text_resend: //Resend OTP
                resendVerifyOTPServerCall();
                break;
        }
    }

    /**
     * Resend VarifyOTP
     */
    public void resendVerifyOTPServerCall() {
        LoadingBox.showLoadingDialog(getActivity(),CommonUtils.tr("Loading...","None"));
        // The header is "bearer " followed by the stored token, and the chain has no null checks,
        // so login data must already be saved when this runs.
        String authorization="bearer "+ CommonData.getLoginData().getData().getAccessToken();
        // When no language is set, "EN" is sent instead.
        String lang = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
        RestClient.getApiServicePojo().ResendVarifyOTP(lang,authorization, new Callback<CommonResponse>() {
            @Override
            public void success(CommonResponse commonResponse, Response response) {
                // The dialog is closed before the attach check so that it never stays open after
                // the fragment is gone.
                LoadingBox.dismissLoadingDialog();
                Log.v("Resend VarifyOTP", CommonUtils.beanToString(commonResponse)) ;
                // A screen left or turned meanwhile is no longer attached and shows nothing.
                if (getActivity() == null) {
                    return;
                }
                CommonDialog.With(getActivity()).Show(CommonUtils.tr("OTP has been sent successfully.", "VerityPhoneNumberPage"));
            }

            @Override
            public void failure(RetrofitError error) {
                LoadingBox.dismissLoadingDialog();
                if (getActivity() == null) {
                    return;
                }
                // Both the display of the failure and the action taken on it are left to
                // ErrorCodes.checkCode with the current activity.
                ErrorCodes.checkCode(getActivity(), error, true);
            }
        });
    }

    /**
     * VarifyOTP
     * @param otp the entered code
     */

    public void verifyOTPServerCall(String otp) {
        LoadingBox.showLoadingDialog(getActivity(),CommonUtils.tr("Loading...","None"));
        String authorization="bearer "+ CommonData.getLoginData().getData().getAccessToken();
        String lang = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
        RestClient.getApiServicePojo().VarifyOTP(lang,authorization, otp, "", new Callback<CommonResponse>() {
            @Override
            public void success(CommonResponse commonResponse, Response response) {
                Log.v("hello response = ", CommonUtils.beanToString(commonResponse) );
                LoadingBox.dismissLoadingDialog();
                // The verified flag is set and saved before the attach check, so the result is
                // kept even when no screen follows.
                CommonData.getLoginData().getData().getUserDetails().setPhoneVerified(true);
                CommonData.saveLoginData(CommonData.getLoginData());
                // A screen left or turned meanwhile is no longer attached: the verified phone is
                // saved, and the screen that is shown now stays.
                if (getActivity() == null) {
                    return;
                }
                // Routing: a user with at least one service who is admin-verified goes to
                // HomeActivity; one with services but no admin verification goes to
                // UnderReviewFragment; one with no services goes to UpdateDetailsFragment. Both
                // fragment branches cast the host to MainActivity.
                if (CommonData.getLoginData().getData().getUserDetails().getServices().size() > 0) {
                    if (CommonData.getLoginData().getData().getUserDetails().getAdminVerified()) {
                        CommonUtils.GoToActivity(getActivity(), HomeActivity.class);
                    } else {
                        ((MainActivity) getActivity()).ReplaceFragment(new UnderReviewFragment(), "UnderReviewFragment", true);
                    }
                } else {
                    ((MainActivity) getActivity()).ReplaceFragment(new UpdateDetailsFragment(), "UpdateDetailsFragment", true);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                LoadingBox.dismissLoadingDialog();
                if (getActivity() == null) {
                    return;
                }
                ErrorCodes.checkCode(getActivity(), error, true);
            }
        });
    }
}
