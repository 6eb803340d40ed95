/*
 * Collects sign-up details for a new account, lets the user attach up to five document files, and
 * registers the account with the server. onCreateView inflates the layout, and init sets
 * translated labels, input watchers and click handlers, so every tap then arrives in onClick. A
 * document slot tap records the slot in imageSeq and opens a dialog. The user then picks either an
 * image, which is compressed and uploaded, or a PDF/Word file, which comes back through
 * onActivityResult and is uploaded. Each upload result is stored in imageList at its slot. The
 * sign-up button validates the fields, posts them with imageList as the documentPics value, and on
 * success saves the login data and switches to OTPFragment.
 */
package com.melsalia.sp.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.kbeanie.multipicker.api.FilePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.makeramen.roundedimageview.RoundedImageView;
import com.melsalia.sp.R;
import com.melsalia.sp.activities.MainActivity;
import com.melsalia.sp.activities.MapsActivity;
import com.melsalia.sp.customdialogs.CommonDialog;
import com.melsalia.sp.loadingindicator.LoadingBox;
import com.melsalia.sp.models.custom.CustomAddress;
import com.melsalia.sp.models.documents.DocumentPic;
import com.melsalia.sp.models.documents.DocumentRes;
import com.melsalia.sp.models.userdata.LoginData;
import com.melsalia.sp.retrofit.ErrorCodes;
import com.melsalia.sp.retrofit.RestClient;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;
import com.melsalia.sp.utils.Log;
import com.melsalia.sp.utils.Validations;
import com.melsalia.sp.utils.imagepicker.ImageChooser;
import com.melsalia.sp.utils.imagepicker.ImageCompressor;

import java.io.File;
import java.util.ArrayList;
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
 * The fragment is the click listener for the profile edit view, the address field, the sign-up
 * button and the five document views, and onClick tells them apart by view id.
 */
public class SignUpDetailsFragment extends MyFragment implements View.OnClickListener {

    View view;
    View viewEditImage;
    TextView sign_up_lbl;
    Button btnSignUp;
    CountryCodePicker countryCodePicker;
    RoundedImageView imgProfile;
    TextInputEditText edtName, edtEmail, edtPhoneNumber, edtPassword, edtConfirmPassword;
    TextInputLayout input_layout_email, input_layout_phone_number, input_layout_password, input_layout_confirm_password;
    /**
     * Dial code sent with the phone number; it starts as the picker's default and is updated by
     * the listener set in init.
     */
    private String countryCode;
    private TextInputEditText edtAddress, edtRefferal;
    /**
     * Address last returned by MapsActivity; it is handed back to MapsActivity when the address
     * field is tapped again.
     */
    CustomAddress customAddress;
    private FilePicker filePicker;
    private ImageView ivDoc1, ivDoc2, ivDoc3, ivDoc4, ivDoc5;
    private JSONArray jsonArray = new JSONArray();
    /**
     * Uploaded document records, one JSONObject with "original" and "thumbnail" entries per filled
     * slot, kept in slot order so index i holds slot i + 1.
     */
    private ArrayList<JSONObject> imageList = new ArrayList<>();
    /**
     * Slot (1 to 5) of the document view last tapped; it stays 0 until a slot is tapped, and
     * uploadDocuments reads it when a request starts.
     */
    private int imageSeq = 0;
    private LinearLayout llImages;
    /**
     * Kept in a field so the dialog's own button handlers can dismiss it.
     */
    private AlertDialog mAlertDialog;
    private ImageChooser imageChooser;
    private ImageCompressor imageCompressor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sign_up_details_fragment, container, false);
        // init must run after inflation, because every lookup in it goes through view.
        init();
        return view;
    }

    public void init() {
        sign_up_lbl = view.findViewById(R.id.sign_up_lbl);
        sign_up_lbl.setText(CommonUtils.tr("Sign Up", "SignUpPage"));
        viewEditImage = view.findViewById(R.id.view_edit_image);
        imgProfile = view.findViewById(R.id.img_profile);
        btnSignUp = view.findViewById(R.id.btn_sign_up);
        btnSignUp.setText(CommonUtils.tr("PROCEED", "SignUpPage"));
        edtName = view.findViewById(R.id.input_name);
        Validations.getInstance().setPersonNameWatcher(edtName);
        input_layout_email = view.findViewById(R.id.input_layout_email);
        input_layout_email.setHint(CommonUtils.tr("Email ID", "SignUpPage"));
        edtEmail = view.findViewById(R.id.input_email);
        Validations.getInstance().setEmailTextWatcher(edtEmail);
        countryCodePicker = view.findViewById(R.id.countryCodePicker);
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
            }
        });
        // The default is read once here so countryCode has a value even if no country change is
        // ever reported.
        countryCode = countryCodePicker.getDefaultCountryCodeWithPlus();

        input_layout_phone_number = view.findViewById(R.id.input_layout_phone_number);
        input_layout_phone_number.setHint(CommonUtils.tr("Phone Number", "SignUpPage"));
        edtPhoneNumber = view.findViewById(R.id.input_phone_number);
        Validations.getInstance().setPhoneNumberTextWatcher(edtPhoneNumber);
        input_layout_password = view.findViewById(R.id.input_layout_password);
        input_layout_password.setHint(CommonUtils.tr("Password", "SignUpPage"));
        edtPassword = view.findViewById(R.id.input_password);
        input_layout_confirm_password = view.findViewById(R.id.input_layout_confirm_password);
        input_layout_confirm_password.setHint(CommonUtils.tr("Confirm Password", "SignUpPage"));
        edtConfirmPassword = view.findViewById(R.id.input_confirm_password);
        edtRefferal = view.findViewById(R.id.input_refferal);
        edtAddress = view.findViewById(R.id.input_address);

        // The five document slots; each tap stores its slot number before the pick dialog opens.
        ivDoc1 = view.findViewById(R.id.ivDoc1);
        ivDoc2 = view.findViewById(R.id.ivDoc2);
        ivDoc3 = view.findViewById(R.id.ivDoc3);
        ivDoc4 = view.findViewById(R.id.ivDoc4);
        ivDoc5 = view.findViewById(R.id.ivDoc5);
        llImages = view.findViewById(R.id.llImages);

        viewEditImage.setOnClickListener(this);
        edtAddress.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        ivDoc1.setOnClickListener(this);
        ivDoc2.setOnClickListener(this);
        ivDoc3.setOnClickListener(this);
        ivDoc4.setOnClickListener(this);
        ivDoc5.setOnClickListener(this);

    }

    /**
     * Opens the image chooser with cropping off, then compresses only the first chosen image,
     * images.get(0), to JPEG at quality 80 before uploading it.
     */
    private void selectImage() {
        imageChooser = new ImageChooser.Builder(this)
                .setCropEnabled(false).build();
        imageChooser.selectImage(new ImageChooser.OnImageSelectListener() {
            @Override
            public void loadImage(final List<ChosenImage> images) {
                File file = new File(images.get(0).getOriginalPath());
                new ImageCompressor.Builder(getContext())
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setQuality(80)
                        .setFile(file)
                        .setCallback(new ImageCompressor.OnCompressionDone() {

                            @Override
                            public void onDone(final ArrayList<File> compressesFiles) {
                                // The first compressed output is uploaded. The slot it fills is
                                // whatever imageSeq holds when the upload starts.
                                uploadDocuments(compressesFiles.get(0).getAbsoluteFile());
                            }

                            @Override
                            public void onError(String errorMsg) {
                                // A failed compression shows the file_phn_err dialog and uploads
                                // nothing.
                                CommonDialog.With(getActivity()).Show(getString(R.string.file_phn_err));
                            }

                        }).build();
            }

            // Left empty because cropping is disabled in the builder above.
            @Override
            public void croppedImage(File file) {

            }
        });

    }

    /**
     * Three kinds of result are handled: the image picker codes go to imageChooser, code 133
     * carries an address from MapsActivity, and code 1234 carries a file from the document picker
     * opened in TakeDocs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // results of the image chooser
        if (requestCode == Picker.PICK_IMAGE_DEVICE || requestCode == Picker.PICK_IMAGE_CAMERA) {
            imageChooser.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 133) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // MapsActivity returns the address as a serializable extra under the same "address"
            // key used to send it.
            customAddress = (CustomAddress) data.getSerializableExtra("address");
            if (customAddress != null) {
                edtAddress.setText(customAddress.address);
            }

        } else if (requestCode == 1234) {
            // A cancelled pick leaves the documents as they are.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            File f = getTempFile(getContext());
            // The cached tempImage file is used when there is no result intent, no URI, or a URI
            // that already contains the temp file's path; otherwise the returned URI is used, e.g.
            // a null data intent falls back to Uri.fromFile of tempImage.
            boolean useCameraIntentData = (data == null) || (data.getData() == null) || (data.getData().toString().contains(f.toString()));

            Uri selectedImage = useCameraIntentData ? Uri.fromFile(f) : data.getData();

            // The URI is turned into a file path because the upload needs a File; a null path
            // leads to the file_phn_err dialog at the end.
            String strPath = CommonUtils.getRealPathFromURI(getContext(), selectedImage);

            if (ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_ALL_DOWNLOADS") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) getContext(),
                        new String[]{"android.permission.ACCESS_ALL_DOWNLOADS"},
                        123);
            }
            if (strPath != null) {

                Log.e("strPath", strPath + "");

                // A plain suffix match on the path string: "report.docx" passes, while "photo.jpg"
                // shows the file_err dialog and nothing is uploaded.
                if (strPath.endsWith("pdf") || strPath.endsWith("doc") || strPath.endsWith("docx")) {

                    File file = new File(strPath);
                    // Without a connection the internet error dialog is shown and no upload is
                    // made.
                    if (CommonUtils.isInternetConnection(getContext())) {
                        uploadDocuments(file);
                    } else {
                        CommonDialog.With(getActivity()).Show(getString(R.string.internet_err));
                    }
                } else {
                    CommonDialog.With(getActivity()).Show(getString(R.string.file_err));
                }
            } else {
                CommonDialog.With(getActivity()).Show(getString(R.string.file_phn_err));
            }
        }

    }

    /**
     * Returns a File named tempImage in the app's external cache directory, creating the directory
     * if it is missing; onActivityResult compares the picker's URI against this path.
     */
    private static File getTempFile(Context context) {
        File file = new File(context.getExternalCacheDir(), TEMP_IMAGE_NAME);
        file.getParentFile().mkdirs();
        return file;
    }

    private static final String TEMP_IMAGE_NAME = "tempImage";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.input_address:
                Intent intent = new Intent(getActivity(), MapsActivity.class);
                intent.putExtra("address", customAddress);
                // The chosen address comes back through onActivityResult under request code 133.
                startActivityForResult(intent, 133);
                break;

            case R.id.btn_sign_up:
                // Nothing is sent unless every check in isValidate passes.
                if (isValidate()) {
                    registerServerCall();
                }
                break;


            case R.id.ivDoc1:
                // Each document view stores its 1-based slot before the dialog opens, so the later
                // upload knows which view and imageList entry to fill.
                imageSeq = 1;
                openDialogToPic();
                break;
            case R.id.ivDoc2:
                imageSeq = 2;
                openDialogToPic();
                break;
            case R.id.ivDoc3:
                imageSeq = 3;
                openDialogToPic();
                break;
            case R.id.ivDoc4:
                imageSeq = 4;
                openDialogToPic();
                break;
            case R.id.ivDoc5:
                imageSeq = 5;
                openDialogToPic();
                break;

            default:
                break;
        }
    }

    /**
     * Builds string parts from the form fields and device details and posts them through
     * RegisterUser. The language is sent both as a call argument and as preferredLanguage, falling
     * back to "EN" when none is set, and the loading dialog is dismissed on either outcome.
     */
    public void registerServerCall() {


        HashMap<String, TypedString> map = new HashMap<>();
        System.out.println("email " + edtEmail.getText().toString());
        map.put("email", new TypedString(edtEmail.getText().toString()));
        map.put("phoneNo", new TypedString(edtPhoneNumber.getText().toString()));
        map.put("countryCode", new TypedString(countryCode));
        map.put("deviceType", new TypedString(CommonUtils.getDeviceType()));
        map.put("deviceToken", new TypedString(CommonData.getFCMToken()));
        map.put("appVersion", new TypedString(CommonUtils.getAppVersion(getActivity())));
        map.put("password", new TypedString(edtPassword.getText().toString()));
        // imageList.toString() renders the list as JSON-style array text, e.g. two uploads give
        // "[{...}, {...}]" and no uploads give "[]".
        map.put("documentPics", new TypedString(imageList.toString()));
        map.put("preferredLanguage", new TypedString(CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage()));
        // The referral code is sent only when it has non-blank text, and then sent as typed,
        // without trimming.
        if (!edtRefferal.getText().toString().trim().isEmpty()) {
            map.put("referralCode", new TypedString(edtRefferal.getText().toString()));
        }

        LoadingBox.showLoadingDialog(getActivity(), CommonUtils.tr("Loading...","None"));
        String language = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
        RestClient.getApiServicePojo().RegisterUser(language,map, new Callback<LoginData>() {
            @Override
            public void success(LoginData loginData, Response response) {
                LoadingBox.dismissLoadingDialog();
                // The login data is stored before the fragment switch; getActivity() is cast to
                // MainActivity, so this fragment must be hosted there.
                CommonData.saveLoginData(loginData);

                ((MainActivity) getActivity()).ReplaceFragment(new OTPFragment(), "OTPFragment", true);
            }

            @Override
            public void failure(RetrofitError error) {
                LoadingBox.dismissLoadingDialog();
                // Error reporting is left to ErrorCodes, and the form keeps what the user entered.
                ErrorCodes.checkCode(getActivity(), error, false);

            }
        });

    }

    /**
     * Runs the checks in order and stops at the first failure, showing its translated message and
     * returning false. Email is optional: an empty one passes, but a non-empty one must be valid.
     * The phone must be non-empty, pass isValidMobile and have at least 9 characters. The password
     * needs at least 6 characters and must equal the confirmation exactly, e.g. "abc12" fails on
     * length before the match is compared.
     */
    public boolean isValidate() {
        if (!edtEmail.getText().toString().isEmpty() && !CommonUtils.isValidEmail(edtEmail.getText().toString())) {
            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Please enter valid email address.","SignUpPage"));
            return false;
        } else if (edtPhoneNumber.getText().toString().isEmpty()) {
            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Please enter phone number first.","SignUpPage"));
            return false;
        } else if (!CommonUtils.isValidMobile(edtPhoneNumber.getText().toString())) {
            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Please enter valid phone number.","SignUpPage"));
            return false;
        } else if (edtPhoneNumber.getText().toString().length() < 9) {
            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Phone number should be 9 or 10 digit long.","SignUpPage"));
            return false;
        } else if (edtPassword.getText().toString().isEmpty()) {
            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Please enter password.","SignUpPage"));
            return false;
        } else if (edtPassword.getText().toString().length() < 6) {
            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Password must be at least 6 characters long.","SignUpPage"));
            return false;
        } else if (!edtPassword.getText().toString().equals(edtConfirmPassword.getText().toString())) {
            CommonDialog.With(getActivity()).Show(CommonUtils.tr("Password and Confirm Password should be same.","SignUpPage"));
            return false;
        } else {
            return true;
        }


    }

    /**
     * A null file yields an empty part map. The upload is tied to the slot in imageSeq at request
     * time, so tapping another slot meanwhile does not move it.
     */
    private void uploadDocuments(final File file) {
        final int slot = imageSeq;
        Map<String, TypedFile> map = new HashMap<>();
        if (file != null) {
            // The file goes out under the part name documentPic with a wildcard MIME type, so
            // compressed images and PDF or Word files share this one request.
            map.put("documentPic", new TypedFile("*/*", file));
        }
        String language = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
        RestClient.getApiServicePojo().uploadDocuments(language,map, new Callback<DocumentRes>() {
            @Override
            public void success(final DocumentRes documentRes, final Response response) {
                // The server's original and thumbnail values are what later reach the sign-up
                // request through imageList.
                DocumentPic documentpic = documentRes.getData().getDocumentpic();
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("original", documentpic.getOriginal());
                    jsonObj.put("thumbnail", documentpic.getThumbnail());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // replace an already uploaded slot, otherwise append a new one
                if (slot <= imageList.size()) {
                    imageList.remove(slot - 1);
                    imageList.add(slot - 1, jsonObj);
                    switch (slot) {
                        case 1:
                            // Glide shows the local file just uploaded in the slot's view, with
                            // file_icon as its placeholder.
                            Glide.with(getActivity())
                                    .load(file)
                                    .placeholder(R.drawable.file_icon)
                                    .centerCrop()
                                    .into(ivDoc1);
                            // Filling a slot reveals the next document view, so the views open one
                            // at a time; filling the third also shows llImages.
                            ivDoc2.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            Glide.with(getActivity())
                                    .load(file)
                                    .placeholder(R.drawable.file_icon)
                                    .centerCrop()
                                    .into(ivDoc2);
                            ivDoc3.setVisibility(View.VISIBLE);


                            break;
                        case 3:
                            Glide.with(getActivity())
                                    .load(file)
                                    .placeholder(R.drawable.file_icon)
                                    .centerCrop()
                                    .into(ivDoc3);
                            ivDoc4.setVisibility(View.VISIBLE);
                            llImages.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            Glide.with(getActivity())
                                    .load(file)
                                    .placeholder(R.drawable.file_icon)
                                    .centerCrop()
                                    .into(ivDoc4);
                            ivDoc5.setVisibility(View.VISIBLE);


                            break;
                        case 5:
                            Glide.with(getActivity())
                                    .load(file)
                                    .placeholder(R.drawable.file_icon)
                                    .centerCrop()
                                    .into(ivDoc5);
                            // Slot 5 is the last, so nothing further is revealed.
                            break;

                        default:
                            break;
                    }
                } else {
                    imageList.add(jsonObj);

                    // After an append the new list size picks the view, so the upload fills the
                    // first empty position even if a higher slot was tapped, e.g. size 1 and slot
                    // 4 give size 2 and ivDoc2.
                    switch (imageList.size()) {
                        case 1:
                            Glide.with(getActivity())
                                    .load(file)
                                    .placeholder(R.drawable.file_icon)
                                    .centerCrop()
                                    .into(ivDoc1);
                            ivDoc2.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            Glide.with(getActivity())
                                    .load(file)
                                    .placeholder(R.drawable.file_icon)
                                    .centerCrop()
                                    .into(ivDoc2);
                            ivDoc3.setVisibility(View.VISIBLE);


                            break;
                        case 3:
                            Glide.with(getActivity())
                                    .load(file)
                                    .placeholder(R.drawable.file_icon)
                                    .centerCrop()
                                    .into(ivDoc3);
                            ivDoc4.setVisibility(View.VISIBLE);
                            llImages.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            Glide.with(getActivity())
                                    .load(file)
                                    .placeholder(R.drawable.file_icon)
                                    .centerCrop()
                                    .into(ivDoc4);
                            ivDoc5.setVisibility(View.VISIBLE);


                            break;
                        case 5:
                            Glide.with(getActivity())
                                    .load(file)
                                    .placeholder(R.drawable.file_icon)
                                    .centerCrop()
                                    .into(ivDoc5);
                            break;

                        default:
                            break;
                    }
                }

            }

            @Override
            public void failure(final RetrofitError error) {
                // A failed upload leaves imageList and the document views unchanged.
                ErrorCodes.checkCode(getActivity(), error, false);
            }
        });
    }

    /**
     * Request code for the storage permission request made in TakeDocs.
     */
    int REQUEST_CODE_ASK_PERMISSIONS = 125;

    private void TakeDocs() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is made only when both read and write are denied, and the method then
            // returns without opening the picker, so the picker opens on a later call once either
            // permission is held; below API 23 no check is made.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
                return;
            }
        }

        String[] mimeTypes =
                {
                        "application/msword",
                        "application/pdf",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document" // .docx
                };

        // Opens the system document picker limited to Word (.doc, .docx) and PDF types; the result
        // arrives in onActivityResult under code 1234.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("file/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(intent, 1234);
    }

    /**
     * Asks whether to attach an image or a document: the positive button leads to selectImage and
     * the negative one to TakeDocs, and onClick must already have set imageSeq.
     */
    private void openDialogToPic() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getContext().getString(R.string.pick_documents))
                .setPositiveButton(getActivity().getString(R.string.image), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mAlertDialog.dismiss();
                        selectImage();
                    }
                })
                .setNegativeButton(getActivity().getString(R.string.document), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mAlertDialog.dismiss();
                        TakeDocs();
                    }
                });
        // Create the AlertDialog object and show it
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }
}
