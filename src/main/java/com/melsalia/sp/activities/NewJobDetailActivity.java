/*
 * Shows a new job offer passed in the launching intent, lets the provider accept it with an hour
 * estimate and notes or reject it, and shuts off the offer when a countdown runs out. onCreate
 * reads the order, binds and labels the views, starts the countdown, then fills the customer and
 * service sections. setServicesData decides whether the hours choice is shown, and validate and
 * acceptOrderServerCall read that choice when Submit is tapped. Rejecting or pressing back opens
 * the cancel screen with request code 25, and a RESULT_OK reply for that code finishes this
 * screen.
 */
package com.melsalia.sp.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melsalia.sp.R;
import com.melsalia.sp.customdialogs.CommonDialog;
import com.melsalia.sp.loadingindicator.LoadingBox;
import com.melsalia.sp.models.CommonResponse;
import com.melsalia.sp.models.odersdata.Service;
import com.melsalia.sp.models.odersdata.orderdetails.OrderDetailData;
import com.melsalia.sp.retrofit.ErrorCodes;
import com.melsalia.sp.retrofit.RestClient;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class NewJobDetailActivity extends BaseActivity implements View.OnClickListener {

    TextView name, address, date, textInstructions;
    TextInputEditText inputTime, inputInstructions;
    TextView textNotes;
    TextView serviceDetailsLLbl;
    Button btnAccept, btnReject, btnSubmit, btnCancel;
    RadioButton estimated_hours, based_on_inspection;
    RadioGroup hoursRl;

    /**
     * True once the inspection radio button is checked; it is sent to the server as a flag and
     * makes validate skip the hour check.
     */
    Boolean isBasedOnInspectionSelected = false;
    LinearLayout servicesLayout;
    private LayoutInflater inflater;
    private TextInputLayout inputHoursRl;
    private TextInputLayout inputInstructionsRl;
    /**
     * Read from the "order_details" intent extra in onCreate; nearly every method dereferences it,
     * and the same object is forwarded to the cancel screen.
     */
    OrderDetailData orderDetailData;

    TextView minimumChargeLbl, specialInstructionsLbl, minimumCharge;
    /**
     * Set by setServicesData from the subcategory name; true hides the hours choice and makes
     * validate skip the hour check.
     */
    boolean isFixedPrice = false;
    /**
     * When time is up, orderAcceptContainer is hidden and countDownContainer gets a red
     * background.
     */
    LinearLayout countDownContainer, orderAcceptContainer;
    TextView countDownNote, countDownView;
    /** The running countdown, cancelled when the screen is destroyed. */
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_job_detail);
        // Must come first, since startCountDown, setData and setServicesData all dereference the
        // order.
        orderDetailData = (OrderDetailData) getIntent().getSerializableExtra("order_details");
        setToolbar();
        init();
        // Runs after init because both the ticking and the expired paths change views that init
        // looks up.
        startCountDown();
        setData();
        setServicesData();
    }

    /**
     * Shows msg in a dialog and finishes the screen only after its OK button is tapped.
     */
    public void backToHomeActivity(final String msg) {
        CommonDialog.With(this).Show(msg, new CommonDialog.OnOkButtonClicked() {
            @Override
            public void onClicked() {
                finish();
            }
        });
    }

    public String getOrderId() {
        return orderDetailData.getData().get_id();
    }

    /**
     * Looks up every view this screen uses and sets translated labels through CommonUtils.tr with
     * the "NewJobDetailPage" or "None" group; all four buttons route to onClick. It must run
     * before any method that touches these fields.
     */
    public void init() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        name = (TextView) findViewById(R.id.name);
        address = (TextView) findViewById(R.id.address);
        date = (TextView) findViewById(R.id.date);
        textInstructions = (TextView) findViewById(R.id.text_instructions);

        servicesLayout = (LinearLayout) findViewById(R.id.services_layout);

        inputHoursRl = (TextInputLayout) findViewById(R.id.input_hours_rl);
        inputHoursRl.setHint(CommonUtils.tr("Enter Hours", "NewJobDetailPage"));
        inputInstructionsRl = (TextInputLayout) findViewById(R.id.input_instructions_rl);
        inputInstructionsRl.setHint(CommonUtils.tr("Enter Instructions", "NewJobDetailPage"));
        inputTime = (TextInputEditText) findViewById(R.id.input_time);
        inputInstructions = (TextInputEditText) findViewById(R.id.input_instructions);
        textNotes = (TextView) findViewById(R.id.text_notes);
        textNotes.setText(CommonUtils.tr("Notes","NewJobDetailPage"));
        serviceDetailsLLbl = (TextView) findViewById(R.id.serviceDetailsLLbl);
        serviceDetailsLLbl.setText(CommonUtils.tr("Service Details", "NewJobDetailPage"));

        estimated_hours = (RadioButton) findViewById(R.id.estimated_hours);
        estimated_hours.setText(CommonUtils.tr("Estimated Time","NewJobDetailPage"));
        based_on_inspection = (RadioButton) findViewById(R.id.based_on_inspection);
        based_on_inspection.setText(CommonUtils.tr("Based on Inspection","NewJobDetailPage"));
        hoursRl = (RadioGroup) findViewById(R.id.hoursRl);

        btnAccept = (Button) findViewById(R.id.btn_accept);
        btnAccept.setText(CommonUtils.tr("ACCEPT","NewJobDetailPage"));
        btnReject = (Button) findViewById(R.id.btn_reject);
        btnReject.setText(CommonUtils.tr("REJECT","NewJobDetailPage"));
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setText(CommonUtils.tr("SUBMIT","NewJobDetailPage"));
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setText(CommonUtils.tr("OK","NewJobDetailPage"));


        btnAccept.setOnClickListener(this);
        btnReject.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        minimumChargeLbl = (TextView) findViewById(R.id.minimumChargeLbl);
        minimumChargeLbl.setText(CommonUtils.tr("Minimum Charge", "NewJobDetailPage"));
        specialInstructionsLbl = (TextView) findViewById(R.id.specialInstructionsLbl);
        specialInstructionsLbl.setText(CommonUtils.tr("Special Instructions", "NewJobDetailPage"));
        minimumCharge = (TextView) findViewById(R.id.minimumCharge);

        countDownContainer = (LinearLayout) findViewById(R.id.countDownContainer);
        countDownNote = (TextView) findViewById(R.id.countDownNote);
        countDownNote.setText(CommonUtils.tr("Please take action before time is up.", "None"));
        countDownView = (TextView) findViewById(R.id.countDownView);
        orderAcceptContainer = (LinearLayout) findViewById(R.id.orderAcceptContainer);

    }

    /**
     * Fills customer name, location, formatted schedule time and the customer's instructions from
     * the order.
     */
    public void setData() {
        name.setText(orderDetailData.getData().getCustomer().getName());
        address.setText(orderDetailData.getData().getAddress().getLocation());
        date.setText(CommonUtils.getFormattedDateForOrderDetail(orderDetailData.getData().getSchedule_time()));
        textInstructions.setText(orderDetailData.getData().getInstructions());
    }


    private void setToolbar() {
        TextView titleTV = ((TextView) findViewById(R.id.toolbar_title));
        titleTV.setText(CommonUtils.tr("Job Details", "NewJobDetailPage"));
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mActionBarToolbar != null) {
            setSupportActionBar(mActionBarToolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
    }

    /**
     * Rebuilds the service section from the first category's first subcategory only. For each
     * service it adds a name row, then a detail block chosen by the subcategory name. The four
     * named subcategories show a price and counts from the first entry of the order details and
     * count as fixed price; any other name shows the minimum charge and one row per service
     * property with the customer's answer. The name is the same on every pass, so the flag ends
     * consistent; with no services the loop never runs and isFixedPrice keeps its prior value.
     */
    public void setServicesData() {
        // Clearing first keeps a repeated call from duplicating rows.
        servicesLayout.removeAllViews();
        for (int i = 0; i < orderDetailData.getData().getCategory_response().get(0).getSubcategories().get(0).getServices().size(); i++) {

            Service service = orderDetailData.getData().getCategory_response().get(0).getSubcategories().get(0).getServices().get(i);
            View mView = inflater.inflate(R.layout.service_name_layout, null);
            servicesLayout.addView(mView);
            ((TextView) mView.findViewById(R.id.txt_service_name)).setText(CommonUtils.tr(service.getName(), "None"));

            String subCategoryName = orderDetailData.getData().getCategory_response().get(0).getSubcategories().get(0).getName();
            // Exact, case-sensitive match; any other spelling falls to the generic branch.
            if (subCategoryName.equals("Cleaning")) {
                // One shared layout holds all detail blocks; only the block made visible here
                // shows.
                View mCleaningView = inflater.inflate(R.layout.order_details, null);
                mCleaningView.findViewById(R.id.cleaningDetail).setVisibility(View.VISIBLE);
                servicesLayout.addView(mCleaningView);

                ((TextView) mCleaningView.findViewById(R.id.price)).setText(CommonUtils.tr("Payment amount ", "NewJobDetailPage") + orderDetailData.getData().getDetails().get(0).getPrice() + " Birr");
                ((TextView) mCleaningView.findViewById(R.id.bedroomsView)).setText(CommonUtils.tr("Bedrooms: ", "NewJobDetailPage") + orderDetailData.getData().getDetails().get(0).getBedRooms());
                ((TextView) mCleaningView.findViewById(R.id.bathroomsView)).setText(CommonUtils.tr("Bathrooms: ", "NewJobDetailPage") + orderDetailData.getData().getDetails().get(0).getBathRooms());
                ((TextView) mCleaningView.findViewById(R.id.kitchensView)).setText(CommonUtils.tr("Kitchens: ", "NewJobDetailPage") + orderDetailData.getData().getDetails().get(0).getKitchens());
                ((TextView) mCleaningView.findViewById(R.id.livingRoomsView)).setText(CommonUtils.tr("Living Rooms: ", "NewJobDetailPage") + orderDetailData.getData().getDetails().get(0).getLivingRooms());
                isFixedPrice = true;
            } else if (subCategoryName.equals("Dish Installation")) {
                View mDishInstallationView = inflater.inflate(R.layout.order_details, null);
                mDishInstallationView.findViewById(R.id.dishInstallationDetail).setVisibility(View.VISIBLE);
                servicesLayout.addView(mDishInstallationView);

                ((TextView) mDishInstallationView.findViewById(R.id.price)).setText(CommonUtils.tr("Payment amount ", "NewJobDetailPage") + orderDetailData.getData().getDetails().get(0).getPrice() + " Birr");
                ((TextView) mDishInstallationView.findViewById(R.id.numberOfDishInstallationView)).setText(CommonUtils.tr("Number of Dish: ", "NewJobDetailPage") + orderDetailData.getData().getDetails().get(0).getNumberOfDishInstallation());
                isFixedPrice = true;
            } else if (subCategoryName.equals("Dish Maintenance")) {
                View mDishMaintenanceView = inflater.inflate(R.layout.order_details, null);
                mDishMaintenanceView.findViewById(R.id.dishMaintenanceDetail).setVisibility(View.VISIBLE);
                servicesLayout.addView(mDishMaintenanceView);

                ((TextView) mDishMaintenanceView.findViewById(R.id.price)).setText(CommonUtils.tr("Payment amount ", "NewJobDetailPage") + orderDetailData.getData().getDetails().get(0).getPrice() + " Birr");
                ((TextView) mDishMaintenanceView.findViewById(R.id.numberOfDishMaintenanceView)).setText(CommonUtils.tr("Number of Dish: ", "NewJobDetailPage") +orderDetailData.getData().getDetails().get(0).getNumberOfDishMaintenance());
                isFixedPrice = true;
            } else if (subCategoryName.equals("Painting")) {
                View mPaintingView = inflater.inflate(R.layout.order_details, null);
                mPaintingView.findViewById(R.id.paintingDetail).setVisibility(View.VISIBLE);
                servicesLayout.addView(mPaintingView);

                ((TextView) mPaintingView.findViewById(R.id.price)).setText(CommonUtils.tr("Payment amount ", "NewJobDetailPage") + orderDetailData.getData().getDetails().get(0).getPrice() + " Birr");
                ((TextView) mPaintingView.findViewById(R.id.paintingView)).setText(CommonUtils.tr("Number of Coating for Painting: ", "NewJobDetailPage") + orderDetailData.getData().getDetails().get(0).getPainting());
                ((TextView) mPaintingView.findViewById(R.id.gypsumView)).setText(CommonUtils.tr("Number of Coating for Gypsum: ", "NewJobDetailPage") +orderDetailData.getData().getDetails().get(0).getGypsum());
                ((TextView) mPaintingView.findViewById(R.id.areaView)).setText(CommonUtils.tr("Area in m2: ", "NewJobDetailPage") +orderDetailData.getData().getDetails().get(0).getArea());
                isFixedPrice = true;
            } else {
                minimumChargeLbl.setVisibility(View.VISIBLE);
                minimumCharge.setVisibility(View.VISIBLE);

                // Fixed text, not taken from the order.
                minimumCharge.setText("200 Birr");
                // One row per property, e.g. three properties add three question rows after the
                // service name.
                for (int j = 0; j < service.getProperties().size(); j++) {
                    View mJobDetailsView = inflater.inflate(R.layout.qa_layout, null);
                    servicesLayout.addView(mJobDetailsView);
                    ((TextView) mJobDetailsView.findViewById(R.id.hint)).setText(service.getProperties().get(j).getName());
                    ((EditText) mJobDetailsView.findViewById(R.id.input_question)).setText(service.getProperties().get(j).getResponse());
                }
                isFixedPrice = false;
            }
        }

        // Fixed-price jobs skip the hours choice; otherwise the provider must pick estimated hours
        // or inspection.
        if (isFixedPrice) {
            hoursRl.setVisibility(View.GONE);
        } else {
            hoursRl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the hour field in step with the chosen option: estimated hours clears it and shows it
     * for input, while inspection hides it and fills in "0" so the request still carries a time
     * value.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.estimated_hours:
                if (checked) {
                    inputTime.setText("");
                    isBasedOnInspectionSelected = false;
                    inputHoursRl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.based_on_inspection:
                if (checked) {
                    isBasedOnInspectionSelected = true;
                    inputTime.setText("0");
                    inputHoursRl.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Switches from the decision step to the submit step: the instructions field and notes appear,
     * Accept and Reject are hidden and Submit is shown.
     */
    public void showViews() {
        inputInstructionsRl.setVisibility(View.VISIBLE);
        textNotes.setVisibility(View.VISIBLE);
        btnAccept.setVisibility(View.GONE);
        btnReject.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_accept:
                showViews();
                break;
            // Nothing is sent until validate passes.
            case R.id.btn_submit:
                if (!validate()) {
                    return;
                }
                acceptOrderServerCall();
                break;
            // Rejecting goes through the cancel screen rather than a direct request.
            case R.id.btn_reject:
                GoToCancelJOb();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    /**
     * Sends the acceptance with language (defaulting to "EN"), bearer token, order id, the
     * inspection flag, the hour text and the instructions text. On success the server message is
     * shown and the screen closes when OK is tapped.
     */
    public void acceptOrderServerCall() {
        LoadingBox.showLoadingDialog(this, CommonUtils.tr("Loading...","None"));
        String mToken = "bearer " + CommonData.getLoginData().getData().getAccessToken();
        String lang = CommonUtils.getLanguage()==null ? "EN" : CommonUtils.getLanguage();
        // The text fields are read at call time, so the "N/A" that validate writes into an empty
        // instructions field is what gets sent.
        RestClient.getApiServicePojo().AcceptOrder(lang, mToken, orderDetailData.getData().get_id(), isBasedOnInspectionSelected, inputTime.getText().toString(),inputInstructions.getText().toString(), new Callback<CommonResponse>() {
            @Override
            public void success(CommonResponse commonResponse, Response response) {
                LoadingBox.dismissLoadingDialog();
                CommonDialog.With(NewJobDetailActivity.this).Show(commonResponse.getMessage(), new CommonDialog.OnOkButtonClicked() {
                    @Override
                    public void onClicked() {
                        finish();
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                LoadingBox.dismissLoadingDialog();
                // Any exception while inspecting the error, such as one with no response attached,
                // drops to the outer catch and a generic translated message.
                try {
                    // For these two statuses the body's "message" field is shown and the screen
                    // closes on OK; every other status goes to ErrorCodes.checkCode.
                    if (error.getResponse().getStatus() == 465 || error.getResponse().getStatus() == 466) {
                        String msg;
                        try {
                            // The cast needs the body to be a TypedByteArray; if it is not, or the
                            // JSON has no "message", the inner catch uses the translated fallback.
                            String res = new String(((TypedByteArray) error.getResponse().getBody())
                                    .getBytes());
                            JSONObject obj = new JSONObject(res);
                            msg = obj.getString("message");
                        } catch (Exception e) {
                            msg = CommonUtils.tr("Something went wrong. Please try later","None");
                        }
                        CommonDialog.With(NewJobDetailActivity.this).Show(msg, new CommonDialog.OnOkButtonClicked() {
                            @Override
                            public void onClicked() {
                                finish();
                            }
                        });
                    } else {
                        ErrorCodes.checkCode(NewJobDetailActivity.this, error, true);
                    }
                } catch (Exception e) {
                    CommonDialog.With(NewJobDetailActivity.this).Show(CommonUtils.tr("Something went wrong. Please try later","None"));
                }
            }
        });
    }

    /**
     * Returns false with a dialog only when the job is not fixed price, inspection is not chosen
     * and the hour field is empty; a fixed-price job passes with an empty field. As a side effect
     * an empty instructions field is filled with "N/A" before true is returned.
     */
    public boolean validate() {
        if (!isFixedPrice && !isBasedOnInspectionSelected) {
             if (inputTime.getText().toString().isEmpty()) {
                CommonDialog.With(NewJobDetailActivity.this).Show(CommonUtils.tr("Please enter estimated hours.","NewJobDetailPage"));
                return false;
            }
        }
        if(inputInstructions.getText().toString().isEmpty()){
            inputInstructions.setText("N/A");
        }
        return true;
    }

    /**
     * Back does not close the screen directly; it opens the cancel screen just like Reject.
     */
    @Override
    public void onBackPressed() {
        GoToCancelJOb();
    }

    /**
     * Opens CancelJob with the current order; request code 25 is the one onActivityResult checks.
     */
    public void GoToCancelJOb() {
        Intent intent = new Intent(this, CancelJob.class);
        intent.putExtra("order_details",orderDetailData);
        startActivityForResult(intent, 25);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer stays null when the order's timeout was not positive.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply from the cancel screen closes this one; any other result leaves
        // the offer open.
        if (resultCode == RESULT_OK && requestCode == 25) {
           finish();
        }
    }

    /**
     * Uses the order's timeout as milliseconds for a timer ticking once a second, showing days,
     * hours, minutes and seconds left. A timeout of zero or less goes straight to the expired
     * state without creating a timer.
     */
    public void startCountDown() {
        if (orderDetailData.getData().getJob_request_time_out() > 0) {
            countDownTimer = new CountDownTimer(orderDetailData.getData().getJob_request_time_out(), 1000) {
                public void onTick(long millisUntilFinished) {
                    countDownView.setText(CommonUtils.tr("Remaining time: ","None") + millisUntilFinished / 1000);
                    // Each field subtracts the larger unit already counted: for 90061000 ms, days
                    // is 1, hours 25 minus 24 = 1, minutes 1501 minus 1500 = 1, seconds 90061
                    // minus 90060 = 1, giving 01:01:01:01.
                    String hms = String.format("%02d:%02d:%02d:%02d",
                            TimeUnit.HOURS.toDays(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(
                                    TimeUnit.MILLISECONDS.toDays(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    countDownView.setText(hms);
                }

                // On expiry the accept container is hidden and the OK button is shown, which only
                // finishes the screen.
                public void onFinish() {
                    orderAcceptContainer.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.VISIBLE);
                    countDownNote.setVisibility(View.GONE);

                    countDownContainer.setBackgroundColor(Color.parseColor("#F44336"));
                    countDownView.setText(CommonUtils.tr("Time is up!","None"));
                }
            }.start();
        } else {
            // Same expired state as onFinish, applied at once.
            orderAcceptContainer.setVisibility(View.GONE);
            btnCancel.setVisibility(View.VISIBLE);

            countDownContainer.setBackgroundColor(Color.parseColor("#F44336"));
            countDownNote.setVisibility(View.GONE);
            countDownView.setText(CommonUtils.tr("Time is up!","None"));
        }
    }
}
