/*
 * Sign-in screen that takes a phone number with a country code and a password, plus a language
 * selector and links to the forgot-password and sign-up screens. Sign-in runs the checks in
 * isValidate and then calls the LoginWithEmail endpoint with the language, password, device type,
 * country code, phone number, app version and stored FCM token. On success it stores the user's
 * preferred language in the saved Preference, saves the login data, and chooses the next screen
 * from the user's verification and services state. Picking a language asks for confirmation, then
 * saves the choice and restarts the app. The host must be a MainActivity for the screen switches
 * to work.
 */
package com.melsalia.sp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.mukesh.countrypicker.fragments.CountryPicker;
import com.melsalia.sp.R;
import com.melsalia.sp.activities.HomeActivity;
import com.melsalia.sp.activities.MainActivity;
import com.melsalia.sp.customdialogs.CommonDialog;
import com.melsalia.sp.loadingindicator.LoadingBox;
import com.melsalia.sp.models.preference.Preference;
import com.melsalia.sp.models.userdata.LoginData;
import com.melsalia.sp.retrofit.ErrorCodes;
import com.melsalia.sp.retrofit.RestClient;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;
import com.melsalia.sp.utils.ProcessPhoenix;
import com.melsalia.sp.utils.Validations;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginAppFragment extends MyFragment implements View.OnClickListener {


    TextInputEditText edtPhoneNumber, edtEmail, edtPassword;
    TextInputLayout edtPhoneNumberLayout, edtPasswordLayout;
    Button btnSignIn, btnSignInFacebook;
    TextView textForgotPassword, selectLanguageLbl, signInLbl, textSignUpLbl, textSignUp;
    View view;
    Spinner selectLanguage;

    CountryCodePicker countryCodePicker;
    /**
     * Holds the selected dial code with a leading plus. init sets it to the picker's default, and
     * each country change replaces it.
     */
    private String countryCode;
    CountryPicker picker;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login_app_fragment, container, false);
        init();
        return view;
    }

    public void init() {
        signInLbl = view.findViewById(R.id.signInLbl);
        signInLbl.setText(CommonUtils.tr("Sign In", "SignInPage"));

        edtEmail = view.findViewById(R.id.input_email);
        Validations.getInstance().setEmailTextWatcher(edtEmail);
        countryCodePicker = view.findViewById(R.id.countryCodePicker);
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
            }
        });
        // Read after the listener is attached, so a code exists even if the user never changes
        // country.
        countryCode = countryCodePicker.getDefaultCountryCodeWithPlus();

        edtPhoneNumberLayout = view.findViewById(R.id.edtPhoneNumberLayout);
        edtPhoneNumberLayout.setHint(CommonUtils.tr("Phone Number", "SignInPage"));
        edtPhoneNumber = view.findViewById(R.id.input_phone_number);
        // The phone number field gets the shared phone watcher, but the value is checked again in
        // isValidate before sending.
        Validations.getInstance().setPhoneNumberTextWatcher(edtPhoneNumber);
        edtPasswordLayout = view.findViewById(R.id.edtPasswordLayout);
        edtPasswordLayout.setHint(CommonUtils.tr("Password", "SignInPage"));
        edtPassword = view.findViewById(R.id.input_password);
        btnSignIn = view.findViewById(R.id.btnSignIn);
        btnSignIn.setText(CommonUtils.tr("SIGN IN", "SignInPage"));
        btnSignInFacebook = view.findViewById(R.id.btn_sign_in_facebook);
        textForgotPassword = view.findViewById(R.id.textForgotPassword);
        textForgotPassword.setText(CommonUtils.tr("Forgot Password?", "SignInPage"));
        textSignUpLbl = view.findViewById(R.id.textSignUpLbl);
        textSignUpLbl.setText(CommonUtils.tr("Don't have an account?", "SignInPage"));
        textSignUp = view.findViewById(R.id.textSignUp);
        textSignUp.setText(CommonUtils.tr("Sign Up", "SignInPage"));

        btnSignIn.setOnClickListener(this);
        btnSignInFacebook.setOnClickListener(this);
        textForgotPassword.setOnClickListener(this);
        textSignUp.setOnClickListener(this);

        selectLanguageLbl = view.findViewById(R.id.selectLanguageLbl);
        selectLanguageLbl.setText(CommonUtils.tr("Language","None"));
        selectLanguage = view.findViewById(R.id.selectLanguage);
        // Position 0 is English and position 1 is Amharic. These indices must match the "EN"/"AM"
        // mapping used both when choosing the initial selection and in the confirm handler.
        String items[] = {CommonUtils.tr("English","None"), CommonUtils.tr("Amharic","None")};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectLanguage.setAdapter(adapter);

        // The saved language picks the start position. With no preference, or a code other than
        // "EN" or "AM", the spinner stays at position 0.
        Preference preference = CommonData.getPreference();
        if (preference == null){
            selectLanguage.setSelection(0,false);
        }else{
            if (preference.getSelectedLanguage().equals("EN")){
                selectLanguage.setSelection(0,false);
            }
            if (preference.getSelectedLanguage().equals("AM")){
                selectLanguage.setSelection(1,false);
            }
        }
        // Attached only after the start position has been set.
        selectLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                // Every selection first asks for confirmation. Nothing is saved and no restart
                // happens until the OK handler runs.
                CommonDialog.With(getActivity()).Show(CommonUtils.tr("Changing language will restart the app.","None"), new CommonDialog.OnOkButtonClicked(){

                    @Override
                    public void onClicked() {
                        // With no saved preference, a new one is made for the choice.
                        Preference chosen = preference == null ? new Preference() : preference;
                        if (position == 0){
                            chosen.setSelectedLanguage("EN");
                        }
                        if (position == 1){
                            chosen.setSelectedLanguage("AM");
                        }
                        CommonData.savePreference(chosen);
                        LoginData loginData = CommonData.getLoginData();
                        if (loginData != null){
                            // Copies the choice into the saved login data, so both stored copies
                            // name the same language after the restart.
                            loginData.getData().getUserDetails().setPreferredLanguage(chosen.getSelectedLanguage());
                            CommonData.saveLoginData(loginData);
                        }
                        // Restarts the process so that every CommonUtils.tr text is built again in
                        // the new language.
                        ProcessPhoenix.triggerRebirth(getActivity());
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });




    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignIn:
                // The server call is made only when every local check passes.
                if (isValidate()) {
                    LoginWithEmailServerCall();
                }
                break;
            // Forgot password and sign up replace this fragment with a third argument of false,
            // while the screens reached after login pass true.
            case R.id.textForgotPassword:
                ((MainActivity) getActivity()).ReplaceFragment(new ForgotPasswordFragment(), "ForgotPasswordFragment", false);
                break;
            case R.id.textSignUp:
                ((MainActivity) getActivity()).ReplaceFragment(new SignUpDetailsFragment(), "SignUpDetailsFragment", false);
                break;

        }
    }

    /**
     * Runs the checks in order and stops at the first failure, which shows a dialog. The order is:
     * phone empty, phone rejected by isValidMobile, password empty, password shorter than 6.
     * Example: a password of "abc12" has length 5 and fails only the last check. The email field
     * is not checked.
     */
    public boolean isValidate() {
        if (edtPhoneNumber.getText().toString().isEmpty()) {
            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Please enter your phone number.", "SignInPage"));
            return false;
        } else if (!CommonUtils.isValidMobile(edtPhoneNumber.getText().toString())) {
            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Please enter valid phone number.", "SignInPage"));
            return false;
        } else if (edtPassword.getText().toString().isEmpty()) {
            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Please enter password.", "SignInPage"));
            return false;
        } else if (edtPassword.getText().toString().length() < 6) {
            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Password must be at least 6 characters long.", "SignInPage"));
            return false;
        } else {
            return true;
        }
    }

    /**
     * The request carries the phone number, countryCode and password. The content of edtEmail is
     * not sent.
     */
    public void LoginWithEmailServerCall() {
        LoadingBox.showLoadingDialog(getActivity(), CommonUtils.tr("Loading...", "None"));
        String lang;
        // Falls back to "EN" when no language is stored.
        if (CommonUtils.getLanguage() == null) {
            lang = "EN";
        } else {
            lang = CommonUtils.getLanguage();
        }
        RestClient.getApiServicePojo().LoginWithEmail(lang, edtPassword.getText().toString(),
                CommonUtils.getDeviceType(), countryCode, edtPhoneNumber.getText().toString(),
                CommonUtils.getAppVersion(getActivity()), CommonData.getFCMToken() ,new Callback<LoginData>() {
                    @Override
                    public void success(LoginData loginData, Response response) {
                        String preferredLanguage = loginData.getData().getUserDetails().getPreferredLanguage();
                        // A missing language in the server reply is treated as "EN".
                        if (preferredLanguage == null){
                            preferredLanguage = "EN";
                        }
                        // With no saved preference, a new one is made for the user's language.
                        Preference preference = CommonData.getPreference() == null ? new Preference() : CommonData.getPreference();
                        preference.setSelectedLanguage(preferredLanguage);
                        CommonData.savePreference(preference);
                        // Login data is saved before navigation, so the next screen can read it.
                        CommonData.saveLoginData(loginData);
                        LoadingBox.dismissLoadingDialog();
                        // Routing, checked in order: phone not verified goes to OTPFragment;
                        // verified with no services goes to UpdateDetailsFragment; services
                        // present but not admin-verified goes to UnderReviewFragment; all three
                        // met opens HomeActivity.
                        if (loginData.getData().getUserDetails().getPhoneVerified()) {
                            if (loginData.getData().getUserDetails().getServices().size() > 0) {
                                if (loginData.getData().getUserDetails().getAdminVerified()) {
                                    CommonUtils.GoToActivity(getActivity(), HomeActivity.class);
                                } else {
                                    ((MainActivity) getActivity()).ReplaceFragment(new UnderReviewFragment(), "UnderReviewFragment", true);
                                }
                            } else {
                                ((MainActivity) getActivity()).ReplaceFragment(new UpdateDetailsFragment(), "UpdateDetailsFragment", true);
                            }
                        } else {
                            ((MainActivity) getActivity()).ReplaceFragment(new OTPFragment(), "OTPFragment", true);
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The loading dialog is dismissed before the error is handled, as in the
                        // success path.
                        LoadingBox.dismissLoadingDialog();
                        ErrorCodes.checkCode(getActivity(), error, false);
                    }
                });
    }
}
