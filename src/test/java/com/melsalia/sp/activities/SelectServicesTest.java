/*
 * Checks choosing services from the profile for a NewUser who has finished sign-up. The list shows
 * category headers and a SUBMIT button, and submitting warns about losing verification before
 * saving. After both dialogs the saved login holds exactly one service, the first Cleaning
 * subcategory.
 */
package com.melsalia.sp.activities;

import android.view.ViewGroup;

import com.melsalia.sp.R;
import com.melsalia.sp.fragments.NewUser;
import com.melsalia.sp.utils.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SelectServicesTest {

    @Test
    public void fromTheProfileSubmitWarnsThenSavesTheServices() throws Exception {
        NewUser user = new NewUser();
        user.finishSignUp();
        user.system.open(ProfileActivity.class).findViewById(R.id.btn_select_services).performClick();
        ViewGroup rows = user.services();
        SelectServices select = (SelectServices) user.system.current();
        assertEquals("SUBMIT", user.text(rows.getRootView(), R.id.btnOk));
        assertEquals("Cleaning", user.text(rows.getChildAt(0), R.id.headerName));
        assertEquals("Satellite Dish", user.text(rows.getChildAt(2), R.id.headerName));

        // Headers sit at rows 0 and 2. Tapping rows 1 and 3 ends with one saved service, as the
        // last assertions check.
        rows.getChildAt(1).performClick();
        rows.getChildAt(3).performClick();
        select.findViewById(R.id.btnOk).performClick();
        assertTrue(user.system.dialogMessage().startsWith("After updating profile your account will be unverified"));
        user.system.dialog().findViewById(R.id.btnOk).performClick();
        assertTrue(user.system.waitFor(() -> "Selected services has been updated successfully.".equals(user.system.dialogMessage()), 10000));
        user.system.dialog().findViewById(R.id.btnOk).performClick();
        // Leaving SelectServices marks the save as finished before the cached login is read.
        assertTrue(user.system.waitFor(() -> !(user.system.current() instanceof SelectServices), 10000));

        // The expected id is read from the categories cache, so the test holds whatever id the
        // backend assigns to that subcategory.
        String cleaning = CommonData.getCategoriesData().getData().get(0).getSubcategories().get(0).getId();
        assertEquals(1, CommonData.getLoginData().getData().getUserDetails().getServices().size());
        assertEquals(cleaning, CommonData.getLoginData().getData().getUserDetails().getServices().get(0).getServiceId());
    }
}
