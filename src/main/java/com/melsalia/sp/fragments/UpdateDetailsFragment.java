/*
 * Collects a service provider's profile details after sign-up and sends them to the server.
 * Results from other screens fill the shared fields: the map screen sets customAddress, the
 * service picker sets servicesMap, the time-range dialog sets startDate and endDate, and the image
 * chooser sets imageFile. The proceed button runs isValidate before registerServerCall, because
 * the request builder reads customAddress, startDate and endDate without null checks. A successful
 * response replaces the stored login data. It then opens HomeActivity if the account is
 * admin-verified, or shows SentForReviewFragment otherwise.
 */
package com.melsalia.sp.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;

import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.melsalia.sp.R;
import com.melsalia.sp.activities.HomeActivity;
import com.melsalia.sp.activities.MainActivity;
import com.melsalia.sp.activities.MapsActivity;
import com.melsalia.sp.activities.SelectServices;
import com.melsalia.sp.customdialogs.CommonDialog;
import com.melsalia.sp.loadingindicator.LoadingBox;
import com.melsalia.sp.models.custom.CustomAddress;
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
import java.util.List;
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
 * Serves as the click handler for its own views and as the listener for the image chooser, so all
 * user actions and chosen-image callbacks come back to this one instance.
 */
public class UpdateDetailsFragment extends MyFragment implements View.OnClickListener, ImageChooserListener {
    View view;
    RoundedImageView imgProfile;
    TextInputEditText edtName, edtEmail;
    private TextInputEditText edtAddress;
    private TextInputEditText edtOperatingHours;

    /**
     * Holds the thumbnail file of the chosen image. isValidate requires it, and registerServerCall
     * uploads it as the file part.
     */
    File imageFile;
    private ImageChooserManager imageChooserManager;
    /**
     * Stores the request code of the last chooser launch (291 gallery, 294 camera) so a manager
     * can be rebuilt for the same mode.
     */
    private int chooserType;
    /**
     * Holds the path returned by ImageChooserManager.choose(), which reinitializeImageChooser
     * passes back to a rebuilt manager.
     */
    String filePath;

    Button btnSignUp;
    LinearLayout containerLayout;
    private TextInputEditText inputServiceProvided;
    private TextInputEditText inputDescription;
    private RadioButton radio_terms;

    /**
     * Holds the address picked on the map screen. It is also sent back to that screen as the
     * starting value. It stays null until a valid result arrives.
     */
    CustomAddress customAddress;
    /**
     * Both stay null until a valid time range is picked, and both are reset to null when the range
     * is rejected.
     */
    Calendar startDate, endDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a VM policy built with no detections, which replaces any previous VM policy for
        // the whole process and turns off VM-level StrictMode checks, including the file-URI
        // exposure check.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.update_details_fragment, container, false);
        // init must run before setData because setData uses edtName, which init looks up.
        init();
        setData();
        return view;
    }

    public void init() {
        containerLayout = view.findViewById(R.id.container_layout);
        imgProfile = view.findViewById(R.id.img_profile);
        btnSignUp = view.findViewById(R.id.btn_sign_up);
        btnSignUp.setText(CommonUtils.tr("PROCEED", "FinishSignUpPage"));

        TextInputLayout inputLayoutName = (TextInputLayout) view.findViewById(R.id.input_layout_name);
        inputLayoutName.setHint(CommonUtils.tr("Name", "FinishSignUpPage"));
        edtName = (TextInputEditText) view.findViewById(R.id.input_name);

        edtEmail = (TextInputEditText) view.findViewById(R.id.input_email);
        // The email comes from the stored login data and is only displayed; it is never sent in
        // registerServerCall.
        edtEmail.setText(CommonData.getLoginData().getData().getUserDetails().getEmail());

        TextInputLayout inputLayoutAddress = (TextInputLayout) view.findViewById(R.id.input_layout_address);
        inputLayoutAddress.setHint(CommonUtils.tr("Address", "FinishSignUpPage"));
        edtAddress = (TextInputEditText) view.findViewById(R.id.input_address);

        TextInputLayout inputLayoutOperatingHours = (TextInputLayout) view.findViewById(R.id.input_layout_operating_hours);
        inputLayoutOperatingHours.setHint(CommonUtils.tr("Operating Hours", "FinishSignUpPage"));
        edtOperatingHours = (TextInputEditText) view.findViewById(R.id.input_operating_hours);

        TextInputLayout inputLayoutService = (TextInputLayout) view.findViewById(R.id.input_layout_service_provided);
        inputLayoutService.setHint(CommonUtils.tr("Service Provided", "FinishSignUpPage"));
        inputServiceProvided = (TextInputEditText) view.findViewById(R.id.input_service_provided);

        TextInputLayout inputLayoutDescription = (TextInputLayout) view.findViewById(R.id.input_layout_description);
        inputLayoutDescription.setHint(CommonUtils.tr("Description", "FinishSignUpPage"));
        inputDescription = (TextInputEditText) view.findViewById(R.id.input_description);

        radio_terms = (RadioButton) view.findViewById(R.id.radio_terms);
        radio_terms.setText(CommonUtils.tr("I accept the Terms and Conditions", "FinishSignUpPage"));


        // Only these five views get this fragment as their listener, and onClick has one case for
        // each of them.
        imgProfile.setOnClickListener(this);
        edtAddress.setOnClickListener(this);
        edtOperatingHours.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        inputServiceProvided.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_profile:
                // Needs both storage and camera permission before it offers the chooser. If either
                // is missing, it asks for the missing ones, and the user must tap the image again
                // after granting them.
                if (isStoragePermissionGranted())
                    ImageChooserDialog();
                else
                    requestPermission();
                break;

            case R.id.input_address:
                Intent intent = new Intent(getActivity(), MapsActivity.class);
                intent.putExtra("address", customAddress);
                // 133 is the request code that onActivityResult matches to read the chosen address
                // back.
                startActivityForResult(intent, 133);
                break;
            case R.id.input_operating_hours:
                TimePickerDialog tpd = TimePickerDialog.newInstance(new com.borax12.materialdaterangepicker.time.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd) {
                        // Both calendars start from the current date and time, and only the time
                        // fields are replaced. The comparison therefore treats both ends as
                        // falling on the same day.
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
                        // The comparison is strict, so equal start and end times are accepted. A
                        // range that wraps past midnight is rejected: 22:00 to 06:00 puts the
                        // start after the end on the same day.
                        if (startDate.after(endDate)) {
                            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Please enter valid operating hours.", "FinishSignUpPage"));
                            startDate = null;
                            endDate = null;
                            edtOperatingHours.setText("");
                        } else {
                            edtOperatingHours.setText(CommonUtils.getTimeForDisplay(hourOfDay, minute) + " - " + CommonUtils.getTimeForDisplay(hourOfDayEnd, minuteEnd));
                        }
                    }
                }, 8, 0, false);
                // Dismisses the dialog if the activity pauses, so the callback cannot fire into a
                // paused screen.
                tpd.dismissOnPause(true);
                tpd.vibrate(false);
                tpd.show(getActivity().getFragmentManager(), "Timepickerdialog");
                break;
            case R.id.btn_sign_up:
                if (isValidate())
                    registerServerCall();
                break;
            case R.id.input_service_provided:
                Intent selectServicesintent = new Intent(getActivity(), SelectServices.class);
                // Sends the current selection so the picker can show it. Request code 985 brings
                // the edited map back to onActivityResult.
                selectServicesintent.putExtra("selected_services", servicesMap);
                startActivityForResult(selectServicesintent, 985);
                break;
        }
    }

    /**
     * Maps service id to hourly rate. The whole map is replaced by whatever SelectServices
     * returns, and isValidate rejects it when empty.
     */
    HashMap<String, Double> servicesMap = new HashMap<>();

    /**
     * Returns the keys in the HashMap's iteration order, which is unspecified, and logs each id
     * with its rate.
     */
    public ArrayList<String> getIds(HashMap<String, Double> servicesMap) {
        ArrayList<String> list = new ArrayList<String>();
        for (Map.Entry<String, Double> entry : servicesMap.entrySet()) {
            list.add(entry.getKey());
            Log.v(entry.getKey(), entry.getValue() + ",,");
        }
        return list;
    }

    /**
     * Turns the map into the JSON array sent with the request. For example, {"s1": 25.0} becomes
     * [{"service_id":"s1","hourly_rate":25.0}].
     */
    public JSONArray getServiceArray(HashMap<String, Double> servicesMap) {
        JSONArray jarr = new JSONArray();
        for (Map.Entry<String, Double> entry : servicesMap.entrySet()) {
            JSONObject job = new JSONObject();
            try {
                job.put("service_id", entry.getKey());
                // JSONObject.put throws for a NaN or infinite Double. The catch then leaves the
                // object with only service_id, and it is still added to the array.
                job.put("hourly_rate", entry.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
            jarr.put(job);
        }
        Log.v("selected services = ", jarr.toString());
        return jarr;
    }

    public void registerServerCall() {
        HashMap<String, TypedString> hashMap = new HashMap<>();
        hashMap.put("name", new TypedString(edtName.getText().toString()));

        // Sends a description only when it has non-blank text, but sends the text untrimmed.
        if (!inputDescription.getText().toString().trim().isEmpty()) {
            hashMap.put("description", new TypedString(inputDescription.getText().toString()));
        }

        JSONObject addressObject = new JSONObject();
        try {
            // Throws NullPointerException if customAddress is null, which is why this must only
            // run after isValidate has passed.
            addressObject.put("location", customAddress.address);
            addressObject.put("locationLat", customAddress.latlng.lat);
            addressObject.put("locationLong", customAddress.latlng.lng);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The address and operating hours are sent as JSON strings inside plain text form parts,
        // not as nested fields.
        hashMap.put("address", new TypedString(addressObject.toString()));
        // Marks the record as coming from the app. setData reads registeredFrom to decide whether
        // the name is editable.
        hashMap.put("registeredFrom", new TypedString("app"));

        JSONObject operatingHoursObject = new JSONObject();
        try {
            // Only the time of day matters here, because onTimeSet set the date part to the
            // current day.
            operatingHoursObject.put("start", CommonUtils.getTimeInSystemFormat(startDate.getTime()));
            operatingHoursObject.put("end", CommonUtils.getTimeInSystemFormat(endDate.getTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        hashMap.put("operating_hours", new TypedString(operatingHoursObject.toString()));

        Log.e("hashMap = ", hashMap.toString());
        // Falls back to "EN" when no language has been stored.
        String lang = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
        // Without an image, the request goes through an endpoint that has no file part. With an
        // image, the file is added as a typed part whose MIME type comes from the file.
        if (imageFile == null) {
            LoadingBox.showLoadingDialog(getActivity(), CommonUtils.tr("Loading...", "None"));
            RestClient.getApiServicePojo().UpdateUserDetailsWithoutImage(lang, "bearer " + CommonData.getLoginData().getData().getAccessToken(), hashMap, getServiceArray(servicesMap).toString(), new Callback<LoginData>() {
                @Override
                public void success(LoginData loginData, Response response) {
                    LoadingBox.dismissLoadingDialog();
                    // The returned LoginData replaces the stored one before routing, so later
                    // screens see the updated profile and verification state.
                    CommonData.saveLoginData(loginData);
                    if (loginData.getData().getUserDetails().getAdminVerified())
                        CommonUtils.GoToActivity(getActivity(), HomeActivity.class);
                    else
                        ((MainActivity) getActivity()).ReplaceFragment(new SentForReviewFragment(), "SentForReviewFragment", true);
                }

                @Override
                public void failure(RetrofitError error) {
                    LoadingBox.dismissLoadingDialog();
                    // Dismisses the loading box first, then hands the error to the shared
                    // error-code handler.
                    ErrorCodes.checkCode(getActivity(), error, true);
                }
            });
        } else {
            TypedFile typedFile = new TypedFile(CommonUtils.GetMimeType(imageFile), imageFile);
            LoadingBox.showLoadingDialog(getActivity(), CommonUtils.tr("Loading...", "None"));
            RestClient.getApiServicePojo().UpdateUserDetails(lang, "bearer " + CommonData.getLoginData().getData().getAccessToken(), hashMap, typedFile, getServiceArray(servicesMap).toString(), new Callback<LoginData>() {
                @Override
                public void success(LoginData loginData, Response response) {
                    LoadingBox.dismissLoadingDialog();
                    CommonData.saveLoginData(loginData);
                    if (loginData.getData().getUserDetails().getAdminVerified())
                        CommonUtils.GoToActivity(getActivity(), HomeActivity.class);
                    else
                        ((MainActivity) getActivity()).ReplaceFragment(new SentForReviewFragment(), "SentForReviewFragment", true);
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
     * Checks image, name, address, services and hours in that order. It shows a dialog for the
     * first missing one and stops there, so only one message appears per tap.
     */
    public boolean isValidate() {
        if (imageFile == null) {
            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Please choose profile image first.", "FinishSignUpPage"));
            return false;
        }
        if (edtName.getText().toString().trim().isEmpty()) {
            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Please enter your name first.", "FinishSignUpPage"));
            return false;
        }
        if (customAddress == null) {
            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Please choose your address first.", "FinishSignUpPage"));
            return false;
        }
        if (servicesMap.size() == 0) {
            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Please choose services first.", "FinishSignUpPage"));
            return false;
        }
        // Only startDate is checked because onTimeSet always sets or clears both dates together.
        if (startDate == null) {
            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Please choose operating hours.", "FinishSignUpPage"));
            return false;
        }

        return true;
    }


    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        // The thumbnail, not the full-size image, becomes the upload file.
        imageFile = new File(chosenImage.getFileThumbnail());
        // Posts the Glide load to the main thread, because views may only be changed there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips both caches so a new image saved at a reused path is not replaced by a
                // cached old one. It decodes at 100 dp square with center crop.
                Glide.with(getActivity()).load(chosenImage.getFileThumbnail()).placeholder(R.drawable.placeholder_profile).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(((int) CommonUtils.convertDpToPixel(100, getActivity())), ((int) CommonUtils.convertDpToPixel(100, getActivity()))).centerCrop().dontAnimate().into(imgProfile);
            }
        });
    }

    @Override
    public void onError(String s) {
        Log.e("Error ", s);
    }

    /**
     * Multiple selection is not handled; only onImageChosen sets imageFile.
     */
    @Override
    public void onImagesChosen(ChosenImages chosenImages) {

    }

    /**
     * Creates a new manager for each launch with request code 291. onActivityResult routes that
     * code back to submit.
     */
    private void chooseImage() {
        chooserType = 291;
        imageChooserManager = new ImageChooserManager(this, 291, true);
        imageChooserManager.setImageChooserListener(this);
        try {
            // choose() starts the chooser activity. Its return path is kept so a later rebuilt
            // manager can pick up the result.
            filePath = imageChooserManager.choose();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", e.getMessage());
            CommonDialog.With(getActivity()).Show(e.getMessage());
        }
    }

    /**
     * Same as chooseImage but with request code 294, which is the camera path in
     * ImageChooserDialog.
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
     * Used when a chooser result arrives but imageChooserManager is null. It rebuilds the manager
     * from the stored type and path so submit can still deliver the image.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    public void ImageChooserDialog() {
        // The OK button maps to the camera and the cancel button maps to the gallery.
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

    /**
     * Handles results of the service selection, the map address picker and the image chooser.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results that are not RESULT_OK are ignored for every request code, so cancelling a
        // picker keeps the previous value.
        if (requestCode == 985 && resultCode == Activity.RESULT_OK) {
            servicesMap = (HashMap<String, Double>) intent.getSerializableExtra("selected_services");
            // The names shown follow category order in the stored data, not the order of
            // selection.
            inputServiceProvided.setText(getServicesNamesFromSelectedIds(getIds(servicesMap)));
        } else if ((requestCode == 133) && resultCode == Activity.RESULT_OK) {
            customAddress = (CustomAddress) intent.getSerializableExtra("address");
            // A missing extra leaves customAddress null, so isValidate will still ask for an
            // address.
            if (customAddress != null) {
                edtAddress.setText(customAddress.address);
                Log.v("custom address on activity = ", customAddress.toString());
            }
        } else if ((requestCode == 291 || requestCode == 294) && resultCode == Activity.RESULT_OK) {
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            // Hands the raw result to the manager, which reports back through onImageChosen or
            // onError.
            imageChooserManager.submit(requestCode, intent);
        }
    }

    public boolean isStoragePermissionGranted() {
        // Runtime permissions exist only from API 23. Below that, both permissions are treated as
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Returns true only when storage and camera are both granted.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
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
     * Asks only for the permissions that are still missing. The answer comes back to
     * onRequestPermissionsResult under request code 97.
     */
    public void requestPermission() {
        List<String> requestPermissionList = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionList.add(Manifest.permission.CAMERA);
        }

        requestPermissions(requestPermissionList.toArray(new String[requestPermissionList.size()]), 97);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 97: {
                // Walks the results in parallel with the permissions array. Granted entries are
                // only logged.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Permissions", "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d("Permissions", "Permission Denied: " + permissions[i]);
                        String showRationaleMsg = "";
                        // When the system allows a rationale, the user sees an explanation and is
                        // asked again. When it does not (for example, after "don't ask again"),
                        // the user is offered the settings screen instead.
                        if (shouldShowRequestPermissionRationale(permissions[i])) {
                            if (permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showRationaleMsg = "Melsalia needs to access device storage. Please grant access.";
                            } else if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                                showRationaleMsg = "Melsalia needs to access device camera. Please grant access.";
                            }

                            CommonDialog.With(getActivity()).Show(showRationaleMsg, new CommonDialog.OnOkButtonClicked() {
                                @Override
                                public void onClicked() {
                                    requestPermission();
                                }
                            });
                        } else {
                            if (permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showRationaleMsg = "Please grant access to STORAGE permission from settings screen to use this feature";
                            } else if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                                showRationaleMsg = "Please grant access to CAMERA permission from settings screen to use this feature";
                            }

                            CommonDialog.With(getActivity()).Show(showRationaleMsg, new CommonDialog.ConfirmationDialogCallbacks() {
                                @Override
                                public void onOkClicked() {
                                    CommonUtils.openSettingsScreen(getActivity());
                                }

                                @Override
                                public void onCancelClicked() {

                                }
                            });
                        }
                        // Exits the loop after the first denied permission, so at most one dialog
                        // appears per request even if both were denied.
                        break;
                    }
                }
            }
            break;
            default:
                // Codes other than 97 go to the default fragment handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * Checks every subcategory of every stored category against the selected ids and joins the
     * translated names with ", ". For example, ids {a, c} with subcategories X(a), Y(b), Z(c) give
     * "X, Z, ", then "X, Z" after trimming.
     */
    public String getServicesNamesFromSelectedIds(ArrayList<String> servicesIds) {
        String namesofServices = "";
        for (int i = 0; i < CommonData.getCategoriesData().getData().size(); i++) {
            for (int j = 0; j < CommonData.getCategoriesData().getData().get(i).getSubcategories().size(); j++) {
                if (servicesIds.contains(CommonData.getCategoriesData().getData().get(i).getSubcategories().get(j).getId())) {
                    namesofServices += CommonUtils.tr(CommonData.getCategoriesData().getData().get(i).getSubcategories().get(j).getName(), "None") + ", ";
                }
            }
        }
        // drop the trailing ", " separator
        if (namesofServices.length() > 0)
            namesofServices = namesofServices.substring(0, namesofServices.length() - 2);
        // Returns an empty string when no id matches.
        return namesofServices;
    }

    public void setData() {
        // Accounts registered from the dashboard keep their stored name and cannot edit it. Every
        // other account gets an empty, editable name field.
        if (CommonData.getLoginData().getData().getUserDetails().getRegisteredFrom().equals("dashboard")) {
            DoEdit(false);
            edtName.setText(CommonData.getLoginData().getData().getUserDetails().getName());
        } else {
            DoEdit(true);
        }
    }

    /**
     * Turns focus, cursor and click handling on or off together. Turning it off also clears any
     * current focus so the field is not left active.
     */
    public void setEditTextOnOff(EditText edt, Boolean onoff) {
        edt.setFocusable(onoff);
        edt.setCursorVisible(onoff);
        edt.setFocusableInTouchMode(onoff);
        edt.setClickable(onoff);
        if (!onoff) {
            edt.clearFocus();
        }
    }

    public void DoEdit(Boolean isInEditMode) {
        if (isInEditMode) {
            setEditTextOnOff(edtName, true);
            // Attaches the person-name watcher from Validations, but only in edit mode.
            Validations.getInstance().setPersonNameWatcher(edtName);
        } else {
            setEditTextOnOff(edtName, false);
            // An empty filter array removes any input filters from the locked name field.
            edtName.setFilters(new InputFilter[]{});
        }
    }
}
