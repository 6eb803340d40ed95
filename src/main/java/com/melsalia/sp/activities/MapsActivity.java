/*
 * Lets the user pick an address on a map and returns it to the caller as a CustomAddress. The
 * camera opens on an address passed in the intent or on the device's current location. After that,
 * panning the map, a Places autocomplete pick (request code 90) or the current-location button
 * moves the camera, and each move far enough triggers a reverse-geocode call that refreshes the
 * search field and customAddress. When location services are off, it asks for the system location
 * dialog (request code 1) and shows a banner whose visibility is rechecked whenever the window
 * gains focus. Proceed returns the latest customAddress.
 */
package com.melsalia.sp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.melsalia.sp.R;
import com.melsalia.sp.constants.ApiKeyConstant;
import com.melsalia.sp.customdialogs.CommonDialog;
import com.melsalia.sp.location.LocationGetter;
import com.melsalia.sp.models.custom.CustomAddress;
import com.melsalia.sp.models.custom.CustomLatLong;
import com.melsalia.sp.models.geoCode.AddressComponent;
import com.melsalia.sp.models.geoCode.GetGeoCode;
import com.melsalia.sp.retrofit.RestClient;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;
import com.melsalia.sp.utils.Log;
import com.melsalia.sp.utils.NoPaddingCardView;

import io.nlopez.smartlocation.SmartLocation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MapsActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, ApiKeyConstant {

    private GoogleMap mMap;
    private EditText edtSearch;
    private Button btnAddAddress;
    private Button btnCurrentLocation;
    private RelativeLayout mapParent;
    private com.google.android.libraries.places.api.net.PlacesClient placesClient;
    /**
     * Address to return: seeded from the "address" extra, replaced by autocomplete picks and
     * successful geocodes; while null, Proceed only shows a wait toast.
     */
    private CustomAddress customAddress = null;
    private GoogleApiClient mGoogleApiClient;
    private Address addressObject;
    /**
     * Zoom used for camera moves: 12 at start, 15 after the current-location button, or derived
     * from a picked place's viewport.
     */
    private float defaultZoomLevel = 12.0f;
    /**
     * Banner shown while location services are off; tapping it opens system location settings.
     */
    private NoPaddingCardView location_disabled_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        setToolbar();
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives asynchronously, so mMap stays null until onMapReady, and code running
        // before then must check it.
        mapFragment.getMapAsync(this);

        // init runs first so that customAddress is already read from the intent when the check
        // below uses it.
        init();

        // Only when location services are off: it requests the settings dialog and, with no passed
        // address, registers a one-time callback that centres the camera once a first fix arrives.
        if (!SmartLocation.with(this).location().state().locationServicesEnabled()) {
            setLocationSettings();
            if (customAddress == null) {
                LocationGetter.setFirstLocationCallBack(new LocationGetter.FirstTimeLocationInterface() {
                    @Override
                    public void FirstLocation(Location loc) {
                        if (mMap != null) {
                            // Centres on CommonData's stored current location, not on the loc
                            // argument.
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                    CommonData.getCurrentLocation(), defaultZoomLevel));
                        }
                    }
                });
            }
        }
    }

    public void init() {
        // Initialize the SDK
        Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
        // Create a new PlacesClient instance
        Places.createClient(this);
        mapParent = findViewById(R.id.mapParent);
        edtSearch = findViewById(R.id.edt_search);
        // The search field first shows translated placeholder text, which the passed address or a
        // geocode result overwrites.
        edtSearch.setText(CommonUtils.tr("Search", "MapsPage"));
        btnAddAddress = findViewById(R.id.btn_add_address);
        btnAddAddress.setText(CommonUtils.tr("PROCEED", "MapsPage"));
        btnCurrentLocation = findViewById(R.id.btn_current_location);
        btnAddAddress.setOnClickListener(this);
        btnCurrentLocation.setOnClickListener(this);
        edtSearch.setOnClickListener(this);
        // Null when the caller passed no address, which selects the current-location path in
        // onMapReady.
        customAddress = (CustomAddress) getIntent().getSerializableExtra("address");
        if (customAddress != null) {
            edtSearch.setText(customAddress.address);
            Log.v("custom address = ", customAddress.toString());
        }
        location_disabled_rl = ((NoPaddingCardView) findViewById(R.id.location_disabled_rl));
        location_disabled_rl.setOnClickListener(this);
    }

    private void setToolbar() {
        // Only the toolbar is null-checked; the title view is assumed to exist in the layout.
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText(CommonUtils.tr("Address", "MapsPage"));
        Toolbar toolbar = findViewById(R.id.toolbar);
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
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Exceptions from map initialisation are swallowed so the rest of setup still runs.
        try {
            MapsInitializer.initialize(this);
        } catch (Exception e) {
        }

        // A passed address reopens at its own saved zoom; otherwise the camera goes to the current
        // location and a reverse geocode fills the search field and customAddress.
        if (customAddress != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(customAddress.latlng.lat, customAddress.latlng.lng), customAddress.zoomLevel));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    CommonData.getCurrentLocation(), defaultZoomLevel));
            Location location = new Location("loc");
            location.setLatitude(CommonData.getCurrentLocation().latitude);
            location.setLongitude(CommonData.getCurrentLocation().longitude);
            getAddressFromLocation(location, null);
        }
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                Log.v("cameraPosition", cameraPosition.target.toString());
                // Distance is in whatever units CommonUtils.getDistance returns, measured from the
                // last point stored by updateMapCurrentLocation, not from the previous camera
                // position. With a threshold of 10, a pan ending 8 from the stored point does
                // nothing, and a later one ending 12 from it triggers a lookup and becomes the new
                // reference. Small pans therefore make no API calls.
                double distance = CommonUtils.getDistance(cameraPosition.target, CommonData.getMapCurrentLocation());
                if (distance > 10) {
                    Location location = new Location("loc");
                    location.setLatitude(cameraPosition.target.latitude);
                    location.setLongitude(cameraPosition.target.longitude);
                    CommonData.updateMapCurrentLocation(location);
                    getAddressFromLocation(location, null);
                }
            }
        });
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Reuses one client across calls, and onDestroy disconnects it.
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

        // High-accuracy request with a 10 s interval and a 5 s fastest interval; it is used only
        // to ask whether settings can satisfy it, not to receive updates.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result
                        .getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied.
                        // But could be fixed by showing the users a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(
                                    MapsActivity.this,
                                    1);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied.
                        // However, we have no way
                        // to fix the settings
                        // so we won't show the
                        // dialog.
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 90 is the autocomplete overlay started in onClick; code 1 is the location-settings
        // dialog.
        switch (requestCode) {
            case 90:
                if (resultCode == RESULT_OK) {

                    Place place = Autocomplete.getPlaceFromIntent(data);
                    edtSearch.setText(place.getAddress());
                    if (place.getViewport() != null) {
                        // Fits the place's viewport into the map container's pixel size, so a
                        // large place such as a city gets a lower zoom than a single building.
                        defaultZoomLevel = CommonUtils.getBoundsZoomLevel(place.getViewport().northeast, place.getViewport().southwest, mapParent.getWidth(), mapParent.getHeight());
                        defaultZoomLevel *= (1.0f);
                    }
                    Log.v("defaultZoomLevel", defaultZoomLevel + ",,");
                    // Builds a result right away from the picked place so Proceed works at once;
                    // the geocode below replaces it when it succeeds.
                    customAddress = new CustomAddress(place.getAddress(), new CustomLatLong(place.getLatLng().latitude, place.getLatLng().longitude), defaultZoomLevel);
                    Location location = new Location("loc");
                    location.setLatitude(place.getLatLng().latitude);
                    location.setLongitude(place.getLatLng().longitude);
                    // Storing the place as the reference point first means the camera's final
                    // position after the animation is within the threshold, so the camera listener
                    // does not start a second lookup.
                    CommonData.updateMapCurrentLocation(location);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), defaultZoomLevel));
                    // Passes the place id, so the lookup is by id rather than by coordinates.
                    getAddressFromLocation(location, place.getId());

                } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                    Status status = Autocomplete.getStatusFromIntent(data);
                    Toast.makeText(getApplicationContext(), status.getStatusMessage(), Toast.LENGTH_LONG).show();
                } else if (resultCode == RESULT_CANCELED) {
                    // The user canceled the operation.
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Starts location updates only if fine-location permission is already held;
                    // otherwise nothing starts here.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        LocationGetter.Start(getApplicationContext());
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // The user declined the settings dialog, so the banner offers the settings
                    // screen instead.
                    location_disabled_rl.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Rechecked on each focus change, so returning from the settings screen or dialog hides or
        // shows the banner to match the current state.
        if (!SmartLocation.with(this).location().state().locationServicesEnabled()) {
            location_disabled_rl.setVisibility(View.VISIBLE);
        } else {
            location_disabled_rl.setVisibility(View.GONE);
        }

    }

    public void getAddressFromLocation(final Location location, @Nullable String placeId) {
        HashMap<String, String> map = new HashMap<>();
        // A non-empty place id takes precedence; otherwise coordinates go as "lat,lng", for
        // example latitude 12.5 and longitude 77.25 give "12.5,77.25".
        if (placeId != null && !placeId.isEmpty()) {
            map.put(PLACE_ID, placeId);
        } else {
            map.put(LATLNG, location.getLatitude() + "," + location.getLongitude());
        }
        map.put(KEY, getString(R.string.google_maps_key));
        RestClient.getGoogleApiInterface().reverseGeocodeResult(map,
                new Callback<GetGeoCode>() {
                    @Override
                    public void success(GetGeoCode getGeoCode, Response response) {
                        // Only the first result is used; an empty list shows an invalid-address
                        // dialog and leaves customAddress unchanged.
                        if (!getGeoCode.getResults().isEmpty() && getGeoCode.getResults().size() > 0) {
                            edtSearch.setText(getGeoCode.getResults().get(0).getFormattedAddress());
                            addressObject = new android.location.Address(Locale.getDefault());
                            // Copies selected components into Address fields by their type: street
                            // number into the sub-admin area, route into the sub-locality, and
                            // locality, state, country and postal code into their own fields.
                            for (AddressComponent ad : getGeoCode.getResults().get(0).getAddressComponents()
                            ) {
                                if (ad.getTypes().contains(STREET_NUMBER)) {
                                    addressObject.setSubAdminArea(ad.getLongName());
                                }
                                if (ad.getTypes().contains(ROUTE)) {
                                    addressObject.setSubLocality(ad.getLongName());
                                }
                                //for get locality
                                if (ad.getTypes().contains(LOCALITY)) {
                                    addressObject.setLocality(ad.getLongName());
                                }
                                //  for get state
                                if (ad.getTypes().contains(ADMINISTRATIVE_AREA_LEVEL_1)) {
                                    addressObject.setAdminArea(ad.getLongName());
                                }
                                //  for get country name
                                if (ad.getTypes().contains(COUNTRY)) {
                                    addressObject.setCountryName(ad.getLongName());
                                }
                                //  for postal code
                                if (ad.getTypes().contains(POSTAL_CODE)) {
                                    addressObject.setPostalCode(ad.getLongName());
                                }
                                // Built from the first result's formatted address, its geometry
                                // location and the map's current zoom, once per component, so a
                                // result with no components leaves customAddress as it was.
                                customAddress = new CustomAddress(getGeoCode.getResults().get(0).getFormattedAddress(), new CustomLatLong(getGeoCode.getResults().get(0).getGeometry().getLocation().getLat(), getGeoCode.getResults().get(0).getGeometry().getLocation().getLng()), mMap.getCameraPosition().zoom);
                            }
                        } else {
                            CommonDialog.With(MapsActivity.this).Show(getString(R.string.not_a_valid_address));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure only a log line is written; the search field and
                        // customAddress keep their previous values.
                        Log.v("FAIl", "FAIL");
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_current_location: {
                defaultZoomLevel = 15;
                // Animates without updating CommonData's map location, so if the camera ends more
                // than the threshold away from the stored point, the camera listener geocodes the
                // new position.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(CommonData.getCurrentLocation().latitude, CommonData.getCurrentLocation().longitude), defaultZoomLevel));
                break;
            }
            case R.id.edt_search: {
                try {
                    // These fields are the ones onActivityResult reads: address, viewport,
                    // coordinates and id.
                    List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.VIEWPORT, Place.Field.LAT_LNG);
                    Intent intent = new Autocomplete.IntentBuilder(
                            AutocompleteActivityMode.OVERLAY, fields)
                            .build(this);
                    startActivityForResult(intent, 90);
                } catch (Error e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.btn_add_address: {
                if (customAddress != null) {
                    Intent intent = new Intent();
                    // Returns the address under the same "address" key this activity reads on
                    // entry, so the caller can pass it back later to reopen at that point.
                    intent.putExtra("address", customAddress);
                    Log.v("customAddress", customAddress.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please wait", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.location_disabled_rl: {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            }
        }
    }

}
