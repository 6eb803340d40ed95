/*
 * Runs the main screen a signed-in user sees: a map centred on the stored current location, a side
 * drawer filled from the login data held in CommonData, and a spinner that sends the user's
 * availability status to the server. onCreate builds the views and starts
 * BackgroundLocationService. If location services are off, it also asks for location to be enabled
 * through a GoogleApiClient settings check; that check's result comes back to onActivityResult as
 * request code 1. onMapReady positions the camera and writes each camera target that has moved far
 * enough back into CommonData. Drawer items close the drawer and then open their screens after a
 * 300 ms delay. Logout, and an OK result from the profile screen, stop the background service and
 * return to MainActivity.
 */
package com.melsalia.sp.activities;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.makeramen.roundedimageview.RoundedImageView;
import com.melsalia.sp.R;
import com.melsalia.sp.customdialogs.CommonDialog;
import com.melsalia.sp.loadingindicator.LoadingBox;
import com.melsalia.sp.location.BackgroundLocationService;
import com.melsalia.sp.location.LocationGetter;
import com.melsalia.sp.models.CommonResponse;
import com.melsalia.sp.models.custom.CustomAddress;
import com.melsalia.sp.models.userdata.LoginData;
import com.melsalia.sp.retrofit.ErrorCodes;
import com.melsalia.sp.retrofit.RestClient;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;
import com.melsalia.sp.utils.Log;
import com.melsalia.sp.utils.NoPaddingCardView;

import io.nlopez.smartlocation.SmartLocation;

import java.math.BigDecimal;
import java.math.RoundingMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the map, click, permission-result and GoogleApiClient interfaces so that this one
 * object can be passed as the map callback, as the click listener for every drawer and menu view,
 * and as the API client's listeners.
 */
public class HomeActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    DrawerLayout drawerLayout;
    Spinner availabilityStatus;
    ImageView availableIcon, unavailableIcon;
    RoundedImageView imageProfile;
    /**
     * Stays null until onMapReady runs, so every other use first checks it for null.
     */
    private GoogleMap mMap;
    private TextView menunotifications, menuSettings, menuShare, menuCustomerSupport, menuServiceHistory, menuProfile, menuLogout;
    private Button btnCurrentLocation;
    private View sideMenu;
    /**
     * When it is non-null, onMapReady centres the camera on its latlng and its own zoomLevel
     * rather than on the stored current location.
     */
    private CustomAddress customAddress = null;
    /**
     * Starts at 12 and becomes 15 after the current-location button is pressed; later camera moves
     * that read it, such as the first-location callback, then also use 15.
     */
    private float defaultZoomLevel = 12.0f;
    private TextView no_available_jobs_lbl, nameView, phoneNoView, walletView;
    RelativeLayout drawerBackBtn, notificationLayout;
    private NoPaddingCardView location_disabled_rl;
    private TextView textCounter;
    private RatingBar customerRatingBar;
    /**
     * Built on the first call to setLocationSettings, reused after that, and disconnected in
     * onDestroy.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setToolbar();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Map loading is asynchronous, so mMap is still null while the rest of onCreate runs;
        // onMapReady fills it in later.
        mapFragment.getMapAsync(this);
        init();
        menuInit();
        // Only when location services are off does this ask the user to enable them, and it
        // registers a callback that recentres the camera once the first fix arrives, since the map
        // may already have been centred on whatever CommonData held.
        if (!SmartLocation.with(this).location().state().locationServicesEnabled()) {
            setLocationSettings();
            LocationGetter.setFirstLocationCallBack(new LocationGetter.FirstTimeLocationInterface() {
                @Override
                public void FirstLocation(Location loc) {
                    if (mMap != null) {
                        // Centres on CommonData.getCurrentLocation() rather than on the loc
                        // argument, and keeps the current defaultZoomLevel.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CommonData.getCurrentLocation(), defaultZoomLevel));
                    }
                }
            });
        }
        // Started on every onCreate, whether or not location permission has been granted yet.
        startService(new Intent(getApplicationContext(), BackgroundLocationService.class));
        // Shown only when the stored user details flag the app version as not the latest; OK opens
        // the store listing for this package name, and Cancel just closes the dialog.
        if (CommonData.getLoginData().getData().getUserDetails().getNot_latest_app_version()) {
            CommonDialog.With(this).Show(
                    CommonUtils.tr("Updated version of melsalia is available. Please update your application.", "None"),
                    new CommonDialog.ConfirmationDialogCallbacks() {
                        @Override
                        public void onOkClicked() {
                            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
                                // NEW_TASK together with CLEAR_TASK starts the store page in a
                                // fresh task; any exception from startActivity is swallowed, so
                                // the dialog simply closes.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } catch (Exception anfe) {
                            }
                        }

                        @Override
                        public void onCancelClicked() {

                        }
                    });
        }
    }

    public void init() {
        no_available_jobs_lbl = findViewById(R.id.no_available_jobs_lbl);
        no_available_jobs_lbl.setText(CommonUtils.tr("No Available Jobs", "HomePage"));
        nameView = findViewById(R.id.nameView);
        nameView.setText(CommonData.getLoginData().getData().getUserDetails().getName());
        phoneNoView = findViewById(R.id.phoneNoView);
        // Country code and number are joined with no separator between them.
        phoneNoView.setText(CommonData.getLoginData().getData().getUserDetails().getCountryCode() + CommonData.getLoginData().getData().getUserDetails().getPhoneNo());
        walletView = findViewById(R.id.walletView);
        // Rounds half up to two decimals and then prints through Double, so 12.345 shows as 12.35,
        // while 12.5 shows as 12.5 and not 12.50.
        Double walletBalance = BigDecimal.valueOf(CommonData.getLoginData().getData().getUserDetails().getWallet().doubleValue()).setScale(2, RoundingMode.HALF_UP).doubleValue();
        walletView.setText(CommonUtils.tr("Wallet: ", "HomePage") + (walletBalance));
        customerRatingBar = findViewById(R.id.customerRatingBar);
        // intValue drops the fraction, so a rating of 4.7 fills 4 stars.
        customerRatingBar.setRating(CommonData.getLoginData().getData().getUserDetails().getRating().intValue());
        availableIcon = findViewById(R.id.availableIcon);
        unavailableIcon = findViewById(R.id.unavailableIcon);
        imageProfile = findViewById(R.id.image_profile);
        // Loads the original-size profile picture scaled to a 140 dp square with centre crop,
        // shows the placeholder until it loads, and does not animate it in.
        Glide.with(this).load(CommonData.getLoginData().getData().getUserDetails().getProfilePicURL().getOriginal()).
                placeholder(R.drawable.placeholder_profile).
                override((int) CommonUtils.convertDpToPixel(140f, this), (int) CommonUtils.convertDpToPixel(140f, HomeActivity.this)).
                centerCrop().dontAnimate().into(imageProfile);
        availabilityStatus = findViewById(R.id.availabilityStatus);
        // The index of each label here is the spinner position that the listener below maps to a
        // status string.
        String statusNames[] = {CommonUtils.tr("Available","HomePage"), CommonUtils.tr("Unavailable","HomePage")};
        ArrayAdapter adapter = new ArrayAdapter(HomeActivity.this, android.R.layout.simple_spinner_item, statusNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        availabilityStatus.setAdapter(adapter);
        // Any stored status other than the two known strings is shown as available at position 0,
        // and nothing is sent to the server.
        if (CommonData.getLoginData().getData().getUserDetails().getAvailabilityStatus().equals("available")) {
            unavailableIcon.setVisibility(View.GONE);
            availableIcon.setVisibility(View.VISIBLE);
            // The selection is set before the listener is attached below. Setting it up this way
            // does not pass through changeAvailabilityStatusServerCall.
            availabilityStatus.setSelection(0, false);
        } else if (CommonData.getLoginData().getData().getUserDetails().getAvailabilityStatus().equals("unavailable")) {
            availableIcon.setVisibility(View.GONE);
            unavailableIcon.setVisibility(View.VISIBLE);
            availabilityStatus.setSelection(1, false);
        } else {
            unavailableIcon.setVisibility(View.GONE);
            availableIcon.setVisibility(View.VISIBLE);
            availabilityStatus.setSelection(0, false);
        }
        // Position 0 sends "available" and position 1 sends "unavailable". This order must match
        // statusNames above.
        availabilityStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    changeAvailabilityStatusServerCall("available");
                } else if (position == 1) {
                    changeAvailabilityStatusServerCall("unavailable");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        drawerLayout = findViewById(R.id.drawer_layout);
        textCounter = (TextView) findViewById(R.id.text_counter);
        // Shows the count stored in CommonData; the notification click handlers reset it to 0.
        textCounter.setText("" + CommonData.getNotificationCount());
        drawerBackBtn = findViewById(R.id.drawer_back_btn);
        notificationLayout = findViewById(R.id.rl_notification);
        drawerBackBtn.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        btnCurrentLocation = findViewById(R.id.btn_current_location);
        btnCurrentLocation.setOnClickListener(this);
        location_disabled_rl = (NoPaddingCardView) findViewById(R.id.location_disabled_rl);
        // This banner is shown or hidden in onWindowFocusChanged, and tapping it opens the system
        // location settings.
        location_disabled_rl.setOnClickListener(this);
    }

    /**
     * Sets the translated label on each drawer item and routes all their clicks to onClick.
     */
    public void menuInit() {
        menuLogout = findViewById(R.id.menu_logout);
        menuLogout.setText(CommonUtils.tr("Logout", "HomePage"));
        menuLogout.setOnClickListener(this);
        menuProfile = findViewById(R.id.menuProfile);
        menuProfile.setText(CommonUtils.tr("Profile", "HomePage"));
        menuProfile.setOnClickListener(this);
        menunotifications = findViewById(R.id.menu_notifications);
        menunotifications.setText(CommonUtils.tr("Notifications", "HomePage"));
        menunotifications.setOnClickListener(this);
        menuServiceHistory = findViewById(R.id.menu_service_history);
        menuServiceHistory.setText(CommonUtils.tr("My Jobs", "HomePage"));
        menuServiceHistory.setOnClickListener(this);
        menuSettings = findViewById(R.id.menu_settings);
        menuSettings.setText(CommonUtils.tr("Settings", "HomePage"));
        menuSettings.setOnClickListener(this);
        menuShare = findViewById(R.id.menu_share);
        menuShare.setText(CommonUtils.tr("Refer & Earn", "HomePage"));
        menuShare.setOnClickListener(this);
        menuCustomerSupport = findViewById(R.id.menu_customer_support);
        menuCustomerSupport.setText(CommonUtils.tr("Help", "HomePage"));
        menuCustomerSupport.setOnClickListener(this);
        sideMenu = findViewById(R.id.sideMenu);
        // Registering a click listener on the drawer container itself sends taps on its empty
        // areas to onClick, where the switch has no matching case.
        sideMenu.setOnClickListener(this);
    }

    /**
     * Called before init. The navigation listener reads drawerLayout only when it is clicked,
     * which is after init has assigned it.
     */
    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.drawable.icon_nav_menu);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(Gravity.START);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // One switch handles every view registered with this listener; ids with no case are
        // ignored.
        switch (v.getId()) {
            case R.id.btn_current_location:
                if (mMap != null) {
                    // Zooms to 15 and keeps that as the default from now on, then animates to the
                    // stored current location.
                    defaultZoomLevel = 15;
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(CommonData.getCurrentLocation().latitude, CommonData.getCurrentLocation().longitude), defaultZoomLevel));
                }
                break;
            case R.id.drawer_back_btn:
                drawerLayout.closeDrawers();
                break;

            case R.id.location_disabled_rl:
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                break;

            case R.id.rl_notification:
            case R.id.menu_notifications:
                // The counter is reset and redrawn right away, before the notification screen
                // opens.
                CommonData.saveNotificationCount(0);
                textCounter.setText("" + CommonData.getNotificationCount());
                drawerLayout.closeDrawers();
                // The screen opens 300 ms after closeDrawers, the same delay openActivity uses.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(HomeActivity.this, NotificationScreenActivity.class);
                        startActivity(intent);
                    }
                }, 300);
                onTestPush();
                break;

            case R.id.menuProfile:
                drawerLayout.closeDrawers();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(HomeActivity.this, ProfileActivity.class);
                        // Request code 932 is handled in onActivityResult, which restarts the app
                        // flow through MainActivity.
                        startActivityForResult(intent, 932);
                    }
                }, 300);
                break;

            case R.id.menu_service_history:
                openActivity(ServiceHistory.class);
                break;
            case R.id.menu_settings:
                openActivity(SettingsScreenActivity.class);
                break;
            case R.id.menu_share:
                openActivity(ReferAndEarnActivity.class);
                break;

            case R.id.menu_logout:
                // The server call is made only after the user confirms; cancelling does nothing.
                CommonDialog.With(this).Show(
                        CommonUtils.tr("Are you sure you want to logout?", "HomePage"),
                        new CommonDialog.ConfirmationDialogCallbacks() {
                            @Override
                            public void onOkClicked() {
                                logoutServerCall();
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        });
                break;
            case R.id.menu_customer_support:
                openActivity(CustomerSupport.class);
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Checked again on every focus change. This includes coming back from the system location
        // settings opened from location_disabled_rl in onClick.
        if (!SmartLocation.with(this).location().state().locationServicesEnabled()) {
            location_disabled_rl.setVisibility(View.VISIBLE);
        } else {
            location_disabled_rl.setVisibility(View.GONE);
        }
    }

    /**
     * Shared path for plain drawer items: close the drawer, then start the given activity 300 ms
     * later on the main thread.
     */
    public void openActivity(final Class cls) {
        drawerLayout.closeDrawers();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(HomeActivity.this, cls);
                startActivity(intent);
            }
        }, 300);
    }

    public void logoutServerCall() {
        // The loading dialog is dismissed in both callbacks, so it never outlives the request.
        LoadingBox.showLoadingDialog(this, CommonUtils.tr("Loading...", "None"));
        // The access token is sent with a "bearer " prefix, the format that
        // changeAvailabilityStatusServerCall also uses.
        String token = "bearer " + CommonData.getLoginData().getData().getAccessToken();
        // Falls back to "EN" when no language has been chosen; changeAvailabilityStatusServerCall
        // applies the same fallback.
        String selected_language = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
        RestClient.getApiServicePojo().Logout(
                selected_language,
                token,
                "To_Avoid_Null_Body",
                new Callback<CommonResponse>() {
                    @Override
                    public void success(CommonResponse commonResponse, Response response) {
                        // Stored data is cleared only after the server confirms the logout; on
                        // failure the session and the background service are left as they were,
                        // and ErrorCodes reports the error.
                        LoadingBox.dismissLoadingDialog();
                        stopService(new Intent(HomeActivity.this.getApplicationContext(), BackgroundLocationService.class));
                        CommonData.ClearData(getApplicationContext());
                        // Leaves through CommonUtils.GoToActivity to the first screen after the
                        // stored data has been cleared.
                        CommonUtils.GoToActivity(HomeActivity.this, MainActivity.class);

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        LoadingBox.dismissLoadingDialog();
                        ErrorCodes.checkCode(HomeActivity.this, error, true);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 1 is the one passed to startResolutionForResult in
                // setLocationSettings. Getting it means location was turned on, but tracking
                // starts only if fine location permission is held.
                case 1:
                    switch (resultCode) {
                        case RESULT_OK:
                            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                LocationGetter.Start(getApplicationContext());
                            }
                            break;
                        case RESULT_CANCELED:
                            location_disabled_rl.setVisibility(View.VISIBLE);
                            break;
                    }
                    break;

                // Profile screen returned OK. In both branches the background service is stopped
                // and this activity finishes, so MainActivity decides what comes next.
                case 932:
                    stopService(new Intent(this.getApplicationContext(), BackgroundLocationService.class));
                    Intent it = new Intent(HomeActivity.this, MainActivity.class);
                    // A "services_change" extra marks the user as not admin verified, saves that,
                    // and opens the under-verification screen; without it the OTP screen opens
                    // instead.
                    if (data.hasExtra("services_change")) {
                        it.putExtra("open_under_verification_screen", true);
                        CommonData.getLoginData().getData().getUserDetails().setAdminVerified(false);
                        CommonData.saveLoginData(CommonData.getLoginData());
                    } else {
                        it.putExtra("open_otp_screen", true);
                    }
                    startActivity(it);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap is set first so that the click handler and the first-location callback can use it
        // from now on.
        mMap = googleMap;
        try {
            // Any exception from MapsInitializer is caught and ignored, and setup continues.
            MapsInitializer.initialize(this);
        } catch (Exception e) {

        }
        // A stored customAddress takes priority over the current location, and its own zoom level
        // is used instead of defaultZoomLevel.
        if (customAddress != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(customAddress.latlng.lat, customAddress.latlng.lng), customAddress.zoomLevel));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CommonData.getCurrentLocation(), defaultZoomLevel));
        }

        // Each camera move is logged; the stored map location is replaced only when
        // CommonUtils.getDistance reports more than 10 from it, so small pans leave it unchanged.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                Log.v("cameraPosition", cameraPosition.target.toString());
                if (CommonUtils.getDistance(cameraPosition.target, CommonData.getMapCurrentLocation()) > 10) {
                    // A new Location with provider name "loc" carries only the target's latitude
                    // and longitude.
                    Location changed_location = new Location("loc");
                    changed_location.setLatitude(cameraPosition.target.latitude);
                    changed_location.setLongitude(cameraPosition.target.longitude);
                    CommonData.updateMapCurrentLocation(changed_location);
                }
            }
        });
        // Returns only when both fine and coarse permission are missing; the camera listener above
        // is already registered by then.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The blue my-location layer is turned on, but the built-in button is hidden because
        // btn_current_location does that job.
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
    }

    /**
     * connect is asynchronous, and the settings check is queued on the client. The request asks
     * for high accuracy with a 10 s interval and a 5 s fastest interval.
     */
    public void setLocationSettings() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        mGoogleApiClient.connect();

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                // Only RESOLUTION_REQUIRED is handled: the system dialog is shown, and its result
                // arrives in onActivityResult with request code 1. Success, any other status, and
                // a SendIntentException do nothing.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(HomeActivity.this, 1);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });
    }

    /**
     * Called only from the spinner listener. It sends the chosen status with the bearer token and
     * language, then either saves it and updates the icons or puts the spinner back.
     */
    public void changeAvailabilityStatusServerCall(final String availabilityStatus) {
        LoadingBox.showLoadingDialog(this, CommonUtils.tr("Loading...", "None"));
        String token = "bearer " + CommonData.getLoginData().getData().getAccessToken();
        String selected_language = CommonUtils.getLanguage() == null ? "EN" : CommonUtils.getLanguage();
        RestClient.getApiServicePojo().changeAvailabilityStatus(
                selected_language,
                token,
                availabilityStatus,
                new Callback<CommonResponse>() {
                    @Override
                    public void success(CommonResponse commonResponse, Response response) {
                        LoadingBox.dismissLoadingDialog();
                        LoginData loginData = CommonData.getLoginData();
                        // The status is written into login data and saved before the icons are
                        // chosen, because the icon branch reads the value back from CommonData.
                        loginData.getData().getUserDetails().setAvailabilityStatus(availabilityStatus);
                        CommonData.saveLoginData(loginData);
                        // Same icon rule as init: anything other than the two known strings shows
                        // the available icon.
                        if (CommonData.getLoginData().getData().getUserDetails().getAvailabilityStatus().equals("available")) {
                            unavailableIcon.setVisibility(View.GONE);
                            availableIcon.setVisibility(View.VISIBLE);
                        } else if (CommonData.getLoginData().getData().getUserDetails().getAvailabilityStatus().equals("unavailable")) {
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
                        // The spinner goes back to the stored status, without the listener, so
                        // that picking the other status again sends it.
                        AdapterView.OnItemSelectedListener listener = HomeActivity.this.availabilityStatus.getOnItemSelectedListener();
                        HomeActivity.this.availabilityStatus.setOnItemSelectedListener(null);
                        // Anything other than "unavailable" maps back to position 0, in line with
                        // how init selects.
                        HomeActivity.this.availabilityStatus.setSelection(CommonData.getLoginData().getData().getUserDetails().getAvailabilityStatus().equals("unavailable") ? 1 : 0, false);
                        HomeActivity.this.availabilityStatus.setOnItemSelectedListener(listener);
                        ErrorCodes.checkCode(HomeActivity.this, error, true);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client exists only if setLocationSettings ran, which happens only when location
        // services were off in onCreate.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Empty, but this class must implement these because it is registered as the GoogleApiClient's
     * connection and failure listener in setLocationSettings.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
