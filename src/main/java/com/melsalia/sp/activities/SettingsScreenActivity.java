/*
 * Lets a logged-in user change their preferred language and availability status through two
 * spinners, each first set from the login data stored in CommonData. A language pick is confirmed
 * in a dialog, sent to the server, saved in the stored Preference and followed by a restart of the
 * app. An availability pick is sent at once and, on success, written into the stored login data
 * and shown by toggling two icons. Stored login data with user details must exist before init
 * runs, since it is read there without null checks.
 */
package com.melsalia.sp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melsalia.sp.R;
import com.melsalia.sp.customdialogs.CommonDialog;
import com.melsalia.sp.loadingindicator.LoadingBox;
import com.melsalia.sp.models.CommonResponse;
import com.melsalia.sp.models.preference.Preference;
import com.melsalia.sp.models.userdata.LoginData;
import com.melsalia.sp.retrofit.ErrorCodes;
import com.melsalia.sp.retrofit.RestClient;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;
import com.melsalia.sp.utils.ProcessPhoenix;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsScreenActivity extends BaseActivity {

    private Spinner selectLanguage;
    /**
     * Language code picked in the language spinner: "EN", "AM", or whatever stored code init read.
     * The listener writes it, and the dialog's OK passes it to the server call.
     */
    private String selectedLanguage;

    /**
     * Position 0 means "available" and 1 means "unavailable"; init, the listener and the failure
     * rollback all use this same mapping.
     */
    Spinner availabilityStatus;
    ImageView availableIcon,unavailableIcon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_screen);
        setToolbar();
        init();
    }

    /**
     * Shows the translated title in the layout's own text view and hides the action bar title so
     * it does not appear twice. Nothing is set up when the layout has no toolbar.
     */
    private void setToolbar() {
        ((TextView)findViewById(R.id.toolbar_title)).setText(CommonUtils.tr("Settings","HomePage"));

        Toolbar toolbar =  findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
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



    /**
     * Fills both spinners and selects the user's stored values before any listener is attached, so
     * those setSelection calls reach no listener and send nothing to the server.
     */
    public void init(){
        ((TextView)findViewById(R.id.availabilityLbl)).setText(CommonUtils.tr("Availability:","SettingsPage"));
        ((TextView)findViewById(R.id.preferedLanguageLbl)).setText(CommonUtils.tr("Preferred Language: ", "None"));

        selectLanguage=findViewById(R.id.selectLanguage);

        // Order matters: position 0 maps to "EN" and position 1 to "AM", both here and in the
        // listener below.
        String[] lang = new String[] {
                CommonUtils.tr("English", "None"),
                CommonUtils.tr("Amharic", "None")

        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lang);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        selectLanguage.setAdapter(adapter);


        // A null language counts as English, at position 0 with code "EN". A stored code other
        // than "EN" or "AM" leaves the spinner on its first entry while selectedLanguage keeps
        // that code.
        if(CommonData.getLoginData().getData().getUserDetails().getPreferredLanguage()==null){
            selectLanguage.setSelection(0,false);
            selectedLanguage="EN";
        }else {

            selectedLanguage=CommonData.getLoginData().getData().getUserDetails().getPreferredLanguage();
            if(selectedLanguage.equals("EN"))
                selectLanguage.setSelection(0,false);
            if(selectedLanguage.equals("AM"))
                selectLanguage.setSelection(1,false);
        }

        selectLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                // Any position other than 0 or 1 would keep the previous code. Nothing is sent
                // until the user presses OK in the dialog.
                if(i==0)
                    selectedLanguage="EN";
                if(i==1)
                    selectedLanguage="AM";

                CommonDialog.With(SettingsScreenActivity.this)
                        .Show(CommonUtils.tr("Changing language will restart the app.", "None"), new CommonDialog.OnOkButtonClicked() {
                            @Override
                            public void onClicked() {
                                changePreferredLanguageServerCall(selectedLanguage);
                            }
                        });



            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        availableIcon=(ImageView)findViewById(R.id.availableIcon);
        unavailableIcon=(ImageView)findViewById(R.id.unavailableIcon);

        availabilityStatus = (Spinner)findViewById(R.id.availabilityStatus);

        String[] availability = new String[] {
                CommonUtils.tr("Available", "None"),
                CommonUtils.tr("Unavailable", "None")
        };

        ArrayAdapter<String> availabilityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, availability);
        availabilityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        availabilityStatus.setAdapter(availabilityAdapter);


        // Any status other than the two known strings is shown as available at position 0, the
        // same fallback used after a successful change.
        if(CommonData.getLoginData().getData().getUserDetails().getAvailabilityStatus().equals("available"))
        {
            unavailableIcon.setVisibility(View.GONE);
            availableIcon.setVisibility(View.VISIBLE);
            availabilityStatus.setSelection(0,false);

        } else if(CommonData.getLoginData().getData().getUserDetails().getAvailabilityStatus().equals("unavailable"))
        {
            availableIcon.setVisibility(View.GONE);
            unavailableIcon.setVisibility(View.VISIBLE);
            availabilityStatus.setSelection(1,false);

        } else {
            unavailableIcon.setVisibility(View.GONE);
            availableIcon.setVisibility(View.VISIBLE);
            availabilityStatus.setSelection(0,false);
        }


        // Each pick is sent to the server at once, with no confirmation; the stored data and icons
        // change only on success.
        availabilityStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if(i==0) {
                    changeAvailabilityStatusServerCall("available");
                } else if(i==1) {
                    changeAvailabilityStatusServerCall("unavailable");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }


    /**
     * Sends the chosen code with the bearer access token and a language header that falls back to
     * "EN". On success the code is stored as the selected language in Preference before
     * ProcessPhoenix restarts the app, so the restarted app reads the new language. The parameter
     * shadows the field of the same name, and the callback uses the parameter.
     */
    public void changePreferredLanguageServerCall(final String selectedLanguage) {
        LoadingBox.showLoadingDialog(this, CommonUtils.tr("Loading...", "None"));
        String AuthToken = "bearer " + CommonData.getLoginData().getData().getAccessToken();

        String lang = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
        RestClient.getApiServicePojo().changePreferredLanguage(lang, AuthToken, selectedLanguage, new Callback<CommonResponse>() {
            @Override
            public void success(CommonResponse s, Response response) {
                Preference preference = CommonData.getPreference();
                preference.setSelectedLanguage(selectedLanguage);
                CommonData.savePreference(preference);
                LoadingBox.dismissLoadingDialog();

                ProcessPhoenix.triggerRebirth(SettingsScreenActivity.this);

            }

            @Override
            public void failure(RetrofitError error) {
                LoadingBox.dismissLoadingDialog();
                // On failure nothing is stored and the spinner keeps the new pick; ErrorCodes
                // decides how the error is shown.
                ErrorCodes.checkCode(SettingsScreenActivity.this, error, true);
            }
        });



    }





    /**
     * On success the status is written into the stored login data and saved. The icons are then
     * re-read from that stored copy, so they always agree with it; the spinner already shows the
     * pick.
     */
    public void changeAvailabilityStatusServerCall(final String availablestatus) {
        LoadingBox.showLoadingDialog(this, CommonUtils.tr("Loading...", "None"));
        String AuthToken = "bearer " + CommonData.getLoginData().getData().getAccessToken();

        String lang = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
        RestClient.getApiServicePojo().changeAvailabilityStatus(lang, AuthToken, availablestatus, new Callback<CommonResponse>() {
            @Override
            public void success(CommonResponse s, Response response) {
                LoadingBox.dismissLoadingDialog();
                LoginData loginData = CommonData.getLoginData();
                loginData.getData().getUserDetails().setAvailabilityStatus(availablestatus);
                CommonData.saveLoginData(loginData);

                if(CommonData.getLoginData().getData().getUserDetails().getAvailabilityStatus().equals("available"))
                {
                   unavailableIcon.setVisibility(View.GONE);
                   availableIcon.setVisibility(View.VISIBLE);

                } else if(CommonData.getLoginData().getData().getUserDetails().getAvailabilityStatus().equals("unavailable"))
                {
                    availableIcon.setVisibility(View.GONE);
                    unavailableIcon.setVisibility(View.VISIBLE);

                } else {
                    unavailableIcon.setVisibility(View.GONE);
                    availableIcon.setVisibility(View.VISIBLE);

                }

            }

            @Override
            public void failure(RetrofitError error) {
                LoadingBox.dismissLoadingDialog();
                // The spinner goes back to the stored status, without the listener, so that
                // picking the other status again sends it.
                AdapterView.OnItemSelectedListener listener = availabilityStatus.getOnItemSelectedListener();
                availabilityStatus.setOnItemSelectedListener(null);
                // Example: stored "available" and a failed switch to unavailable puts the spinner
                // back at 0; any value other than "unavailable" also maps to 0.
                availabilityStatus.setSelection(CommonData.getLoginData().getData().getUserDetails().getAvailabilityStatus().equals("unavailable") ? 1 : 0, false);
                availabilityStatus.setOnItemSelectedListener(listener);
                ErrorCodes.checkCode(SettingsScreenActivity.this, error, true);
            }
        });



    }
}
