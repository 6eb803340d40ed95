/*
 * Base screen for the app's logged-in flow, which turns push notifications into order screens and
 * dialogs. onResume registers the activity as the push callback, starts location updates when fine
 * location is granted, and replays stored pending requests or saved push data through parsePush.
 * onPause undoes the callback and location updates. parsePush chooses an action from
 * notificationType: fetch the order, show a dialog, or hand off to the open screen. Handlers share
 * CommonData login data and the "push_data" key, and each path that finishes a push clears that
 * key.
 */
package com.melsalia.sp.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.melsalia.sp.customdialogs.CommonDialog;
import com.melsalia.sp.customdialogs.Confirmation30MinDialog;
import com.melsalia.sp.customdialogs.NewRequestDialog;
import com.melsalia.sp.customdialogs.OrderRejectDialog;
import com.melsalia.sp.fcm.MyFirebaseMessagingService;
import com.melsalia.sp.fcm.OnPushReceived;
import com.melsalia.sp.loadingindicator.LoadingBox;
import com.melsalia.sp.location.LocationGetter;
import com.melsalia.sp.models.CommonResponse;
import com.melsalia.sp.models.NotificationType;
import com.melsalia.sp.models.odersdata.orderdetails.OrderDetailData;
import com.melsalia.sp.models.odersdata.orderdetailsonly.OrderDetailOlny;
import com.melsalia.sp.retrofit.ErrorCodes;
import com.melsalia.sp.retrofit.RestClient;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;
import com.melsalia.sp.utils.Constants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaseActivity extends AppCompatActivity implements Constants, OnPushReceived {
    /**
     * Set true in onResume and false in onPause. onPush checks it, so a push delivered while the
     * activity is not resumed is not handled by this instance.
     */
    Boolean isInForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only HomeActivity resumes a stored current order. It is opened as RUNNING_ORDER, then
        // currentOrder is cleared and saved so the next creation does not open it again. The
        // clearing happens as soon as the request is sent, not after its response.
        if (this instanceof HomeActivity) {
            if (CommonData.getLoginData().getData().getCurrentOrder() != null) {
                getOrderDetails(CommonData.getLoginData().getData().getCurrentOrder(), NotificationType.RUNNING_ORDER, "");
                CommonData.getLoginData().getData().setCurrentOrder(null);
                CommonData.saveLoginData(CommonData.getLoginData());

            }
        }
    }

    // Parses a Map.toString() form ("{key=value, key=value}") back into a map. An entry ends only
    // where ", key=" follows, so a value may hold commas, and a value may be empty.
    private Map<String, String> splitToMap(String source) {
        System.out.println("aksdflaskdjflasdjflsdf " + source);
        // Trace: "{a=1, b=x, y}" loses its braces, giving "a=1, b=x, y". It splits only at the ",
        // " before "b=", so the entries are "a=1" and "b=x, y". Each entry is expected to contain
        // "=", and the source needs at least its two bracket characters.
        String[] entriesArray = source.substring(1, source.length() - 1).split(", (?=[^,=]+=)");
        Map<String, String> map = new HashMap<>();
        for (String entry : entriesArray) {
            // A limit of 2 keeps any later '=' in the value, so "url=a=b" gives key "url" and
            // value "a=b".
            String[] keyValue = entry.split("=", 2);

            map.put(keyValue[0].trim(), keyValue[1].trim());
        }
        return map;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering here and clearing in onPause means only the visible activity receives
        // onPush.
        MyFirebaseMessagingService.setCallback(this);
        isInForeground = true;
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationGetter.Start(getApplicationContext());
        }

        if (isInForeground) {
            hideKeyboard();
            // Runs after the keyboard is hidden, so any dialog or screen a replayed push opens
            // starts with the keyboard closed.
            processPendingRequestsIfAny();
        }
    }

    public void processPendingRequestsIfAny() {
        // Splash and MainActivity never replay pushes; every other subclass does.
        if (this instanceof Splash || this instanceof MainActivity) {

        } else {
            // A non-empty list of stored pending requests takes precedence. The single saved push
            // is read only when that list is absent or empty.
            if (CommonData.getLoginData() != null && CommonData.getLoginData().getData().getPendingRequests() != null && CommonData.getLoginData().getData().getPendingRequests().size() != 0) {
                // Drops the single saved push before replaying the list, so it is not processed as
                // well.
                CommonData.ClearSpecificKey("push_data");
                System.out.println("aksdflaskdjflasdjflsdf " + CommonData.getLoginData().getData().getPendingRequests().size());
                // Walks the list from its last element to its first: with 3 entries the indices
                // are 2, 1, 0. Each element's toString() is parsed by splitToMap, so it must print
                // in Map form.
                for (int i = CommonData.getLoginData().getData().getPendingRequests().size(); i > 0; i--) {
                    parsePush(splitToMap(CommonData.getLoginData().getData().getPendingRequests().get(i - 1).toString()));
                }
                // Clearing and saving right after dispatch stops the same requests from being
                // replayed on the next resume, even if their fetches are still running.
                CommonData.getLoginData().getData().getPendingRequests().clear();
                CommonData.saveLoginData(CommonData.getLoginData());
            } else {
                if (CommonData.getPushData() != null) {
                    parsePush(CommonData.getPushData());
                }
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering stops a paused screen from receiving pushes; the next resumed activity
        // registers itself.
        MyFirebaseMessagingService.setCallback(null);


        isInForeground = false;
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Mirrors the start in onResume, so location updates run only while a screen is
            // resumed.
            LocationGetter.Stop(getApplicationContext());
        }


        hideKeyboard();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes every subclass's view inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void hideKeyboard() {
        //Find the currently focused view, so we can grab the correct window token from it.
        if (getCurrentFocus() != null) {
            View view = getCurrentFocus();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onPush(final Map<String, String> data) {
        if (isInForeground) {
            // parsePush shows dialogs and starts activities, which must run on the UI thread, so
            // the call is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseActivity.this.parsePush(data);
                }
            });
        }
    }

    public void onTestPush() {
    }

    public void parsePush(final Map<String, String> data) {
        hideKeyboard();
        MyFirebaseMessagingService.clearNotification();
        // Branches that call getOrderDetails leave "push_data" for its success handler to clear;
        // branches that only show a dialog clear it themselves.
        switch (NotificationType.fromString(data.get("notificationType"))) {
            case ORDER_ARRIVED:
                getOrderDetails(data.get("orderId"), NotificationType.ORDER_ARRIVED, "");
                break;
            case ORDER_SYSTEM_REJECTED:
                orderSystemRejected(data.get("notificationMessage"));
                break;
            case SP_AVAILABLE_ORDER:
                getOrderDetails(data.get("orderId"), NotificationType.SP_AVAILABLE_ORDER, "");
                break;
            case REQUEST_ACCEPTED:
                // Only "now" orders (any case) open the ongoing job; any other order type just
                // shows the message.
                if (data.get("orderType").equalsIgnoreCase("now")) {
                    getOrderDetails(data.get("orderId"), NotificationType.REQUEST_ACCEPTED, "");
                } else {
                    CommonData.ClearSpecificKey("push_data");
                    CommonDialog.With(this).Show(data.get("notificationMessage"));
                }
                break;
            case SCHEDULED_TASK_REMINDED:
                // Only "Later" orders are handled. For any other type nothing happens, and
                // "push_data" is not cleared on this path.
                if (data.get("orderType").equalsIgnoreCase("Later")) {
                    getOrderDetails(data.get("orderId"), NotificationType.SCHEDULED_TASK_REMINDED, data.get("notificationMessage"));
                }
                break;
            case CONFIRM_PAYMENT:
                // Passing this lets getOrderDetailsOnly update an already open ServiceDetail for
                // the same order instead of opening a new one.
                getOrderDetailsOnly(data.get("orderId"), this);
                break;
            case ORDER_CANCELLED:
                CommonData.ClearSpecificKey("push_data");
                // If the open screen shows the cancelled order, that screen's backToHomeActivity
                // handles it and break skips the generic dialog. Otherwise the dialog below is
                // shown.
                if (this instanceof OnGoingJobActivity) {
                    if (((OnGoingJobActivity) this).getOrderId().equalsIgnoreCase(data.get("orderId"))) {
                        ((OnGoingJobActivity) this).backToHomeActivity(data.get("notificationMessage"));
                        break;
                    }
                }

                if (this instanceof NewJobDetailActivity) {
                    if (((NewJobDetailActivity) this).getOrderId().equalsIgnoreCase(data.get("orderId"))) {
                        ((NewJobDetailActivity) this).backToHomeActivity(data.get("notificationMessage"));
                        break;
                    }
                }

                if (this instanceof CancelJob) {
                    if (((CancelJob) this).getOrderId().equalsIgnoreCase(data.get("orderId"))) {
                        ((CancelJob) this).backToHomeActivity(data.get("notificationMessage"));
                        break;
                    }
                }

                CommonDialog.With(this).Show(data.get("notificationMessage"));


                break;
            default:
                CommonData.ClearSpecificKey("push_data");
                CommonDialog.With(this).Show(data.get("notificationMessage"));
                break;
        }

        // Runs after every notification type, so history and notification lists on screen are
        // refreshed.
        if (this instanceof ServiceHistory) {
            ((ServiceHistory) this).getAllOrdersListServerCall(false);
        }

        if (this instanceof NotificationScreenActivity) {
            ((NotificationScreenActivity) this).getNotificationDataServerCall();
        }
    }

    /**
     * Fetches the order with a bearer token and the selected language, defaulting to "EN". On
     * success it replaces the stored ongoing order detail and acts by type. Types not listed in
     * the success switch, such as ORDER_CANCELLED, only save the detail.
     */
    public void getOrderDetails(String orderId, final NotificationType notificationType, final String notificationMessage) {
        LoadingBox.showLoadingDialog(BaseActivity.this, CommonUtils.tr("Loading...", "None"));
        String accessToken = "bearer " + CommonData.getLoginData().getData().getAccessToken();
        String selectedLang = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
        RestClient.getApiServicePojo().getOrderDetails(selectedLang, accessToken, orderId, new Callback<OrderDetailData>() {
            @Override
            public void success(final OrderDetailData orderDetailData, Response response) {
                LoadingBox.dismissLoadingDialog();
                CommonData.ClearSpecificKey("push_data");

                // Deleting before saving leaves the stored ongoing order as exactly the fetched
                // one. REQUEST_ACCEPTED and RUNNING_ORDER start OnGoingJobActivity with no extras,
                // so this saved copy is the only order data those branches hand over.
                CommonData.deleteOnGoingOrderDetail();
                CommonData.saveOnGoingOrderDetail(orderDetailData);


                switch (notificationType) {
                    case ORDER_ARRIVED:
                        // An arrived order is offered only if the server no longer marks it
                        // "Cancelled" (any case).
                        if (!orderDetailData.getData().getOrder_status().equalsIgnoreCase("Cancelled")) {
                            showNewRequestDialog(orderDetailData);
                        }
                        break;
                    case SP_AVAILABLE_ORDER:
                        showServiceConfirmPopup(orderDetailData);
                        break;
                    case SCHEDULED_TASK_REMINDED:
                        Intent i = new Intent(BaseActivity.this, OnGoingJobActivity.class);
                        i.putExtra("order_details", orderDetailData);
                        i.putExtra("SCHEDULED_TASK_REMINDED", "true");
                        i.putExtra("notificationMessage", notificationMessage);
                        startActivity(i);
                        // finish() removes the current screen so back does not return to it from
                        // the ongoing job.
                        finish();
                        break;
                    case REQUEST_ACCEPTED:
                    case RUNNING_ORDER:
                        Intent intent = new Intent(BaseActivity.this, OnGoingJobActivity.class);
                        startActivity(intent);
                        finish();
                        break;

                }
            }

            @Override
            public void failure(RetrofitError error) {
                LoadingBox.dismissLoadingDialog();
                // "push_data" is cleared only on success, so a failed fetch leaves that key
                // stored.
                ErrorCodes.checkCode(BaseActivity.this, error, true);

            }
        });

    }

    /**
     * If context is a ServiceDetail whose order id matches the fetched one (ignoring case), that
     * screen is updated in place. Otherwise a new ServiceDetail is started with the order as the
     * "order" extra.
     */
    public void getOrderDetailsOnly(String orderId, final Activity context) {
        LoadingBox.showLoadingDialog(BaseActivity.this, CommonUtils.tr("Loading...", "None"));
        String accessToken = "bearer " + CommonData.getLoginData().getData().getAccessToken();
        String selectedLang = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
        RestClient.getApiServicePojo().getOrderDetailsOnly(selectedLang, accessToken, orderId, new Callback<OrderDetailOlny>() {
            @Override
            public void success(final OrderDetailOlny orderDetailOlny, Response response) {
                CommonData.ClearSpecificKey("push_data");
                LoadingBox.dismissLoadingDialog();
                if (context instanceof ServiceDetail && ((ServiceDetail) context).getOrderId().equalsIgnoreCase(orderDetailOlny.getOrderData().get_id()) ) {
                    Log.e("OrderDetailOnly ", CommonUtils.beanToString(orderDetailOlny));
                    ((ServiceDetail) context).updatedOrder(orderDetailOlny.getOrderData());
                } else {
                    Log.e("OrderDetailOnly ", CommonUtils.beanToString(orderDetailOlny));
                    Intent intent = new Intent(getApplicationContext(), ServiceDetail.class);
                    intent.putExtra("order", orderDetailOlny.getOrderData());
                    startActivity(intent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                LoadingBox.dismissLoadingDialog();
                ErrorCodes.checkCode(BaseActivity.this, error, true);
            }
        });
    }

    public void showNewRequestDialog(final OrderDetailData orderDetailData) {
        // OK opens the job detail. Cancel opens CancelJob with isFromDailog set, which makes
        // CancelJob's back action return to NewJobDetailActivity.
        new NewRequestDialog(this).Show(orderDetailData, new NewRequestDialog.ConfirmationDialogCallbacks() {
            @Override
            public void onOkClicked() {
                Intent i = new Intent(BaseActivity.this, NewJobDetailActivity.class);
                i.putExtra("order_details", orderDetailData);
                startActivity(i);

            }

            @Override
            public void onCancelClicked() {

                Intent i = new Intent(BaseActivity.this, CancelJob.class);
                i.putExtra("order_details", orderDetailData);
                i.putExtra("isFromDailog",true);
                startActivity(i);

            }
        });
    }

    public void showServiceConfirmPopup(final OrderDetailData orderDetailData) {

        // Confirm sends spConfirmOrderOrders and, on success, moves to OnGoingJobActivity and
        // finishes this screen. Cancel asks for notes in OrderRejectDialog and sends them with
        // cancelOrders.
        Confirmation30MinDialog.With(this).Show(new Confirmation30MinDialog.ConfirmationDialogCallbacks() {
            @Override
            public void onConfirmClicked(final Dialog d) {
                LoadingBox.showLoadingDialog(BaseActivity.this, CommonUtils.tr("Loading...", "None"));
                String accessToken = "bearer " + CommonData.getLoginData().getData().getAccessToken();
                String selectedLang = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
                RestClient.getApiServicePojo().spConfirmOrderOrders(selectedLang, accessToken, orderDetailData.getData().get_id(), new Callback<CommonResponse>() {
                    @Override
                    public void success(CommonResponse response, Response response2) {
                        // The confirmation dialog is dismissed only on success, so after a failure
                        // it stays open and can be used again.
                        d.dismiss();
                        LoadingBox.dismissLoadingDialog();
                        Intent i = new Intent(BaseActivity.this, OnGoingJobActivity.class);
                        i.putExtra("order_details", orderDetailData);
                        startActivity(i);
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        LoadingBox.dismissLoadingDialog();
                        ErrorCodes.checkCode(BaseActivity.this, error, true);
                    }
                });
            }

            @Override
            public void onCancelClicked(final Dialog d) {
                OrderRejectDialog.With(BaseActivity.this).Show(new OrderRejectDialog.ConfirmationDialogCallbacks() {
                    @Override
                    public void onSubmitClicked(final String notes) {
                        LoadingBox.showLoadingDialog(BaseActivity.this, CommonUtils.tr("Loading...", "None"));
                        String accessToken = "bearer " + CommonData.getLoginData().getData().getAccessToken();
                        String selectedLang = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
                        RestClient.getApiServicePojo().cancelOrders(selectedLang, accessToken, orderDetailData.getData().get_id(), notes, new Callback<CommonResponse>() {
                            @Override
                            public void success(CommonResponse commonResponse, Response response) {
                                // d is the outer confirmation dialog; it closes only once the
                                // cancellation succeeds, then the server's message is shown.
                                d.dismiss();

                                LoadingBox.dismissLoadingDialog();
                                CommonDialog.With(BaseActivity.this).Show(commonResponse.getMessage());

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                LoadingBox.dismissLoadingDialog();
                                ErrorCodes.checkCode(BaseActivity.this, error, true);
                            }
                        });
                    }
                }, "Cancel Service");

            }
        });
    }

    public void orderSystemRejected(String notificationMessage) {
        CommonData.ClearSpecificKey("push_data");
        CommonDialog.With(this).Show(notificationMessage, new CommonDialog.OnOkButtonClicked() {
            @Override
            public void onClicked() {
                try {
                    Intent i = new Intent(BaseActivity.this, HomeActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP closes the activities stacked above an existing
                    // HomeActivity in the task, instead of stacking another one.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
