/*
 * Shows the signed-in user's stored profile and lets the user edit and save it to the server. On
 * creation the views are bound, the screen is locked in view mode, and the fields are filled from
 * the login data held in CommonData. A menu item switches to edit mode, which unlocks the fields
 * and shows the image and save controls. Address, operating hours, services and photo are gathered
 * through other activities, a time-range picker and an image chooser, and their results land in
 * shared fields. Saving validates the fields, confirms with the user, uploads everything, stores
 * the returned login data, refills the screen and finishes with a result.
 */
package com.melsalia.sp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.melsalia.sp.R;
import com.melsalia.sp.customdialogs.CommonDialog;
import com.melsalia.sp.loadingindicator.LoadingBox;
import com.melsalia.sp.location.BackgroundLocationService;
import com.melsalia.sp.models.custom.CustomAddress;
import com.melsalia.sp.models.custom.CustomLatLong;
import com.melsalia.sp.models.preference.Preference;
import com.melsalia.sp.models.userdata.LoginData;
import com.melsalia.sp.retrofit.ErrorCodes;
import com.melsalia.sp.retrofit.RestClient;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;
import com.melsalia.sp.utils.Log;
import com.melsalia.sp.utils.Validations;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Listens for clicks on its own views and receives images from the chooser library, so both
 * callbacks route through this activity.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener, ImageChooserListener {
    private ImageChooserManager imageChooserManager;
    /**
     * Request code of the last chooser launch, either gallery or camera, kept so the manager can
     * be rebuilt with the same type when a result arrives and the manager is null.
     */
    private int chooserType;
    private String filePath;
    private RoundedImageView imageProfile;
    private Spinner selectLanguage;

    private View viewEditImage;
    /**
     * Null means no new photo was picked since edit mode was entered, so saving uses the endpoint
     * without an image part.
     */
    private File imageFile;
    /**
     * Only the hour and minute of these two calendars matter; both become null after the user
     * picks a range whose start is after its end.
     */
    private Calendar startDate = Calendar.getInstance();
    private Calendar endDate = Calendar.getInstance();


    private TextInputLayout input_layout_instructions, input_layout_email, input_layout_name, input_layout_operating_hours,edtPhoneNumberLayout;
    /**
     * Maps service id to hourly rate; filled from login data and replaced wholesale when the
     * services screen returns.
     */
    private HashMap<String, Double> selectedServices = new HashMap<>();
    private TextInputEditText edtAddress,edtEmail,edtName,edtPhoneNumber, inputOperatingHours;
    private Button btnChangePassword, btnSave,btnSelectServices;
    private CustomAddress customAddress;
    /**
     * Starts as the stored code and becomes the picker's code with a leading plus once the user
     * picks another country.
     */
    private String countryCode;
    CountryCodePicker countryCodePicker;
    /**
     * Language code sent to preferences after a successful save; only "EN" and "AM" are ever
     * assigned here.
     */
    private String selectedLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must exist before DoEdit and setData touch them, and view mode is applied
        // before the data is filled in.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setToolbar();
        init();
        DoEdit(false);
        setData();
    }

    /**
     * Toggles every editable control between edit and view mode; the two branches must stay
     * symmetric or a control will stay unlocked after saving.
     */
    public void DoEdit(Boolean isInEditMode) {
        if (isInEditMode) {
            // Entering edit mode discards any earlier unsaved photo choice, so only a photo chosen
            // in this session is uploaded.
            imageFile = null;


            countryCodePicker.setCcpClickable(true);
            setEditTextOnOff(edtPhoneNumber,true);
            setEditTextOnOff(edtEmail,true);
            // The address and hours fields are click targets that open other screens, so locking
            // them means removing the listeners rather than disabling focus.
            edtAddress.setOnClickListener(this);
            inputOperatingHours.setOnClickListener(this);
            setEditTextOnOff(edtName,true);
            setEditTextOnOff(edtPhoneNumber,true);

            // Watchers are attached each time edit mode is entered, paired with the filter arrays
            // being emptied when view mode returns.
            Validations.getInstance().setPhoneNumberTextWatcher(edtPhoneNumber);
            Validations.getInstance().setEmailTextWatcher(edtEmail);
            Validations.getInstance().setPersonNameWatcher(edtName);


            viewEditImage.setVisibility(View.VISIBLE);
            btnSave.setVisibility(View.VISIBLE);
            btnChangePassword.setVisibility(View.GONE);
            btnSelectServices.setVisibility(View.GONE);

            selectLanguage.setClickable(true);
            selectLanguage.setEnabled(true);

        } else {
            countryCodePicker.setCcpClickable(false);
            setEditTextOnOff(edtPhoneNumber,false);
            setEditTextOnOff(edtEmail,false);
            edtAddress.setOnClickListener(null);
            inputOperatingHours.setOnClickListener(null);
            setEditTextOnOff(edtName,false);
            setEditTextOnOff(edtPhoneNumber,false);


            // Empty filter arrays drop whatever input limits the watchers added, so the fields can
            // show the stored text unchanged in view mode.
            edtName.setFilters(new InputFilter[]{});
            edtPhoneNumber.setFilters(new InputFilter[]{});
            edtEmail.setFilters(new InputFilter[]{});

            viewEditImage.setVisibility(View.GONE);
            btnSave.setVisibility(View.GONE);
            btnChangePassword.setVisibility(View.VISIBLE);
            btnSelectServices.setVisibility(View.VISIBLE);

            selectLanguage.setClickable(false);
            selectLanguage.setEnabled(false);
        }
    }

    /**
     * Turns typing on or off without disabling the view, so the text keeps its normal look in view
     * mode.
     */
    public void setEditTextOnOff(EditText edt, Boolean onoff){
        edt.setFocusable(onoff);
        edt.setCursorVisible(onoff);
        edt.setFocusableInTouchMode(onoff);
        edt.setClickable(onoff);
        // Clearing focus on disable keeps the cursor from staying in a field that can no longer be
        // edited.
        if(!onoff)
            edt.clearFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        // Each title is replaced with its translation looked up under the "None" context.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            SpannableString s = new SpannableString(menu.getItem(i).getTitle().toString());
            s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
            mi.setTitle(CommonUtils.tr(s.toString(), "None"));
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds views, sets translated hints and labels, and wires click listeners; several listeners
     * set here are removed again by DoEdit(false) right after.
     */
    public void init() {
        imageProfile = findViewById(R.id.image_profile);

        input_layout_instructions = findViewById(R.id.input_layout_instructions);
        input_layout_instructions.setHint(CommonUtils.tr("Address", "ProfilePage"));
        edtAddress = findViewById(R.id.input_address);
        edtAddress.setOnClickListener(this);

        input_layout_email = findViewById(R.id.input_layout_email);
        input_layout_email.setHint(CommonUtils.tr("Email ID", "ProfilePage"));
        edtEmail = findViewById(R.id.input_profile_email);
        Validations.getInstance().setEmailTextWatcher(edtEmail);
        setEditTextOnOff(edtEmail,false);

        countryCodePicker = findViewById(R.id.countryCodePicker);
        // Keeps countryCode in step with the picker so the save request carries the user's current
        // choice.
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
            }
        });




        edtPhoneNumberLayout = findViewById(R.id.edtPhoneNumberLayout);
        edtPhoneNumberLayout.setHint(CommonUtils.tr("Phone Number", "ProfilePage"));
        edtPhoneNumber = findViewById(R.id.input_profile_phone_number);


        input_layout_name = findViewById(R.id.input_layout_name);
        input_layout_name.setHint(CommonUtils.tr("Name", "ProfilePage"));
        edtName = findViewById(R.id.input_profile_name);

        viewEditImage = findViewById(R.id.view_edit_image);
        viewEditImage.setOnClickListener(this);

        btnChangePassword = findViewById(R.id.btn_change_password);
        btnChangePassword.setText(CommonUtils.tr("CHANGE PASSWORD", "ProfilePage"));
        btnChangePassword.setOnClickListener(this);

        btnSelectServices = findViewById(R.id.btn_select_services);
        btnSelectServices.setText(CommonUtils.tr("CHANGE SERVICES", "ProfilePage"));

        btnSelectServices.setOnClickListener(this);
        input_layout_operating_hours = findViewById(R.id.input_layout_operating_hours);
        input_layout_operating_hours.setHint(CommonUtils.tr("Operational Hours", "ProfilePage"));
        inputOperatingHours = findViewById(R.id.input_operating_hours);
        inputOperatingHours.setOnClickListener(this);
        btnSave = findViewById(R.id.btn_save);
        btnSave.setText(CommonUtils.tr("Save", "ProfilePage"));
        btnSave.setOnClickListener(this);



        selectLanguage = (Spinner) findViewById(R.id.selectLanguage);
        // The order of these labels fixes the mapping used below: position 0 is "EN" and position
        // 1 is "AM".
        String[] strLang = { CommonUtils.tr("English","None"),  CommonUtils.tr("Amharic","None")};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, strLang);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectLanguage.setAdapter(adapter);

        selectLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions other than 0 and 1 leave selectedLanguage unchanged.
                if(position==0)
                {
                    selectedLanguage = "EN";
                }

                if(position==1)
                {
                    selectedLanguage = "AM";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



    }

    /**
     * Fills the screen from the login data held in CommonData; it runs on creation and again after
     * a save, when that data has just been replaced by the server's response.
     */
    public void setData() {
        // The stored start and end times are parsed into the two calendars, so an unedited save
        // sends the same hours back.
        startDate.setTime(CommonUtils.getFormattedDateObject(CommonData.getLoginData().getData().getUserDetails().getOperatingHours().getStart()));
        endDate.setTime(CommonUtils.getFormattedDateObject(CommonData.getLoginData().getData().getUserDetails().getOperatingHours().getEnd()));
        inputOperatingHours.setText(CommonUtils.getTimeForDisplay(startDate.get(Calendar.HOUR_OF_DAY),startDate.get(Calendar.MINUTE)) + " - " + CommonUtils.getTimeForDisplay( endDate.get(Calendar.HOUR_OF_DAY),endDate.get(Calendar.MINUTE)));

        edtAddress.setText(CommonData.getLoginData().getData().getUserDetails().getAddress().getLocation());
        edtName.setText(CommonData.getLoginData().getData().getUserDetails().getName());
        edtEmail.setText(CommonData.getLoginData().getData().getUserDetails().getEmail());

        countryCode = CommonData.getLoginData().getData().getUserDetails().getCountryCode();
        // The stored code must be numeric text for parseInt, for example "91" gives 91; a leading
        // plus also parses.
        countryCodePicker.setCountryForPhoneCode(Integer.parseInt(CommonData.getLoginData().getData().getUserDetails().getCountryCode()));
        edtPhoneNumber.setText(CommonData.getLoginData().getData().getUserDetails().getPhoneNo());
        // The image is requested at 140 dp square and center-cropped, with the placeholder shown
        // until it loads.
        Glide.with(this).load(CommonData.getLoginData().getData().getUserDetails().getProfilePicURL().getOriginal()).placeholder(R.drawable.placeholder_profile)
                .override((int) CommonUtils.convertDpToPixel(140, getActivity()), (int) CommonUtils.convertDpToPixel(140, getActivity())).centerCrop().dontAnimate().into(imageProfile);

        // Entries are put into the existing map, so a repeated call adds or overwrites rates but
        // does not remove ids that are no longer in the stored list.
        for (int i = 0; i < CommonData.getLoginData().getData().getUserDetails().getServices().size(); i++) {
            selectedServices.put(CommonData.getLoginData().getData().getUserDetails().getServices().get(i).getServiceId(), CommonData.getLoginData().getData().getUserDetails().getServices().get(i).getHourlyRate());

        }

        // Seeds the address object that the map screen receives and that the save request reads
        // its location and coordinates from.
        CustomLatLong cll = new CustomLatLong(CommonData.getLoginData().getData().getUserDetails().getAddress().getLocationLat(), CommonData.getLoginData().getData().getUserDetails().getAddress().getLocationLong());
        customAddress = new CustomAddress(CommonData.getLoginData().getData().getUserDetails().getAddress().getLocation(), cll, 14.0f);


        // A missing preference falls back to English; a stored value other than "EN" or "AM" is
        // kept in selectedLanguage but leaves the spinner where it is.
        if(CommonData.getLoginData().getData().getUserDetails().getPreferredLanguage()==null){
            // Passing false selects the item without animation.
            selectLanguage.setSelection(0,false);
            selectedLanguage = "EN";
        }
        else
        {
            selectedLanguage = CommonData.getLoginData().getData().getUserDetails().getPreferredLanguage();
            if(selectedLanguage.equals("EN"))
            {

                selectLanguage.setSelection(0,false);
            }
            if(selectedLanguage.equals("AM"))
            {
                selectLanguage.setSelection(1,false);
            }
        }



    }


    /**
     * Puts the translated title in the custom title view, hides the default title, and makes the
     * back icon act like the system back button.
     */
    private void setToolbar() {
        ((TextView) findViewById(R.id.toolbar_title)).setText(CommonUtils.tr("Profile", "ProfilePage"));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // This menu item is the only way into edit mode; returning false leaves the
                    // event unconsumed.
                    if (item.getItemId() == R.id.action_terms) {
                        DoEdit(true);
                    }

                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch handles one view; the address and hours cases only fire in edit mode because
        // DoEdit removes those listeners otherwise.
        switch (v.getId()) {
            case R.id.btn_change_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.btn_select_services:
                Intent selectServicesIntent = new Intent(this, SelectServices.class);
                // The current map is sent along with a flag so the services screen can pre-select
                // existing choices; the result comes back under request code 985.
                selectServicesIntent.putExtra("selected_services", selectedServices);
                selectServicesIntent.putExtra("from_profile_activity", true);
                startActivityForResult(selectServicesIntent, 985);
                break;
            case R.id.btn_save:
                // Nothing is sent until validation passes and the user accepts the warning that
                // editing the profile resets the account to unverified.
                if (isValidate())
                    CommonDialog.With(this).Show(CommonUtils.tr("After updating profile your account will be unverified until Admin re-verifies it, and you will not get any service request in the unverified state.", "ProfilePage"), new CommonDialog.ConfirmationDialogCallbacks() {
                        @Override
                        public void onOkClicked() {
                            updateUserServerCall();
                        }

                        @Override
                        public void onCancelClicked() {

                        }
                    });


                break;

            case R.id.view_edit_image:
                // Both storage and camera access must already be granted before the chooser dialog
                // opens; otherwise only the missing ones are requested.
                if (isStoragePermissionGranted())
                    ImageChooserDialog();
                else
                    requestPermission();
                break;
            case R.id.input_address:
                Intent addressIntent = new Intent(this, MapsActivity.class);
                // The current address goes to the map screen, and the picked address comes back
                // under request code 133.
                addressIntent.putExtra("address", customAddress);
                startActivityForResult(addressIntent, 133);
                break;
            case R.id.input_operating_hours:
                // The picker opens at 8:00 with a 12-hour clock; the chosen start and end are
                // written into fresh calendars dated today.
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd) {
                        startDate = Calendar.getInstance();
                        endDate = Calendar.getInstance();
                        startDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        startDate.set(Calendar.MINUTE, minute);
                        startDate.set(Calendar.SECOND, 0);
                        startDate.set(Calendar.MILLISECOND, 0);

                        endDate.set(Calendar.HOUR_OF_DAY, hourOfDayEnd);
                        endDate.set(Calendar.MINUTE, minuteEnd);
                        endDate.set(Calendar.SECOND, 0);
                        endDate.set(Calendar.MILLISECOND, 0);

                        // For 09:00 to 17:30 the field shows the range; for 18:00 to 08:00 the
                        // start is after the end, so both calendars become null and validation
                        // will block saving. Equal times pass because after is false.
                        if (startDate.after(endDate)) {
                            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Please enter valid operating hours.", "ProfilePage"));
                            startDate = null;
                            endDate = null;
                            inputOperatingHours.setText("");
                        } else {
                            inputOperatingHours.setText(CommonUtils.getTimeForDisplay(hourOfDay, minute) + " - " + CommonUtils.getTimeForDisplay(hourOfDayEnd, minuteEnd));
                        }

                    }
                }, 8, 0, false);
                // Dismissing on pause avoids leaving a stale dialog showing after the activity is
                // paused.
                timePickerDialog.dismissOnPause(true);
                timePickerDialog.vibrate(false);
                timePickerDialog.show(getActivity().getFragmentManager(), "Timepickerdialog");


                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, showing one translated message per
     * failure.
     */
    public boolean isValidate() {
        // An empty email is accepted; a non-empty one must pass the format check.
        if ((!edtEmail.getText().toString().isEmpty() && (!CommonUtils.isValidEmail(edtEmail.getText().toString())))) {
            CommonDialog.With(this).Show(CommonUtils.tr("Please enter valid email address.", "ProfilePage"));
            return false;
        }

        if (edtName.getText().toString().isEmpty()) {
            CommonDialog.With(this).Show(CommonUtils.tr("Please enter your name first.", "ProfilePage"));
            return false;
        }
        if (edtPhoneNumber.getText().toString().isEmpty()) {
            CommonDialog.With(this).Show(CommonUtils.tr("Please enter phone number first.", "ProfilePage"));
            return false;
        }
        if (!CommonUtils.isValidMobile(edtPhoneNumber.getText().toString())) {
            CommonDialog.With(this).Show(CommonUtils.tr("Please enter valid phone number.", "ProfilePage"));
            return false;
        }

        // Lengths under 9 are rejected, so "12345678" fails here even if it passed the format
        // check above.
        if(edtPhoneNumber.getText().toString().length()<9){
            CommonDialog.With(this).Show(CommonUtils.tr("Phone number should be 9 or 10 digit long.", "ProfilePage"));
            return false;
        }

        // operating hours are cleared after an invalid range was picked
        if (startDate == null || endDate == null) {
            CommonDialog.With(this).Show(CommonUtils.tr("Please enter valid operating hours.", "ProfilePage"));
            return false;
        }
        return true;
    }

    /**
     * Builds the multipart fields as text parts: plain fields as-is, address and operating hours
     * as JSON object strings, and services as a JSON array string.
     */
    public void updateUserServerCall() {
        HashMap<String, TypedString> map = new HashMap<>();

        map.put("name", new TypedString(edtName.getText().toString()));
        map.put("countryCode", new TypedString(countryCode));
        map.put("phoneNo", new TypedString(edtPhoneNumber.getText().toString()));
        map.put("email", new TypedString(edtEmail.getText().toString()));

        JSONObject addressRequestOBJ= new JSONObject();

        try {
            // Reads from customAddress, which holds either the stored address or the one last
            // returned by the map screen.
            addressRequestOBJ.put("location" ,customAddress.address);
            addressRequestOBJ.put("locationLat",customAddress.latlng.lat);
            addressRequestOBJ.put("locationLong",customAddress.latlng.lng);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        map.put("address",new TypedString(addressRequestOBJ.toString()));
        JSONObject operationHoursRequestObj = new JSONObject();
        try {
            // Relies on validation having rejected null calendars; only their time of day is
            // formatted for the server.
            operationHoursRequestObj.put("start" , CommonUtils.getTimeInSystemFormat(startDate.getTime()));
            operationHoursRequestObj.put("end",CommonUtils.getTimeInSystemFormat(endDate.getTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("operating_hours", new TypedString(operationHoursRequestObj.toString()));
        // The device's time offset goes along with the hours, so the server can interpret them in
        // the user's zone.
        map.put("offset", new TypedString(CommonUtils.getOffset()));

        // The endpoint is chosen by whether a new photo was picked in this edit session; both
        // branches share the same fields, headers and callbacks.
        if (imageFile == null) {
            LoadingBox.showLoadingDialog(getActivity(), CommonUtils.tr("Loading...", "None"));
            String token = "bearer " + CommonData.getLoginData().getData().getAccessToken();
            // The header carries the current app language, not the spinner's new choice, which
            // takes effect only after success.
            String language = CommonUtils.getLanguage() != null ? CommonUtils.getLanguage() : "EN";
            RestClient.getApiServicePojo().UpdateUserDetailsWithoutImage(language, token, map, getServiceArray(selectedServices).toString(), new Callback<LoginData>() {
                @Override
                public void success(LoginData loginData, Response response) {
                    LoadingBox.dismissLoadingDialog();
                    // The chosen language is saved to preferences before the new login data, so
                    // both are stored before updateData reads them.
                    Preference preference = CommonData.getPreference();
                    preference.setSelectedLanguage(selectedLanguage);
                    CommonData.savePreference(preference);
                    CommonData.saveLoginData(loginData);
                    updateData();

                }

                @Override
                public void failure(RetrofitError error) {
                    LoadingBox.dismissLoadingDialog();
                    // The loading dialog is closed first, then the error is handed to the shared
                    // error handler.
                    ErrorCodes.checkCode(getActivity(), error, true);
                }
            });
        } else {
            // The MIME type is derived from the picked file so the image part is labeled to match.
            TypedFile typedFile = new TypedFile(CommonUtils.GetMimeType(imageFile), imageFile);
            LoadingBox.showLoadingDialog(getActivity(), CommonUtils.tr("Loading...", "None"));
            String token = "bearer " + CommonData.getLoginData().getData().getAccessToken();
            String language = CommonUtils.getLanguage() != null ? CommonUtils.getLanguage() : "EN";
            RestClient.getApiServicePojo().UpdateUserDetails(language, token, map, typedFile, getServiceArray(selectedServices).toString(), new Callback<LoginData>() {
                @Override
                public void success(LoginData loginData, Response response) {
                    LoadingBox.dismissLoadingDialog();
                    Preference preference = CommonData.getPreference();
                    preference.setSelectedLanguage(selectedLanguage);
                    CommonData.savePreference(preference);
                    CommonData.saveLoginData(loginData);
                    updateData();
                }

                @Override
                public void failure(RetrofitError error) {
                    LoadingBox.dismissLoadingDialog();
                    ErrorCodes.checkCode(getActivity(), error, true);
                }
            });
        }
    }

    /**
     * Returns the screen to view mode, refills it from the just-saved login data, then shows a
     * dialog whose OK finishes the activity with RESULT_OK.
     */
    public void updateData() {
        DoEdit(false);
        setData();


        // An unverified phone stops the background location service and finishes without the
        // services flag.
        if(!CommonData.getLoginData().getData().getUserDetails().getPhoneVerified()){



            stopService(new Intent(getApplicationContext(), BackgroundLocationService.class));
            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Please verify your Phone Number.", "ProfilePage"), false,new CommonDialog.OnOkButtonClicked() {
                @Override
                public void onClicked() {
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();

                }
            });
        }
        else {
            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Profile has been updated successfully.", "ProfilePage"), new CommonDialog.OnOkButtonClicked() {
                @Override
                public void onClicked() {
                    Intent in = getIntent();
                    // The flag tells the caller that profile data changed and should be reloaded.
                    in.putExtra("services_change", true);
                    setResult(Activity.RESULT_OK, in);
                    finish();
                }
            });
        }
    }


    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        imageFile = new File(chosenImage.getFileThumbnail());
        // The chooser may call back off the main thread, so the view update is posted to the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Memory and disk caching are skipped so the newly chosen file is loaded rather
                // than any cached copy of the same path.
                Glide.with(getActivity()).load(chosenImage.getFileThumbnail()).override((int) CommonUtils.convertDpToPixel(140, getActivity()), (int) CommonUtils.convertDpToPixel(140, getActivity()))
                        .centerCrop().placeholder(R.drawable.placeholder_profile).skipMemoryCache(true).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).into(imageProfile);
            }
        });
    }

    @Override
    public void onError(String reason) {
        Log.e("Error ", reason);
    }

    /**
     * Launches the gallery chooser and keeps the returned path and type so the manager can be
     * rebuilt if it is null when the result arrives.
     */
    private void chooseImage() {
        chooserType = 291;
        imageChooserManager = new ImageChooserManager(this, 291, true);
        imageChooserManager.setImageChooserListener(this);
        try {
            // Any failure to launch is logged and its message shown to the user instead of
            // crashing.
            filePath = imageChooserManager.choose();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", e.getMessage());
            CommonDialog.With(getActivity()).Show(e.getMessage());
        }
    }

    /**
     * Same flow as chooseImage but with the camera request code, which onActivityResult matches.
     */
    private void chooseImageFromCamera() {
        chooserType = 294;
        imageChooserManager = new ImageChooserManager(this, 294, true);
        imageChooserManager.setImageChooserListener(this);
        try {
            filePath = imageChooserManager.choose();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", e.getMessage());
            CommonDialog.With(getActivity()).Show(e.getMessage());
        }
    }

    /**
     * Rebuilds the manager with the saved type and path so a result can still be submitted when
     * the earlier manager is null.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    /**
     * The positive button opens the camera and the negative button opens the gallery.
     */
    public void ImageChooserDialog() {
        CommonDialog.With(getActivity()).Show(CommonUtils.tr("Choose image via...", "None"), CommonUtils.tr("Camera", "None"), CommonUtils.tr("Gallery", "None"), new CommonDialog.ConfirmationDialogCallbacks() {
            @Override
            public void onOkClicked() {
                chooseImageFromCamera();
            }

            @Override
            public void onCancelClicked() {
                chooseImage();
            }
        });
    }

    @Override
    public void onImagesChosen(ChosenImages chosenImages) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 133:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned address replaces the current one; a null extra leaves the field
                    // text as it was.
                    customAddress = (CustomAddress) data.getSerializableExtra("address");
                    if (customAddress != null) {
                        edtAddress.setText(customAddress.address);
                        Log.v("custom address on activity = ", customAddress.toString());
                    }
                }
                break;
            case 291:
                if (resultCode == Activity.RESULT_OK) {
                    if (imageChooserManager == null)
                        reinitializeImageChooser();
                    // Handing the result to the manager is what eventually calls onImageChosen or
                    // onError.
                    imageChooserManager.submit(requestCode, data);
                }
                break;
            case 294:
                if (resultCode == Activity.RESULT_OK) {
                    if (imageChooserManager == null)
                        reinitializeImageChooser();
                    imageChooserManager.submit(requestCode, data);
                }
                break;
            case 985: // select service
                if (resultCode == Activity.RESULT_OK) {
                    // The returned map replaces the current one, and the activity then finishes at
                    // once with the services flag, without a profile save.
                    selectedServices = (HashMap<String, Double>) data.getSerializableExtra("selected_services");
                    Intent in = getIntent();
                    in.putExtra("services_change", true);
                    setResult(Activity.RESULT_OK, in);
                    finish();
                }
                break;
        }


    }


    /**
     * Needs both storage and camera permission; below API 23 it returns true because permissions
     * are granted at install time.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Log.v("MELSALIA", "Permission is granted");
                return true;
            } else {
                Log.v("MELSALIA", "Permission is revoked");
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("MELSALIA", "Permission is granted");
            return true;
        }
    }

    /**
     * Requests only the permissions not yet granted, under request code 97.
     */
    public void requestPermission() {
        ArrayList<String> permissionStrings = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionStrings.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionStrings.add(Manifest.permission.CAMERA);
        }
        String[] permissionArray = new String[permissionStrings.size()];
        permissionStrings.toArray(permissionArray);
        ActivityCompat.requestPermissions(getActivity(), permissionArray, 97);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 97:
                // Stops at the first denied permission, so later entries in the array are not
                // reported. If everything is granted, nothing opens the chooser, and the user must
                // tap again.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Permissions", "Permission Granted: " + permissions[i]);

                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d("Permissions", "Permission Denied: " + permissions[i]);
                        // When a rationale should be shown, its OK asks again; otherwise the user
                        // is sent to the settings screen.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                            String message = "";
                            if (permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                message = "Melsalia needs to access device storage. Please grant access.";
                            } else if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                                message = "Melsalia needs to access device camera. Please grant access.";
                            }
                            CommonDialog.With(getActivity()).Show(message, new CommonDialog.OnOkButtonClicked() {
                                @Override
                                public void onClicked() {
                                    requestPermission();
                                }
                            });
                        } else {
                            String message = "";
                            if (permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                message = "Please grant access to STORAGE permission from settings screen to use this feature";
                            } else if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                                message = "Please grant access to CAMERA permission from settings screen to use this feature";
                            }
                            CommonDialog.With(getActivity()).Show(message, new CommonDialog.ConfirmationDialogCallbacks() {
                                @Override
                                public void onOkClicked() {
                                    CommonUtils.openSettingsScreen(getActivity());
                                }

                                @Override
                                public void onCancelClicked() {

                                }
                            });
                        }
                        return;
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Turns each map entry into an object with service_id and hourly_rate, in the map's iteration
     * order; an empty map gives an empty array. For example, id s1 at 25.0 yields one object with
     * those two values.
     */
    public JSONArray getServiceArray(HashMap<String, Double> mServicesMap)
    {

        JSONArray serviceArray = new JSONArray();

        for (Map.Entry<String, Double> h : mServicesMap.entrySet()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("service_id", h.getKey());
                jsonObject.put("hourly_rate", h.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            serviceArray.put(jsonObject);
            Log.v(h.getKey(), h.getValue() + ",,");
        }
        Log.v("selected services = ",serviceArray.toString());
        return serviceArray;
    }

    /**
     * Gives the anonymous listeners above a plain way to reach this activity as the context.
     */
    public Activity getActivity() {
        return this;
    }
}
