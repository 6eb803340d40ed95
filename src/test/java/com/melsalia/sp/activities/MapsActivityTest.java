/*
 * Exercises the address-picking map screen reached from the sign-up form through the NewUser
 * helper. The device location is set, and the map opens centred on it. A place is then picked
 * through the Places autocomplete screen, and the address comes back as a CustomAddress result
 * into the form's address field. A second test picks a spot with no address and checks that the
 * screen refuses to return.
 */
package com.melsalia.sp.activities;

import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.melsalia.sp.R;
import com.melsalia.sp.fragments.NewUser;
import com.melsalia.sp.models.custom.CustomAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /**
     * Reads the camera target synchronously. getMapAsync only queues its callback, so the main
     * looper is idled to run it before found[0] is read.
     */
    private static LatLng camera(MapsActivity map) {
        GoogleMap[] found = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> found[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return found[0].getCameraPosition().target;
    }

    @Test
    public void theMapOpensWhereTheDeviceIsAndReturnsThePlaceSearchedFor() {
        NewUser user = new NewUser();
        View form = user.openSignUp().getView();
        user.locateAt(9.0350, 38.7520);
        MapsActivity map = user.openMap(form.findViewById(R.id.input_address), "Arada, Addis Ababa");
        // The map opens at the device location given to locateAt, not at the text typed into the
        // form.
        assertEquals(9.0350, camera(map).latitude, 1e-6);

        map.findViewById(R.id.edt_search).performClick();
        assertTrue(user.system.waitFor(() -> user.system.current() instanceof AutocompleteActivity, 10000));
        ((AutocompleteActivity) user.system.current()).selectPlace(Place.builder().setId("mp:8.995000,38.790000").setName("Bole")
                .setAddress("Bole").setLatLng(new LatLng(8.995, 38.79))
                .setViewport(new LatLngBounds(new LatLng(8.95, 38.75), new LatLng(9.04, 38.83))).build());
        // The search box ends up showing a geocoded address for the chosen point rather than the
        // place's name. The wait also requires the map screen to be back in front.
        assertTrue(user.system.waitFor(() -> user.system.current() == map && user.text(map.getWindow().getDecorView(), R.id.edt_search).equals("Bole, Addis Ababa, Ethiopia"), 10000));
        assertEquals(38.79, camera(map).longitude, 1e-6);

        map.findViewById(R.id.btn_add_address).performClick();
        // The result intent carries the picked point as a Serializable extra named address.
        CustomAddress picked = (CustomAddress) shadowOf(map).getResultIntent().getSerializableExtra("address");
        assertEquals(8.995, picked.latlng.lat, 1e-6);
        // The form's address field receives the same text that the map's search box showed.
        assertTrue(user.system.waitFor(() -> user.text(form, R.id.input_address).equals("Bole, Addis Ababa, Ethiopia"), 10000));
    }

    @Test
    public void somewhereWithoutAnAddressSaysSoAndProceedSaysPleaseWait() {
        NewUser user = new NewUser();
        View form = user.openSignUp().getView();
        user.locateAt(-1.2693, 36.8086);
        // Clicking the address field opens the map. At this point the screen finds no valid
        // address and says so in a dialog.
        form.findViewById(R.id.input_address).performClick();
        assertTrue(user.system.waitFor(() -> user.system.dialogMessage() != null, 10000));
        MapsActivity map = (MapsActivity) user.system.current();
        assertEquals(map.getString(R.string.not_a_valid_address), user.system.dialogMessage());
        // Dismissing the dialog instead of pressing a button leaves the screen as the failed
        // lookup left it.
        user.system.dialog().dismiss();
        map.findViewById(R.id.btn_add_address).performClick();
        assertEquals("Please wait", ShadowToast.getTextOfLatestToast());
        // The condition is always false, so this only lets half a second pass. The map must still
        // be in front afterwards, meaning Proceed returned nothing.
        user.system.waitFor(() -> false, 500);
        assertSame(map, user.system.current());
    }
}
