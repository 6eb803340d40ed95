/*
 * Screen where the provider rejects an order with a reason. The order comes in the "order_details"
 * extra. Radio clicks set reason, and choosing "others" demands typed text checked by validate.
 * After a confirmation dialog, RejectOrder is sent. On success, or on status 465 or 466, the
 * server's message is shown and OK finishes with RESULT_OK. BaseActivity calls getOrderId and
 * backToHomeActivity when a cancellation push names this order.
 */
package com.melsalia.sp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melsalia.sp.R;
import com.melsalia.sp.customdialogs.CommonDialog;
import com.melsalia.sp.loadingindicator.LoadingBox;
import com.melsalia.sp.models.CommonResponse;
import com.melsalia.sp.models.odersdata.orderdetails.OrderDetailData;
import com.melsalia.sp.retrofit.ErrorCodes;
import com.melsalia.sp.retrofit.RestClient;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class CancelJob extends BaseActivity implements View.OnClickListener  {

    TextInputEditText inputOther;
    TextInputLayout inputLayoutOther;
    Button btnSubmit;
    RadioButton reason1, reason2, reason3, others ;
    private OrderDetailData orderDetailData;
    Boolean isOtherOptionSelected = false;
    /**
     * Submitting without touching a radio button sends this default text as the reason.
     */
    String reason = CommonUtils.tr("Not available at the specified time","None");
    Boolean isFromDailog = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_job);
        // The order must be present: getOrderId and rejectOrderServerCall dereference it.
        orderDetailData = (OrderDetailData) getIntent().getSerializableExtra("order_details");
        // Only the key's presence counts, not its value.
        if(getIntent().hasExtra("isFromDailog")){
            isFromDailog = true;
        }

        init();

        setToolbar();

        System.out.println("sdkfjsdklfjsdkljsldkfjsdl what");
    }

    public void init(){

        inputLayoutOther=(TextInputLayout) findViewById(R.id.input_layout_other);
        inputLayoutOther.setHint(CommonUtils.tr("Write Something", "CancelJobPage"));
        // Hidden until "others" is chosen in onRadioButtonClicked.
        inputLayoutOther.setVisibility(View.GONE);

        inputOther=(TextInputEditText)findViewById(R.id.input_other);
        btnSubmit=(Button)findViewById(R.id.btn_submit);
        btnSubmit.setText(CommonUtils.tr("SUBMIT", "CancelJobPage"));
        btnSubmit.setOnClickListener(this);

        reason1=(RadioButton)findViewById(R.id.reason1);
        reason1.setText(CommonUtils.tr("Not available at the specified time", "CancelJobPage"));
        reason2=(RadioButton)findViewById(R.id.reason2);
        reason2.setText(CommonUtils.tr("Service cannot be fulfilled", "CancelJobPage"));
        reason3=(RadioButton)findViewById(R.id.reason3);
        reason3.setText(CommonUtils.tr("Can't work around that area", "CancelJobPage"));
        others=(RadioButton)findViewById(R.id.others);
        others.setText(CommonUtils.tr("others", "CancelJobPage"));

    }

    private void setToolbar() {
        TextView toolbar_title = (TextView)findViewById(R.id.toolbar_title);
        toolbar_title.setText(CommonUtils.tr("Cancel Job", "CancelJobPage"));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.drawable.icon_nav_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

    }

    /**
     * Starts no other activity. After the user acknowledges the message, it ends this screen with
     * RESULT_OK and the intent it was started with.
     */
    public void backToHomeActivity(String m) {

        CommonDialog.With(CancelJob.this).Show(m, new CommonDialog.OnOkButtonClicked() {
            @Override
            public void onClicked() {
                Intent returnIntent = getIntent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }

        });

    }

    public String getOrderId() {
        return orderDetailData.getData().get_id();
    }

    @Override
    public void onBackPressed() {
        // When opened from the new-request dialog, back returns to the job detail for the same
        // order rather than to whatever screen is underneath.
        if (isFromDailog) {
            Intent intent = new Intent(CancelJob.this, NewJobDetailActivity.class);
            intent.putExtra("order_details", orderDetailData);
            startActivity(intent);
            finish();
        }else{
            finish();
        }
    }

    /**
     * Every click resets reason to the clicked button's text and hides the free-text field. Only a
     * checked "others" shows it again, and reason stays the button text "others" until validate
     * replaces it with the typed text.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        RadioButton rb = (RadioButton) view;
        boolean checked = rb.isChecked();
         reason = ((RadioButton) view).getText().toString();
         inputLayoutOther.setVisibility(View.GONE);
         isOtherOptionSelected=false;

        // Check which radio button was clicked
         switch(view.getId()) {
            case R.id.others:
                if (checked) {
                    inputLayoutOther.setVisibility(View.VISIBLE);
                    isOtherOptionSelected=true;
                }
                break;

            default: {

                break;

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_submit:
                // Only the "others" choice needs validation; the fixed reasons go straight to the
                // confirmation dialog.
                if(isOtherOptionSelected==true) {
                    if(validate()) {
                       CancelJObCall();
                    }
                }
                else
                {
                    CancelJObCall();
                }
                break;
            default: {
                break;
            }
        }
    }

    public void CancelJObCall(){
        CommonDialog.With(CancelJob.this).Show(CommonUtils.tr("Are you sure you want to reject this job?", "CancelJobPage"), new CommonDialog.ConfirmationDialogCallbacks() {
            @Override
            public void onOkClicked() {
                rejectOrderServerCall();
            }

            @Override
            public void onCancelClicked() {
            }
        });
    }
    /**
     * The empty check trims, but the stored reason does not: "   " fails, while " late " is sent
     * as " late ".
     */
    public boolean validate() {
        if (inputOther.getText().toString().trim().length() == 0) {
            CommonDialog.With(this).Show(CommonUtils.tr("The reason should not be empty.", "CancelJobPage"));
            return false;
        }
        reason=inputOther.getText().toString();

        return true;
    }


    public void rejectOrderServerCall() {
        LoadingBox.showLoadingDialog(CancelJob.this, CommonUtils.tr("Loading...", "None"));
        String accessToken = "bearer " + CommonData.getLoginData().getData().getAccessToken();
        String selectedLang = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();

        RestClient.getApiServicePojo().RejectOrder(selectedLang, accessToken, orderDetailData.getData().get_id(), reason, new Callback<CommonResponse>() {
            @Override
            public void success(final CommonResponse response, Response response2) {
                LoadingBox.dismissLoadingDialog();

                CommonDialog.With(CancelJob.this).Show(response.getMessage(), new CommonDialog.OnOkButtonClicked() {
                    @Override
                    public void onClicked() {
                        Intent returnIntent = getIntent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                LoadingBox.dismissLoadingDialog();
                try {
                    // These two statuses still end the screen with RESULT_OK after showing the
                    // message. The message is read from the JSON body's "message" field, and the
                    // translated generic text is used if the body cannot be read or parsed.
                    if (error.getResponse().getStatus() == 465 || error.getResponse().getStatus() == 466) {
                        String message = "";
                        try {
                            String responseStr = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                            JSONObject object = new JSONObject(responseStr);
                            message = object.getString("message");
                        } catch (Exception e) {
                            message = CommonUtils.tr("Something went wrong. Please try later", "None");
                        }

                        CommonDialog.With(CancelJob.this).Show(message, new CommonDialog.OnOkButtonClicked() {
                            @Override
                            public void onClicked() {
                                Intent returnIntent = getIntent();
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                            }
                        });
                    } else {
                        ErrorCodes.checkCode(CancelJob.this, error, true);
                    }
                } catch (Exception e) {
                    CommonDialog.With(CancelJob.this).Show(CommonUtils.tr("Something went wrong. Please try later", "None"));
                }
            }
        });
    }

}
