/*
 * Shows the service categories as a list of tickable rows and collects the ticked subcategory ids,
 * then either returns them to the caller or saves them to the user profile on the server.
 * Categories come from the CommonData cache when present and are otherwise loaded over the
 * network; a pull-to-refresh reloads them. setData rebuilds every row from the cached categories,
 * and each row's MainVH keeps its section and in-section indices into that cache. Clicks and the
 * rate text watcher edit the shared servicesMap, which the done button hands back or
 * getServiceArray turns into the update request.
 */
package com.melsalia.sp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.melsalia.sp.R;
import com.melsalia.sp.customdialogs.CommonDialog;
import com.melsalia.sp.loadingindicator.LoadingBox;
import com.melsalia.sp.models.servicesdata.CategoriesData;
import com.melsalia.sp.models.userdata.LoginData;
import com.melsalia.sp.retrofit.ErrorCodes;
import com.melsalia.sp.retrofit.RestClient;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;
import com.melsalia.sp.utils.Log;
import com.melsalia.sp.utils.PrefixEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

/**
 * Returns its result through setResult with a "selected_services" extra, either at once or after a
 * confirmed server update when launched from the profile screen.
 */
public class SelectServices extends BaseActivity {

    private LayoutInflater inflater;
    private LinearLayout containerRl;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    Button okBtn;
    /**
     * Fixed in onCreate before init runs, so init can choose the button label and the click path
     * from it.
     */
    Boolean fromProfileActivity = false;
    /**
     * Keys are subcategory ids and values are rates; a key's presence alone means the service is
     * ticked.
     */
    HashMap<String, Double> servicesMap = new HashMap<>();
    HashMap<String, Double> servicesMapDummy = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_services);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The launching intent is expected to carry this map, since the rows and click handlers
        // call containsKey on it without a null check.
        servicesMap = (HashMap<String, Double>) getIntent().getSerializableExtra("selected_services");
        servicesMapDummy = (HashMap<String, Double>) getIntent().getSerializableExtra("selected_services");

        if (getIntent().hasExtra("from_profile_activity"))
            fromProfileActivity = true;

        // init must run after the intent extras are read, because it uses fromProfileActivity to
        // pick the button label and behaviour.
        init();
        setToolbar();
        if (CommonData.getCategoriesData() == null) {
            getServicesData(true);
        } else {
            setData();
        }
    }

    /**
     * Clears and rebuilds the whole list from the cached categories, so after a refresh the stored
     * section and position indices in each holder match the new data.
     */
    public void setData() {
        containerRl.removeAllViews();

        for (int i = 0; i < CommonData.getCategoriesData().getData().size(); i++) {
            String header = CommonData.getCategoriesData().getData().get(i).getName();
            // Each category gets one header row followed by one row per subcategory, all added in
            // order to the same vertical container.
            View view = inflater.inflate(R.layout.services_header_list_item, null);
            TextView headerName = (TextView) view.findViewById(R.id.headerName);
            headerName.setText(CommonUtils.tr(CommonData.getCategoriesData().getData().get(i).getName(), "None"));
            containerRl.addView(view);
            for (int j = 0; j < CommonData.getCategoriesData().getData().get(i).getSubcategories().size(); j++) {
                View serviceItem = inflater.inflate(R.layout.services_list_item, null);
                // Each row gets its own text watcher instance, so a rate edit updates only that
                // row's service.
                MainVH h = new MainVH(serviceItem, new MyCustomEditTextListener());
                h.section = i;
                h.inSectionPosition = j;
                // The click handler recovers the holder from the clicked view's tag to find which
                // subcategory id to toggle.
                h.item.setTag(h);
                h.prefixedEditText.setTag(h);
                h.title.setText(CommonUtils.tr(CommonData.getCategoriesData().getData().get(i).getSubcategories().get(j).getName(), "None"));
                // The watcher must know its holder before setText below, because setText fires
                // onTextChanged, which reads holder.section and holder.inSectionPosition.
                h.myCustomEditTextListener.updatePosition(h);
                // The header name is compared as returned, so the Cleaning branch depends on the
                // untranslated category name.
                if (header.equals("Cleaning")) {
                    h.rateRl.setVisibility(View.GONE);
                    if (!servicesMap.containsKey(CommonData.getCategoriesData().getData().get(i).getSubcategories().get(j).getId())) {
                        h.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_untick_1, 0, 0, 0);
                    } else {
                        h.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iocn_tick_1, 0, 0, 0);
                    }
                } else {
                    // For non-Cleaning rows the rate field is reset to 200; if the id is already
                    // selected, the watcher then stores 200.0 as its value, and if not, the map is
                    // left unchanged.
                    if (!servicesMap.containsKey(CommonData.getCategoriesData().getData().get(i).getSubcategories().get(j).getId())) {
                        h.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_untick_1, 0, 0, 0);
                        h.rateRl.setVisibility(View.GONE);
                        h.prefixedEditText.setText("200");
                    } else {
                        h.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iocn_tick_1, 0, 0, 0);
                        h.prefixedEditText.setText("200");
                        h.rateRl.setVisibility(View.GONE);
                    }
                }
                containerRl.addView(serviceItem);
            }
        }
    }

    public void init() {
        okBtn = findViewById(R.id.btnOk);
        okBtn.setText(CommonUtils.tr("DONE", "None"));

        containerRl = findViewById(R.id.containerRl);
        if (fromProfileActivity) {
            okBtn.setText(CommonUtils.tr("SUBMIT", "None"));
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // From the profile screen the change is sent to the server only after the user
                // confirms the warning dialog; cancelling leaves the selection and the screen as
                // they are.
                if (fromProfileActivity) {
                    String msg = CommonUtils.tr("After updating profile your account will be unverified until Admin re-verifies it, and you will not get any service request in the unverified state.", "ProfilePage");
                    CommonDialog.With(SelectServices.this).Show(msg, new CommonDialog.ConfirmationDialogCallbacks() {
                        @Override
                        public void onOkClicked() {
                            updatedSelectedServices();
                        }

                        @Override
                        public void onCancelClicked() {
                        }
                    });
                } else {
                    // Otherwise the map goes straight back to the caller with no network call.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("selected_services", servicesMap);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.service_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.azure),
                ContextCompat.getColor(this, R.color.saffron));
        // A pull always shows the loading dialog as well as the refresh spinner, because it passes
        // true.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getServicesData(true);
            }
        });
    }

    private void setToolbar() {
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(CommonUtils.tr("Select Services", "None"));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (null != toolbar) {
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
     * Pass true to show a blocking loading dialog during the request; both outcomes dismiss it and
     * stop the refresh spinner.
     */
    public void getServicesData(Boolean is_pb) {
        if (is_pb) {
            LoadingBox.showLoadingDialog(this, CommonUtils.tr("Loading...", "None"));
        }
        // Falls back to "EN" when no language has been chosen.
        String lang = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
        RestClient.getApiServicePojo().GetServices(lang, new Callback<CategoriesData>() {
            @Override
            public void success(CategoriesData servicesData, Response response) {
                LoadingBox.dismissLoadingDialog();
                // The cache is saved before setData runs, because setData reads categories only
                // from CommonData.
                CommonData.saveCategoriesData(servicesData);
                setData();
                Log.v("Services data = ", CommonUtils.beanToString(servicesData));
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void failure(RetrofitError error) {
                LoadingBox.dismissLoadingDialog();
                mSwipeRefreshLayout.setRefreshing(false);
                ErrorCodes.checkCode(SelectServices.this, error, true);
            }
        });
    }

    /**
     * Sends the selection together with the address and operating hours already cached in the
     * login data, so these fields go out unchanged alongside the new services.
     */
    public void updatedSelectedServices() {
        HashMap<String, TypedString> map = new HashMap<>();

        // A JSONException here is only printed, and the request still goes out with whatever keys
        // were put before the failure.
        JSONObject addressObj = new JSONObject();
        try {
            addressObj.put("location", CommonData.getLoginData().getData().getUserDetails().getAddress().getLocation());
            addressObj.put("locationLat", CommonData.getLoginData().getData().getUserDetails().getAddress().getLocationLat());
            addressObj.put("locationLong", CommonData.getLoginData().getData().getUserDetails().getAddress().getLocationLong());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("address", new TypedString(addressObj.toString()));
        map.put("servicesUpdated", new TypedString("true"));

        JSONObject jObj = new JSONObject();
        try {
            // Start and end times are converted with getTimeInSystemFormat before being sent.
            jObj.put("start", CommonUtils.getTimeInSystemFormat(CommonData.getLoginData().getData().getUserDetails().getOperatingHours().getStart()));
            jObj.put("end", CommonUtils.getTimeInSystemFormat(CommonData.getLoginData().getData().getUserDetails().getOperatingHours().getEnd()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("operating_hours", new TypedString(jObj.toString()));

        LoadingBox.showLoadingDialog(this, CommonUtils.tr("Loading...", "None"));
        // The cached access token is sent with a "bearer " prefix as the authorization value.
        String acctoken = "bearer " + CommonData.getLoginData().getData().getAccessToken();
        String lang = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
        // The services go as the JSON text of getServiceArray, not as a map entry.
        RestClient.getApiServicePojo().UpdateUserDetailsWithoutImage(lang, acctoken, map, getServiceArray(servicesMap).toString(), new Callback<LoginData>() {
            @Override
            public void success(LoginData loginData, Response response) {
                LoadingBox.dismissLoadingDialog();
                // The server response replaces the cached login data, so later screens see the
                // updated profile.
                CommonData.saveLoginData(loginData);
                CommonDialog.With(SelectServices.this).Show(CommonUtils.tr("Selected services has been updated successfully.", "ProfilePage"), new CommonDialog.OnOkButtonClicked() {
                    @Override
                    public void onClicked() {
                        // The caller gets the result only after the user dismisses the success
                        // dialog.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("selected_services", servicesMap);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                LoadingBox.dismissLoadingDialog();
                ErrorCodes.checkCode(SelectServices.this, error, true);
            }
        });
    }

    /**
     * Turns each selected id into an object with service_id and a rate; for example {"12": 200.0}
     * becomes [{"service_id":"12","hourly_rate":"200"}]. Array order follows HashMap iteration, so
     * it is not the on-screen order.
     */
    public JSONArray getServiceArray(HashMap<String, Double> selectedServices) {
        JSONArray selectedServicesArray = new JSONArray();
        for (Map.Entry<String, Double> entry : selectedServices.entrySet()) {
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("service_id", entry.getKey());
                // every service is sent with a fixed hourly rate
                jObj.put("hourly_rate", "200");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            selectedServicesArray.put(jObj);
            // The map's stored rate is only logged here and is not sent.
            Log.v(entry.getKey() + "", entry.getValue() + ",,");
        }
        Log.v("selected services = ", selectedServicesArray.toString());
        return selectedServicesArray;
    }


    /**
     * Holds the views of one service row and the row's section and in-section indices into the
     * cached category list.
     */
    public class MainVH {
        LinearLayout item;
        final TextView title;
        TextInputLayout rateRl;
        PrefixEditText prefixedEditText;
        public MyCustomEditTextListener myCustomEditTextListener;
        int section, inSectionPosition;

        /**
         * Wires the rate watcher and the tick toggle for the row; the caller must still set
         * section, inSectionPosition and the item tag.
         */
        public MainVH(View itemView, MyCustomEditTextListener myCustomEditTextListener) {
            this.myCustomEditTextListener = myCustomEditTextListener;
            item = (LinearLayout) itemView.findViewById(R.id.item);
            title = (TextView) itemView.findViewById(R.id.name);
            rateRl = (TextInputLayout) itemView.findViewById(R.id.rateRl);
            prefixedEditText = (PrefixEditText) itemView.findViewById(R.id.input_hourly_rate);
            prefixedEditText.addTextChangedListener(myCustomEditTextListener);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click flips membership: a present id is removed and shown unticked, and
                    // an absent id is added and shown ticked.
                    if (v.getTag() != null) {
                        MainVH h = (MainVH) v.getTag();
                        if (CommonData.getCategoriesData().getData().get(h.section).getName().equals("Cleaning")) {
                            if (servicesMap.containsKey(CommonData.getCategoriesData().getData().get(h.section).getSubcategories().get(h.inSectionPosition).getId())) {
                                h.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_untick_1, 0, 0, 0);
                                // The rate field is not touched on this path, so the Cleaning
                                // entry keeps the 0.0 put when it was ticked.
                                servicesMap.remove(CommonData.getCategoriesData().getData().get(h.section).getSubcategories().get(h.inSectionPosition).getId());
                                h.rateRl.setVisibility(View.GONE);
                            } else {
                                h.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iocn_tick_1, 0, 0, 0);
                                servicesMap.put(CommonData.getCategoriesData().getData().get(h.section).getSubcategories().get(h.inSectionPosition).getId(), 0.0);
                                h.rateRl.setVisibility(View.GONE);
                            }
                        } else {
                            if (servicesMap.containsKey(CommonData.getCategoriesData().getData().get(h.section).getSubcategories().get(h.inSectionPosition).getId())) {
                                h.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_untick_1, 0, 0, 0);
                                h.rateRl.setVisibility(View.GONE);
                                // The id is removed before setText, so the watcher finds no key
                                // and does not add it back.
                                servicesMap.remove(CommonData.getCategoriesData().getData().get(h.section).getSubcategories().get(h.inSectionPosition).getId());
                                h.prefixedEditText.setText("200");
                                h.prefixedEditText.clearFocus();
                            } else {
                                h.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iocn_tick_1, 0, 0, 0);
                                h.rateRl.setVisibility(View.GONE);
                                // The 0.0 placed here is overwritten right away, because the
                                // setText below fires the watcher, which stores 200.0 for this
                                // now-present id.
                                servicesMap.put(CommonData.getCategoriesData().getData().get(h.section).getSubcategories().get(h.inSectionPosition).getId(), 0.0);
                                h.prefixedEditText.setText("200");
                                h.prefixedEditText.requestFocus();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Keeps one row's rate in servicesMap in step with its text field, but only while that row's
     * id is selected.
     */
    private class MyCustomEditTextListener implements TextWatcher {
        private MainVH holder;

        /**
         * Binds the watcher to its row; this must happen before any text change fires.
         */
        public void updatePosition(MainVH h) {
            holder = h;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Edits to an unselected row are ignored, so typing never ticks a service.
            if (servicesMap.containsKey(CommonData.getCategoriesData().getData().get(holder.section).getSubcategories().get(holder.inSectionPosition).getId())) {
                // Empty text stores 0.0; any other text is parsed as a double, so "150" stores
                // 150.0.
                if (s.toString().length() > 0) {
                    servicesMap.put(CommonData.getCategoriesData().getData().get(holder.section).getSubcategories().get(holder.inSectionPosition).getId(), Double.parseDouble(s.toString()));
                } else
                    servicesMap.put(CommonData.getCategoriesData().getData().get(holder.section).getSubcategories().get(holder.inSectionPosition).getId(), 0.0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // no op
        }
    }


}
