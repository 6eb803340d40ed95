/*
 * Checks the services picker dialog shown over SelectServices. It lists subcategories with rate
 * fields shown only for selected rows, refuses to confirm while a selected row has no rate, and
 * otherwise hands its callback a map from service id to hourly rate and closes. The test reaches
 * SelectServices from the login screen so the categories load as the app loads them, then shows
 * the dialog directly with a prepared selection. The callback writes into a map so the test can
 * tell whether it was called and with what.
 */
package com.melsalia.sp.customdialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.R;
import com.melsalia.sp.activities.MainActivity;
import com.melsalia.sp.activities.SelectServices;
import com.melsalia.sp.utils.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogForServicesTest {

    /**
     * Searches only the RecyclerView's attached children, so the row must be laid out. The
     * AssertionError names the missing row.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void listsTheServicesWithRatesRefusesARateOf0AndHandsTheChoiceToItsCallback() {
        AndroidSystem system = new AndroidSystem();
        Activity login = system.open(MainActivity.class);
        // An empty selected_services map starts the screen with nothing chosen.
        login.startActivity(new Intent(login, SelectServices.class).putExtra("selected_services", new HashMap<String, Double>()));
        // Waits for the categories data as well as the screen, since the rows below are found by
        // their displayed names.
        assertTrue(system.waitFor(() -> system.current() instanceof SelectServices && CommonData.getCategoriesData() != null, 20000));

        HashMap<String, Double> selection = new HashMap<>();
        // A preselected rate of 450.0, which the row must show as "450".
        selection.put("svc-dish-installation", 450.0);
        HashMap<String, HashMap<String, Double>> confirmed = new HashMap<>();
        CommonDialogForServices.With(system.current()).Show("Your services", selection, chosen -> confirmed.put("chosen", chosen));
        Dialog dialog = system.dialog();
        // A condition that is never true turns waitFor into a 300 ms pause, which lets the list
        // lay out its rows.
        system.waitFor(() -> false, 300);
        assertEquals("Your services", ((TextView) dialog.findViewById(R.id.textMessage)).getText().toString());
        RecyclerView list = dialog.findViewById(R.id.dlg_priority_lvw);
        View installation = row(list, "Dish Installation");
        assertEquals("450", ((EditText) installation.findViewById(R.id.input_hourly_rate)).getText().toString());
        assertEquals(View.VISIBLE, installation.findViewById(R.id.rateRl).getVisibility());
        View maintenance = row(list, "Dish Maintenance");
        assertEquals(View.GONE, maintenance.findViewById(R.id.rateRl).getVisibility());

        // Clicking a row selects it and shows its rate field, still empty.
        maintenance.findViewById(R.id.item).performClick();
        assertEquals(View.VISIBLE, maintenance.findViewById(R.id.rateRl).getVisibility());
        dialog.findViewById(R.id.btnOk).performClick();
        // A selected row without a rate blocks confirmation with this message, and the callback is
        // not called.
        assertEquals("Please add hourly rates in all selected services", system.dialogMessage());
        system.dialog().findViewById(R.id.btnOk).performClick();
        assertNull(confirmed.get("chosen"));

        ((EditText) maintenance.findViewById(R.id.input_hourly_rate)).setText("120");
        dialog.findViewById(R.id.btnOk).performClick();
        // With 120 filled in, the callback receives exactly the two ids as Doubles, and the picker
        // dialog is dismissed.
        assertEquals(Double.valueOf(450), confirmed.get("chosen").get("svc-dish-installation"));
        assertEquals(Double.valueOf(120), confirmed.get("chosen").get("svc-dish-maintenance"));
        assertEquals(2, confirmed.get("chosen").size());
        assertFalse(dialog.isShowing());
    }
}
