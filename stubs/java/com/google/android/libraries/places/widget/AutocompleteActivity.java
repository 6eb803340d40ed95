// Stand-in for the Places SDK's AutocompleteActivity: a place search screen. Typed text is looked
// up with Android's Geocoder; tapping a result returns it as a Place holding the requested fields
// (RESULT_OK), Back returns RESULT_CANCELED, and a device without a Geocoder gets RESULT_ERROR with
// a Status. Whoever stands in for the user may call selectPlace(place) as the tap on a result.
// Not the real library.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;
    private static final int MAX_RESULTS = 5;
    private static final int STATUS_ERROR = 13;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Address> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int latestSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Geocoder.isPresent()) {
            setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS,
                    new Status(STATUS_ERROR, "No place search (Geocoder) on this device.", null)));
            finish();
            return;
        }
        EditText search = new EditText(this);
        search.setHint("Search");
        search.setSingleLine(true);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPlace(toPlace(results.get(position)));
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(list);
        setContentView(layout);
    }

    /** What tapping a search result does: return the place, with the requested fields, and close. */
    public void selectPlace(Place place) {
        List<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        Place.Builder requested = Place.builder();
        if (fields.contains(Place.Field.ID.name())) {
            requested.setId(place.getId());
        }
        if (fields.contains(Place.Field.NAME.name())) {
            requested.setName(place.getName());
        }
        if (fields.contains(Place.Field.ADDRESS.name())) {
            requested.setAddress(place.getAddress());
        }
        if (fields.contains(Place.Field.LAT_LNG.name())) {
            requested.setLatLng(place.getLatLng());
        }
        if (fields.contains(Place.Field.VIEWPORT.name())) {
            requested.setViewport(place.getViewport());
        }
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, requested.build()));
        finish();
    }

    /** Looks the text up off the main thread; only the latest search's answer is shown. */
    private void search(final String query) {
        final int searchId = ++latestSearch;
        if (query.isEmpty()) {
            show(searchId, Collections.<Address>emptyList());
            return;
        }
        final Geocoder geocoder = new Geocoder(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> found;
                try {
                    found = geocoder.getFromLocationName(query, MAX_RESULTS);
                } catch (IOException e) {
                    found = null;
                }
                final List<Address> answer = found == null ? Collections.<Address>emptyList() : found;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(searchId, answer);
                    }
                });
            }
        }).start();
    }

    private void show(int searchId, List<Address> found) {
        if (searchId != latestSearch || isFinishing()) {
            return;
        }
        results.clear();
        adapter.clear();
        for (Address address : found) {
            if (address.hasLatitude() && address.hasLongitude()) {
                results.add(address);
                adapter.add(addressText(address));
            }
        }
    }

    /**
     * Sets no id and no viewport, so a tapped result gives null for getId() and getViewport() even
     * when ID or VIEWPORT was requested, whereas Places returns the place's id whenever ID is
     * requested.
     */
    private static Place toPlace(Address address) {
        return Place.builder()
                .setName(address.getFeatureName())
                .setAddress(addressText(address))
                .setLatLng(new LatLng(address.getLatitude(), address.getLongitude()))
                .build();
    }

    private static String addressText(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(address.getAddressLine(i));
        }
        return text.length() > 0 ? text.toString() : address.getFeatureName();
    }
}
