/*
 * Shows one job in progress, taken from the order detail cached in CommonData, with the customer,
 * the ordered services and a fixed map pin. It lets the provider move the job forward one status
 * at a time. processStatus turns the current status into the next one and sets the button label,
 * following Confirmed, On the Way, Started, Completed. A press sends changeOrderStatus, and on
 * success showOrderDetails updates the in-memory status. Once Completed, it fetches the order
 * again, hands it to ServiceDetail and finishes. The cached order is re-read in onResume, so the
 * button follows whatever status was last saved there.
 */
package com.melsalia.sp.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melsalia.sp.R;
import com.melsalia.sp.customdialogs.CommonDialog;
import com.melsalia.sp.loadingindicator.LoadingBox;
import com.melsalia.sp.models.CommonResponse;
import com.melsalia.sp.models.odersdata.Category_response;
import com.melsalia.sp.models.odersdata.Property;
import com.melsalia.sp.models.odersdata.Service;
import com.melsalia.sp.models.odersdata.Subcategory;
import com.melsalia.sp.models.odersdata.orderdetails.OrderDetailData;
import com.melsalia.sp.models.odersdata.orderdetailsonly.OrderDetailOlny;
import com.melsalia.sp.retrofit.ErrorCodes;
import com.melsalia.sp.retrofit.RestClient;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OnGoingJobActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {
    TextView name, address, date, textInstructions, textNotes;
    Button btnStatus;
    LinearLayout servicesLayout;
    private TextInputLayout inputHoursRl, inputInstructionsRl;
    TextInputEditText inputTime, inputInstructions;
    TextView hintAdditionalCost;

    private RelativeLayout btnCall, btnChat;
    private ImageView ivDirection;
    RadioGroup hoursRl;
    Boolean isBasedOnInspectionSelected = false;
    OrderDetailData orderDetailData;
    private LayoutInflater inflater;
    /**
     * Status the button sends next. processStatus overwrites it from the order's current status,
     * and a status outside the three handled cases leaves the previous value in place.
     */
    String nextStatus = "On the Way";
    private EditText etAdditionalCost;
    /**
     * Set only by isAdditionalCostAdded, to a positive entered amount or 0.0, and passed to both
     * changeOrderStatus calls.
     */
    private Double additionalCost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_going);

        // The order comes from the CommonData cache, not from the intent, and every later step in
        // onCreate reads it.
        orderDetailData = CommonData.getOnGoingOrderDetail();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously, and onMapReady later places the pin from the same
        // orderDetailData.
        mapFragment.getMapAsync(this);
        setToolbar();
        init();
        setData();
        // Chooses the next status and button label from the cached status before the user can
        // press anything.
        processStatus(orderDetailData.getData().getOrder_status());

        // A reminder opens this screen with its message in the "notificationMessage" extra, and
        // the message is shown only while the job is still Confirmed.
        if (getIntent().hasExtra("SCHEDULED_TASK_REMINDED") && orderDetailData.getData().getOrder_status().equals("Confirmed")) {
            CommonDialog.With(this).Show(getIntent().getSerializableExtra("notificationMessage").toString());
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded so that a status saved into the cache, as updatedStatusServerCall does, is
        // reflected when the screen comes back to the front.
        orderDetailData = CommonData.getOnGoingOrderDetail();
        System.out.println("sdkfjsldfjsklfjskldjf after resume " + CommonData.getOnGoingOrderDetail().getData().getOrder_status());
        processStatus(orderDetailData.getData().getOrder_status());
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled while a job is in progress.
    }

    /**
     * Binds the views and sets their translated labels through CommonUtils.tr with the page key.
     * It makes this activity the click listener for the status, call and chat buttons. setData and
     * processStatus use fields bound here, so this must run before them.
     */
    public void init() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        name = (TextView) findViewById(R.id.name);
        ((TextView) findViewById(R.id.customerDetailsLbl)).setText(CommonUtils.tr("Customer Details", "OnGoingJobPage"));
        ((TextView) findViewById(R.id.serviceDetailsLbl)).setText(CommonUtils.tr("Service Details", "OnGoingJobPage"));
        ((TextView) findViewById(R.id.specialInstructionsLbl)).setText(CommonUtils.tr("Special Instructions", "OnGoingJobPage"));
        address = (TextView) findViewById(R.id.address);
        date = (TextView) findViewById(R.id.date);
        textInstructions = (TextView) findViewById(R.id.text_instructions);
        servicesLayout = (LinearLayout) findViewById(R.id.services_layout);
        inputHoursRl = (TextInputLayout) findViewById(R.id.input_hours_rl);
        inputInstructionsRl = (TextInputLayout) findViewById(R.id.input_instructions_rl);
        inputTime = (TextInputEditText) findViewById(R.id.input_time);
        inputInstructions = (TextInputEditText) findViewById(R.id.input_instructions);
        textNotes = (TextView) findViewById(R.id.text_notes);

        etAdditionalCost = findViewById(R.id.et_additional_cost);
        etAdditionalCost.setHint(CommonUtils.tr("Enter the amount in Birr.", "OnGoingJobPage"));
        hintAdditionalCost = findViewById(R.id.tv_additional_cost);
        hintAdditionalCost.setText(CommonUtils.tr("Additional Cost (Optional)", "OnGoingJobPage"));
        ivDirection = findViewById(R.id.iv_direction);

        hoursRl = (RadioGroup) findViewById(R.id.hoursRl);

        btnStatus = (Button) findViewById(R.id.btn_status);
        btnStatus.setOnClickListener(this);

        btnCall = findViewById(R.id.btn_call);
        btnCall.setOnClickListener(this);

        btnChat = findViewById(R.id.btn_chat);
        btnChat.setOnClickListener(this);
    }

    /**
     * Fills in the customer name, address, formatted schedule time and instructions, then rebuilds
     * the service list.
     */
    public void setData() {
        name.setText(orderDetailData.getData().getCustomer().getName());
        address.setText(orderDetailData.getData().getAddress().getLocation());
        date.setText(CommonUtils.getFormattedDateForOrderDetail(orderDetailData.getData().getSchedule_time()));
        textInstructions.setText(orderDetailData.getData().getInstructions());

        setServicesData();
    }

    private void setToolbar() {
        TextView tvToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText(CommonUtils.tr("On Going", "OnGoingJobPage"));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
    }

    /**
     * Lists only the services of the first subcategory of the first category. Each service gets a
     * name row followed by one row per property, showing the property name as the hint and the
     * stored response as the answer.
     */
    public void setServicesData() {
        // Clearing first means repeated calls replace the rows rather than add to them.
        servicesLayout.removeAllViews();
        for (int j = 0; j < orderDetailData.getData().getCategory_response().get(0).getSubcategories().get(0).getServices().size(); j++) {
            Service service = orderDetailData.getData().getCategory_response().get(0).getSubcategories().get(0).getServices().get(j);

            // Inflated with a null parent, so the row's own root layout parameters are not
            // resolved against servicesLayout.
            View serviceNameView = inflater.inflate(R.layout.service_name_layout, null);
            servicesLayout.addView(serviceNameView);
            TextView serviceNameText = (TextView) serviceNameView.findViewById(R.id.txt_service_name);
            serviceNameText.setText(CommonUtils.tr(service.getName(), "None"));
            for (int i = 0; i < service.getProperties().size(); i++) {
                View propertyView = inflater.inflate(R.layout.qa_layout, null);
                servicesLayout.addView(propertyView);
                TextView hintText = (TextView) propertyView.findViewById(R.id.hint);
                hintText.setText(service.getProperties().get(i).getName());
                EditText answerEditText = (EditText) propertyView.findViewById(R.id.input_question);
                answerEditText.setText((service.getProperties().get(i).getResponse()));
            }
        }
    }


    /**
     * For every step except Completed, the status button sends nextStatus directly. Completion
     * first checks the additional-cost field and goes through completeOrderWithAdditionalCost.
     * Call and chat both hand the customer's phone number to CommonUtils.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_status:
                if (!nextStatus.equals("Completed")) {
                    updatedStatusServerCall(nextStatus);
                } else {

                    // When the check fails, its dialog has already been shown and nothing is sent,
                    // so the user can correct the field and press again.
                    if(isAdditionalCostAdded()){
                        completeOrderWithAdditionalCost(nextStatus);

                    }


                }
                break;
            case R.id.btn_call:

                CommonUtils.dialNumber(this, orderDetailData.getData().getCustomer().getPhoneNo());


                break;
            case R.id.btn_chat:
                CommonUtils.sendSMS(this,orderDetailData.getData().getCustomer().getPhoneNo());

                break;
        }
    }

    /**
     * Sends the final status together with additionalCost. On success it does not write the new
     * status to the CommonData cache and goes straight to showOrderDetails, which fetches the
     * finished order and leaves the screen. On failure, ErrorCodes.checkCode handles the error
     * after the loader is dismissed.
     */
    private void completeOrderWithAdditionalCost(final String status){

        LoadingBox.showLoadingDialog(OnGoingJobActivity.this, CommonUtils.tr("Loading...", "None"));

        // Each request carries the stored access token as a bearer value and falls back to "EN"
        // when no language is set.
        String token = "bearer " + CommonData.getLoginData().getData().getAccessToken();
        String language = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
        RestClient.getApiServicePojo().changeOrderStatus(language, token, orderDetailData.getData().get_id(), status,additionalCost, new Callback<CommonResponse>() {
            @Override
            public void success(CommonResponse commonResponse, Response response) {
                LoadingBox.dismissLoadingDialog();

                showOrderDetails(status);

            }

            @Override
            public void failure(RetrofitError error) {
                LoadingBox.dismissLoadingDialog();
                ErrorCodes.checkCode(OnGoingJobActivity.this, error, true);
            }
        });

    }

    /**
     * An empty field counts as 0 and returns true. A positive value such as "150" sets
     * additionalCost to 150.0 and returns true. A value of zero or less such as "0", or text that
     * is no number such as ".", shows a dialog and returns false.
     */
    private boolean isAdditionalCostAdded() {
        double cost;
        try {
            cost = Double.valueOf(etAdditionalCost.getText().toString());
        } catch (NumberFormatException e) {
            cost = 0;
        }

        if(!etAdditionalCost.getText().toString().isEmpty() && cost > 0){
            additionalCost = cost;
            return true;
        }
        else {
            if(!etAdditionalCost.getText().toString().isEmpty() && cost <= 0){
                CommonDialog.With(OnGoingJobActivity.this).Show(CommonUtils.tr("Please enter the additional cost","OnGoingJobPage"), new CommonDialog.OnOkButtonClicked() {
                    @Override
                    public void onClicked() {

                    }
                });
                return  false;
            } else {
                additionalCost = 0d;
                return true;
            }
        }
    }

    public String getOrderId() {
        return orderDetailData.getData().get_id();
    }

    /**
     * Maps the current status to the next one: Confirmed gives On the Way, On the Way gives
     * Started, and Started gives Completed. Only at that last step are the additional-cost field
     * and its label made visible. For example, a cached status of Started shows COMPLETED, and
     * pressing it runs the cost check. Any other value, Completed included, changes nothing.
     */
    public void processStatus(String status) {
        switch (status) {
            case "Confirmed":
                nextStatus = "On the Way";
                btnStatus.setText(CommonUtils.tr("ON THE WAY","OnGoingJobPage"));
                break;
            case "On the Way":
                nextStatus = "Started";
                btnStatus.setText(CommonUtils.tr("STARTED","OnGoingJobPage"));
                break;
            case "Started":
                nextStatus = "Completed";
                btnStatus.setText(CommonUtils.tr("COMPLETED","OnGoingJobPage"));
                etAdditionalCost.setVisibility(View.VISIBLE);
                hintAdditionalCost.setVisibility(View.VISIBLE);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Closes this screen when an activity started with request code 25 returns RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 25) finish();
    }

    /**
     * Sends an intermediate status. On success the new status is written into the CommonData cache
     * so that onResume sees it, and then showOrderDetails advances the button. On failure the
     * loader is dismissed and nextStatus stays the same, so the same step can be sent again.
     */
    public void updatedStatusServerCall(final String status) {
        LoadingBox.showLoadingDialog(OnGoingJobActivity.this, CommonUtils.tr("Loading...", "None"));

        String token = "bearer " + CommonData.getLoginData().getData().getAccessToken();
        String language = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
        RestClient.getApiServicePojo().changeOrderStatus(language, token, orderDetailData.getData().get_id(), status, additionalCost, new Callback<CommonResponse>() {
            @Override
            public void success(CommonResponse commonResponse, Response response) {
                LoadingBox.dismissLoadingDialog();

                // This local copy is read from the cache and shadows the field; the field itself
                // is updated in showOrderDetails.
                OrderDetailData orderDetailData = CommonData.getOnGoingOrderDetail();
                orderDetailData.getData().setOrder_status(status);
                CommonData.saveOnGoingOrderDetail(orderDetailData);
                System.out.println("sdkfjsldfjsklfjskldjf after api call " + CommonData.getOnGoingOrderDetail().getData().getOrder_status());
                showOrderDetails(status);
            }


            @Override
            public void failure(RetrofitError error) {
                LoadingBox.dismissLoadingDialog();
                ErrorCodes.checkCode(OnGoingJobActivity.this, error, true);
            }
        });
    }

    /**
     * Stores the new status in memory and lets processStatus update the button. Only for
     * Completed, compared without regard to case, does it reload the order with
     * getOrderDetailsOnly. It then opens ServiceDetail with that order, flagged as coming from
     * this screen.
     */
    private void showOrderDetails(String status) {
        orderDetailData.getData().setOrder_status(status);
        processStatus(status);

        if (status.equalsIgnoreCase("Completed")) {

            LoadingBox.showLoadingDialog(OnGoingJobActivity.this, CommonUtils.tr("Loading...", "None"));

            String token = "bearer " + CommonData.getLoginData().getData().getAccessToken();
            String language = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
            RestClient.getApiServicePojo().getOrderDetailsOnly(language, token, orderDetailData.getData().get_id(), new Callback<OrderDetailOlny>() {
                @Override
                public void success(OrderDetailOlny orderDetailOlny, Response response) {
                    LoadingBox.dismissLoadingDialog();

                    Intent serviceDetailPage = new Intent(getApplicationContext(), ServiceDetail.class);
                    serviceDetailPage.putExtra("order", orderDetailOlny.getOrderData());
                    serviceDetailPage.putExtra("from_ongoing_screen", true);

                    startActivity(serviceDetailPage);
                    // Finishing takes this activity off the stack, since its back key does nothing
                    // and the user could not leave it otherwise.
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    LoadingBox.dismissLoadingDialog();
                    ErrorCodes.checkCode(OnGoingJobActivity.this, error, true);
                }
            });

        }
    }

    /**
     * Shows msg in a dialog and moves to HomeActivity only after OK is pressed.
     */
    public void backToHomeActivity(String msg) {

        CommonDialog.With(this).Show(msg, new CommonDialog.OnOkButtonClicked() {
            @Override
            public void onClicked() {
                CommonUtils.GoToActivity(OnGoingJobActivity.this, HomeActivity.class);
            }
        });
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The stored pair holds longitude first and latitude second, so index 1 is used as
        // latitude. For example, [38.7, 9.0] gives LatLng(9.0, 38.7).
        LatLng latLngCenter = new LatLng(orderDetailData.getData().getAddress().getLocationLongLat().get(1),
                orderDetailData.getData().getAddress().getLocationLongLat().get(0));

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngCenter, 15));

        googleMap.addMarker(new MarkerOptions().position(latLngCenter)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin)));

        // With gestures and the map toolbar off, the map is a fixed preview, and directions go
        // through ivDirection instead.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        ivDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same index swap as the pin: latitude from index 1, longitude from index
                // 0.
                openMapsDirection(orderDetailData.getData().getAddress().getLocationLongLat().get(1),
                        orderDetailData.getData().getAddress().getLocationLongLat().get(0));
            }
        });

        // The my-location layer needs either location permission; without one it is left alone.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(false);
    }

    private void openMapsDirection(Double lat, Double lng) {
        // Builds a maps URL with the job location as the destination, and ACTION_VIEW lets the
        // system pick an app that handles it.
        String uri = "http://maps.google.com/maps?daddr=" + lat + "," + lng;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(intent);
    }
}
