package com.melsalia.sp.activities;

import android.view.ViewGroup;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.fragments.LoginAppFragment;
import com.melsalia.sp.utils.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void newInstallSavesTranslationsAndReachesLogin() {
        AndroidSystem system = new AndroidSystem();
        Splash splash = (Splash) system.launch();
        assertNotNull(((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(system.waitFor(() -> system.current() instanceof MainActivity
                && ((MainActivity) system.current()).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof LoginAppFragment), 30000));
        assertNotNull(CommonData.getTranslationsData());
        assertNotNull(CommonData.getPreference());
    }
}
