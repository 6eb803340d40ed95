/*
 * Shows one order to the service provider and lets them act on it. onCreate reads the order and
 * two flags from the intent. init then binds and labels the views, and setData fills the customer,
 * schedule and price rows and ends in processStatusCode, which picks the label and visibility of
 * the single action button. setServicesData lists the chosen services with their answers. onClick
 * dispatches that button by its current text to the cancel, rate or payment-acknowledge server
 * calls, whose success callbacks update the shared order field, and updatedOrder swaps in a newer
 * order and redraws.
 */
package com.melsalia.sp.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melsalia.sp.R;
import com.melsalia.sp.customdialogs.CommonDialog;
import com.melsalia.sp.customdialogs.OrderRejectDialog;
import com.melsalia.sp.customdialogs.RateAndReviewDialog;
import com.melsalia.sp.loadingindicator.LoadingBox;
import com.melsalia.sp.models.CommonResponse;
import com.melsalia.sp.models.OrderStatus;
import com.melsalia.sp.models.odersdata.Category_response;
import com.melsalia.sp.models.odersdata.Details;
import com.melsalia.sp.models.odersdata.Property;
import com.melsalia.sp.models.odersdata.Service;
import com.melsalia.sp.models.odersdata.Subcategory;
import com.melsalia.sp.models.odersdata.myorders.Order;
import com.melsalia.sp.retrofit.ErrorCodes;
import com.melsalia.sp.retrofit.RestClient;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ServiceDetail extends BaseActivity implements View.OnClickListener {

    private TextView baseHeader, discountHeader;
    private TextView address, date, name, serviceStatus, hours, cost, base, discount;
    private TextView notes, tvAdditionCost, tvAdditionalCostHeader;
    private Button btn;
    private RelativeLayout btnCall, btnChat;
    private LayoutInflater inflater;
    private LinearLayout servicesLayout;
    LinearLayout estimateRl;
    private LinearLayout discountRl;
    /**
     * The order being shown. It must arrive as the "order" extra because every render step
     * dereferences it. updatedOrder replaces it, and the success callbacks change its paid, status
     * and rating flags in place.
     */
    Order order;

    /**
     * Both initial values are overwritten in onCreate: is_upcoming defaults to true and
     * from_ongoing_screen to false when the extra is missing.
     */
    Boolean isFromUpcoming = true, fromOngoingScreen = true;
    /**
     * Recomputed at the end of every setData from the first subcategory's name. When true, the
     * minimum-charge row is hidden and the first detail's price is shown as the cost.
     */
    private boolean isFixedPrice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);
        isFromUpcoming = getIntent().getBooleanExtra("is_upcoming", true);
        fromOngoingScreen = getIntent().getBooleanExtra("from_ongoing_screen", false);
        order = (Order) getIntent().getSerializableExtra("order");


        // init must run before setData and setServicesData, since both write into the views and
        // use the inflater it binds.
        setToolbar();

        init();

        setData();

        setServicesData();
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from the ongoing screen, back goes to HomeActivity through
        // CommonUtils.GoToActivity instead of the default behaviour. The toolbar arrow and the
        // cancel confirmation both come through here.
        if(fromOngoingScreen){
            CommonUtils.GoToActivity(this,HomeActivity.class);
        }else {
            super.onBackPressed();
        }
    }

    private void setToolbar(){
        ((TextView)findViewById(R.id.toolbar_title)).setText(CommonUtils.tr("Service Detail","ServiceDetailPage"));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null)
        {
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

    public void init()
    {
        // Kept for setServicesData, which inflates one row per service and one per property.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ((TextView)findViewById(R.id.customerDetailsLbl)).setText(CommonUtils.tr("Service Details","ServiceDetailPage"));
        ((TextView)findViewById(R.id.jobStatusLbl)).setText(CommonUtils.tr("Job Status","ServiceDetailPage"));
        ((TextView)findViewById(R.id.serviceDetailsLbl)).setText(CommonUtils.tr("Service Details","ServiceDetailPage"));
        ((TextView)findViewById(R.id.hoursHeader)).setText(CommonUtils.tr("Estimated Hours","ServiceDetailPage"));
        ((TextView)findViewById(R.id.costHeader)).setText(CommonUtils.tr("Estimated Cost","ServiceDetailPage"));
        ((TextView)findViewById(R.id.specialInstructionsLbl)).setText(CommonUtils.tr("Special Instructions","ServiceDetailPage"));

        baseHeader = (TextView) findViewById(R.id.baseHeader);
        baseHeader.setText(CommonUtils.tr("Minimum Charges","ServiceDetailPage"));

        discountHeader= findViewById(R.id.discountHeader);
        discountHeader.setText(CommonUtils.tr("Discount","ServiceDetailPage"));

        name = (TextView) findViewById(R.id.name);

        serviceStatus = (TextView) findViewById(R.id.service_status);

        address = (TextView) findViewById(R.id.address);

        date = (TextView) findViewById(R.id.date);

        servicesLayout = (LinearLayout) findViewById(R.id.services_layout);

        estimateRl = findViewById(R.id.estimateRl);

        notes = (TextView) findViewById(R.id.notes);

        hours = (TextView) findViewById(R.id.hours);

        cost = (TextView) findViewById(R.id.cost);

        discountRl = findViewById(R.id.discountRl);

        discount = (TextView) findViewById(R.id.discount);

        tvAdditionalCostHeader = (TextView) findViewById(R.id.additionalCostHeader);
        tvAdditionalCostHeader.setText(CommonUtils.tr("Additional Cost","ServiceDetailPage"));

        tvAdditionCost = (TextView) findViewById(R.id.tvAdditionalCost);

        btn = (Button) findViewById(R.id.btn);
        // One button serves several actions: processStatusCode sets its text, and onClick decides
        // what to do by reading that text back.
        btn.setOnClickListener(this);

        btnCall = (RelativeLayout) findViewById(R.id.btn_call);
        btnCall.setOnClickListener(this);

        btnChat = (RelativeLayout) findViewById(R.id.btn_chat);
        btnChat.setOnClickListener(this);

        base = (TextView) findViewById(R.id.base);
    }

    /**
     * Later steps override earlier ones. The switch handles the plain states, then a screen not
     * opened as upcoming hides the button, and finally the payment and rating checks can show it
     * again. Example: a COMPLETED, unrated order opened from history is hidden by the switch and
     * by the upcoming check, then shown as RATE CUSTOMER by the last branch.
     */
    public void processStatusCode(OrderStatus code) {
        switch (code) {
            case CONFIRMED: {
                btn.setVisibility(View.VISIBLE);
                btn.setText(CommonUtils.tr("CANCEL SERVICE","ServiceDetailPage"));

            }
            break;
            // A cancelled order shows no estimate or cost row.
            case CANCELLED: {
                estimateRl.setVisibility(View.GONE);
            }
            break;
            case COMPLETED: {
                btn.setVisibility(View.GONE);
            }
            break;
        }

        if (!isFromUpcoming) {
            btn.setVisibility(View.GONE);
        }

        // A cash payment awaiting acknowledgement takes priority over rating. It also pops a
        // dialog asking for acknowledgement each time this runs with that state.
        if (code == OrderStatus.PAYMENT_PENDING && order.getCustomerPaid()) {
            btn.setVisibility(View.VISIBLE);
            btn.setText(CommonUtils.tr("ACKNOWLEDGE PAYMENT","ServiceDetailPage"));
            CommonDialog.With(this).Show(CommonUtils.tr("Customer has made the payment for this Order in cash. Please acknowledge.","ServiceDetailPage"));
        } else if ((code == OrderStatus.PAYMENT_PENDING || code == OrderStatus.COMPLETED) && !order.getCp_rating()) {
            btn.setVisibility(View.VISIBLE);
            btn.setText(CommonUtils.tr("RATE CUSTOMER","ServiceDetailPage"));
        }
    }

    public void setServicesData() {
        // Cleared first so a repeated call does not append duplicate rows.
        servicesLayout.removeAllViews();

        // Only the first category's first subcategory is listed. Rows go into one flat layout, a
        // name row per service followed by one row per property. For example, two services with
        // three and one properties give six rows.
        for (int i_serv = 0; i_serv < order.getCategory_response().get(0).getSubcategories().get(0).getServices().size(); i_serv++) {

            Service service = order.getCategory_response().get(0).getSubcategories().get(0).getServices().get(i_serv);

            View layout = inflater.inflate(R.layout.service_name_layout, null);

            servicesLayout.addView(layout);

            TextView tvName = (TextView) layout.findViewById(R.id.txt_service_name);
            // Service names are translated under the None key, while property names and answers
            // below are shown as stored.
            tvName.setText(CommonUtils.tr(service.getName(),"None"));

            for (int i = 0; i < service.getProperties().size(); i++) {

                View question_layout = inflater.inflate(R.layout.qa_layout, null);

                servicesLayout.addView(question_layout);

                TextView tvQuestion = (TextView) question_layout.findViewById(R.id.hint);
                tvQuestion.setText(service.getProperties().get(i).getName());

                EditText etAns = (EditText) question_layout.findViewById(R.id.input_question);
                etAns.setText(service.getProperties().get(i).getResponse());
            }
        }
    }

    /**
     * Can run again on a changed order. The discount row and the additional cost are hidden first
     * and shown only when the order has them, and the button state is recomputed at the end
     * through processStatusCode.
     */
    public void setData()
    {
        discountRl.setVisibility(View.GONE);
        tvAdditionCost.setVisibility(View.GONE);
        tvAdditionalCostHeader.setVisibility(View.GONE);

        name.setText(order.getCustomer().getName());

        serviceStatus.setText(CommonUtils.tr(order.getOrder_status().getValue(),"None"));

        address.setText(order.getAddress().getLocation());

        date.setText(CommonUtils.getFormattedDateForOrderDetail(order.getSchedule_time()));

        notes.setText(order.getInstructions());

        // Finished orders show actual figures: the headers switch to totals, the time comes from
        // the actual minutes and the cost from the actual price.
        if (order.getOrder_status() == OrderStatus.COMPLETED || order.getOrder_status() == OrderStatus.PAYMENT_PENDING) {

            TextView titlehourse = (TextView) findViewById(R.id.hoursHeader);
            titlehourse.setText(CommonUtils.tr("Total Working Time","ServiceDetailPage"));

            TextView titleCost = (TextView) findViewById(R.id.costHeader);
            titleCost.setText(CommonUtils.tr("Total Cost","ServiceDetailPage"));

            hours.setText(getServiceTime(order.getActual_time()));
            // A null additional cost, or one whose integer part is zero, stays hidden. The amount
            // is printed as a whole number.
            if (order.getAdditionalCost() != null && order.getAdditionalCost().intValue() != 0) {
                tvAdditionCost.setVisibility(View.VISIBLE);
                tvAdditionalCostHeader.setVisibility(View.VISIBLE);
                tvAdditionCost.setText("Birr. " + order.getAdditionalCost().intValue());
            }
            if (order.getCouponUsed() != null) {
                // The coupon discount is cut to its integer part and subtracted from the actual
                // price: a price of 500 with a discount of 50 shows "Birr. 450". The discount row
                // prints the discount value unconverted, next to the promo code.
                cost.setText("Birr. " + (order.getActual_price() - order.getCouponUsed().getDiscount().intValue()));
                discountRl.setVisibility(View.VISIBLE);
                discountHeader.setText(CommonUtils.tr("Discount","ServiceDetailPage"));
                discount.setText("Birr. " + order.getCouponUsed().getDiscount() + CommonUtils.tr(" (Promo code:","ServiceDetailPage") + order.getCouponUsed().getCoupon().getCode() + ")");

            } else{
                cost.setText("Birr. " + order.getActual_price());
            }
            System.out.println("sdklfjsldkfjsdlf " + order.getActual_price());
        }else{
                // Open orders show estimates. Inspection-based orders say so in both fields,
                // orders with an estimate time show hours and price, and orders with neither hide
                // the whole estimate row.
                if (order.getBased_on_inspection()){

                    hours.setText(CommonUtils.tr("Based on inspection","ServiceDetailPage"));
                    cost.setText(CommonUtils.tr("Based on inspection","ServiceDetailPage"));

                }else
                {
                    if (order.getEstimate_time() != null) {

                        hours.setText(order.getEstimate_time() + " Hrs");
                        cost.setText("Birr. " + order.getEstimate_price());

                    }else{
                        estimateRl.setVisibility(View.GONE);
                    }

                }
        }

        // Runs after the texts are set, so the button follows the current order, including after
        // updatedOrder or a payment acknowledgement.
        processStatusCode(order.getOrder_status());

        // Subcategories outside this list are shown with a fixed price
        if (   order.getCategory_response().get(0).getSubcategories().get(0).getName().equals("Electrical Maintenance") ||
                order.getCategory_response().get(0).getSubcategories().get(0).getName().equals("Boiler")||
                order.getCategory_response().get(0).getSubcategories().get(0).getName().equals("Fridge")||
                order.getCategory_response().get(0).getSubcategories().get(0).getName().equals("Oven")||
                order.getCategory_response().get(0).getSubcategories().get(0).getName().equals("Stove")||
                order.getCategory_response().get(0).getSubcategories().get(0).getName().equals("Pan (Mitad)")||
                order.getCategory_response().get(0).getSubcategories().get(0).getName().equals("TV")||
                order.getCategory_response().get(0).getSubcategories().get(0).getName().equals("Coffee Machine")||
                order.getCategory_response().get(0).getSubcategories().get(0).getName().equals("Juice Machine")||
                order.getCategory_response().get(0).getSubcategories().get(0).getName().equals("Onion Miller")||
                order.getCategory_response().get(0).getSubcategories().get(0).getName().equals("Radio/Speaker")||
                order.getCategory_response().get(0).getSubcategories().get(0).getName().equals("Washing Machine")||
                order.getCategory_response().get(0).getSubcategories().get(0).getName().equals("Water Filter")||
                order.getCategory_response().get(0).getSubcategories().get(0).getName().equals("Plumbing")

        ){
            isFixedPrice=false;

        }else
            isFixedPrice =true;


        // Runs last, so for fixed-price subcategories it overwrites any estimate or total set
        // above with the first detail's price. That price has no currency prefix, and the
        // minimum-charge row is hidden.
        if(isFixedPrice)
        {
            cost.setText(String.valueOf(order.getDetails().get(0).getPrice()));
            baseHeader.setVisibility(View.GONE);
            base.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn:
            {
                // The action is chosen by matching the button's text, ignoring case, against the
                // same translated labels that processStatusCode assigns. Text that matches none of
                // them does nothing.
                final Button button = (Button) view;

                if (button.getText().toString().equalsIgnoreCase(CommonUtils.tr("CANCEL SERVICE","ServiceDetailPage"))) {
                    cancelOrderServerCall();
                }

                else if (button.getText().toString().equalsIgnoreCase(CommonUtils.tr("RATE CUSTOMER","ServiceDetailPage"))) {

                    // Skipping makes no server call, so the button keeps its RATE CUSTOMER label
                    // for a later attempt.
                    RateAndReviewDialog.With(this).Show(new RateAndReviewDialog.ConfirmationDialogCallbacks() {
                        @Override
                        public void onSubmitClicked(int rating, String notes) {

                            rateCustomerServerCall(order.get_id(),rating,notes);

                        }

                        @Override
                        public void onSkipClicked() {

                        }
                    });
                }

                else if (button.getText().toString().equalsIgnoreCase(CommonUtils.tr("ACKNOWLEDGE PAYMENT","ServiceDetailPage"))) {
                paymentReceivedSererCall(order.get_id());
                }
            }
            break;

            case R.id.btn_call:
            {
                // Both contact actions use the customer's phone number from the order.
                CommonUtils.dialNumber(this, order.getCustomer().getPhoneNo());
            }
            break;

            case R.id.btn_chat:
            {
                CommonUtils.sendSMS(this, order.getCustomer().getPhoneNo());
            }
            break;

            default:{

            }
            break;
        }
    }

    /**
     * Only setData reruns, so the service and answer rows keep showing the services of the earlier
     * order.
     */
    public void updatedOrder(Order updateOrder) {
        order = updateOrder;
        setData();
    }

    public String getOrderId() {
        return order.get_id();
    }

    /**
     * On success the order is marked paid and set to Completed locally, the button is hidden, and
     * setData re-renders. That re-render may show RATE CUSTOMER again if the order is still
     * unrated, and the rating dialog also opens straight away.
     */
    public void paymentReceivedSererCall(final String orderId) {

        LoadingBox.showLoadingDialog(this, CommonUtils.tr("Loading...","None"));

        // Each server call here sends the access token with a bearer prefix and the current
        // language, using EN when none is set.
        String accessToken = "bearer " + CommonData.getLoginData().getData().getAccessToken();

        String CURRENT_LANGUAGE = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();

        RestClient.getApiServicePojo().paymentReceived(CURRENT_LANGUAGE, accessToken, orderId, new Callback<CommonResponse>() {

            @Override
            public void success(CommonResponse dataResponse, Response response) {
                LoadingBox.dismissLoadingDialog();
                order.setCustomerPaid(true);
                order.setOrder_status("Completed");
                btn.setVisibility(View.GONE);
                setData();
                if (!order.getCp_rating()) {
                    RateAndReviewDialog.With(ServiceDetail.this).Show(new RateAndReviewDialog.ConfirmationDialogCallbacks() {
                        @Override
                        public void onSubmitClicked(int rating, String notes) {
                            rateCustomerServerCall(orderId, rating, notes);

                        }

                        @Override
                        public void onSkipClicked() {

                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Both outcomes dismiss the loading dialog, and failures are passed to
                // ErrorCodes.checkCode.
                LoadingBox.dismissLoadingDialog();
                ErrorCodes.checkCode(ServiceDetail.this, error, true);
            }
        });
    }

    /**
     * On success the order is flagged as rated and the button hidden, without a re-render, so the
     * other fields stay as they were.
     */
    public void rateCustomerServerCall(String orderId, int rating, String notes) {
        LoadingBox.showLoadingDialog(this, CommonUtils.tr("Loading...","None"));

        String accessToken = "bearer " + CommonData.getLoginData().getData().getAccessToken();

        String CURRENT_LANGUAGE = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();

        RestClient.getApiServicePojo().rateCustomer(CURRENT_LANGUAGE, accessToken, orderId, rating, notes, new Callback<CommonResponse>() {

            @Override
            public void success(CommonResponse dataResponse, Response response) {
                LoadingBox.dismissLoadingDialog();
                order.setCp_rating(true);
                btn.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                LoadingBox.dismissLoadingDialog();
                ErrorCodes.checkCode(ServiceDetail.this, error, true);
            }
        });
    }

    /**
     * Turns a minute count into text with singular or plural units. Hours come from the argument
     * and minutes from the order's actual time, the same value setData passes. Examples: 125 gives
     * "2 Hrs 5 Minutes", 60 gives "1 Hr", 61 gives "1 Hr 1 Minute" and 0 gives "0 Minute". A
     * non-numeric value makes Integer.parseInt throw.
     */
    public String getServiceTime(String time) {
        int hour = (Integer.parseInt(time) / 60);
        int min = Integer.parseInt(order.getActual_time()) % 60;

        String timeStr="";

        if(hour==0) {

            if (min > 1)
                timeStr = min + " Minutes";
            else
                timeStr = min + " Minute";
        }
        else {

            if (min == 0) {
                if (hour > 1)
                    timeStr = hour + " Hrs";
                else
                    timeStr = hour + " Hr";
            }
            else
            {
                if (min == 1)
                {
                    if (hour > 1)
                        timeStr = hour + " Hrs "+min+" Minute";
                    else
                        timeStr = hour + " Hr "+min+" Minute";
                }
                else
                {
                    if (hour > 1)
                        timeStr = hour + " Hrs "+min+" Minutes";
                    else
                        timeStr = hour + " Hr "+min+" Minutes";
                }
            }
        }

        return timeStr;
    }

    /**
     * Asks for a reason first, and the server call runs only when the dialog is submitted. On
     * success the server's message is shown, and pressing OK leaves through onBackPressed, so the
     * ongoing-screen rule applies.
     */
    public void cancelOrderServerCall() {

        OrderRejectDialog.With(this).Show(new OrderRejectDialog.ConfirmationDialogCallbacks() {

            @Override
            public void onSubmitClicked(String reason) {
                LoadingBox.showLoadingDialog(ServiceDetail.this, CommonUtils.tr("Loading...","None"));

                String accessToken = "bearer " + CommonData.getLoginData().getData().getAccessToken();

                String CURRENT_LANGUAGE = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();

                RestClient.getApiServicePojo().cancelOrders(CURRENT_LANGUAGE, accessToken, order.get_id(),reason, new Callback<CommonResponse>() {

                    @Override
                    public void success(CommonResponse dataResponse, Response response) {
                        LoadingBox.dismissLoadingDialog();
                        CommonDialog.With(ServiceDetail.this).Show(dataResponse.getMessage(), new CommonDialog.OnOkButtonClicked() {

                            @Override
                            public void onClicked() {
                                onBackPressed();
                            }
                        });
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        LoadingBox.dismissLoadingDialog();
                        ErrorCodes.checkCode(ServiceDetail.this, error, true);
                    }
                });
            }
        }, "Cancel Service");
    }
}
