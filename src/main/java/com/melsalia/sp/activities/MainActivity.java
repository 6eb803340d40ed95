/*
 * Hosts the sign-in flow as one fragment container (R.id.frag_layout) that holds one screen at a
 * time. onCreate picks the first screen from intent extras, and ReplaceFragment swaps in later
 * screens after a short delay. lastAddedFragmentTag is the shared state: every path that shows a
 * screen writes it, and onBackPressed reads it to choose between closing the activity and going
 * back to the login screen.
 */
package com.melsalia.sp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melsalia.sp.R;
import com.melsalia.sp.fragments.LoginAppFragment;
import com.melsalia.sp.fragments.OTPFragment;
import com.melsalia.sp.fragments.UnderReviewFragment;

public class MainActivity extends BaseActivity {
    /**
     * Tag of the screen now in the container; it must be set before the first back press, because
     * onBackPressed dereferences it.
     */
    String lastAddedFragmentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A recreated activity keeps the screen that its fragment manager restored. Otherwise
        // only the presence of these extras is checked, not their values. With neither extra
        // present, the login screen opens.
        if (savedInstanceState != null) {
            // Reads the tag from the fragment the manager restored into the container, so this
            // assumes a fragment is present there after recreation.
            lastAddedFragmentTag = getSupportFragmentManager().findFragmentById(R.id.frag_layout).getTag();
        } else if (getIntent().hasExtra("open_otp_screen")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frag_layout, new OTPFragment(), "OTPFragment").addToBackStack("OTPFragment").setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
            lastAddedFragmentTag = "OTPFragment";
        } else if (getIntent().hasExtra("open_under_verification_screen")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frag_layout, new UnderReviewFragment(), "UnderReviewFragment").addToBackStack("UnderReviewFragment").setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
            lastAddedFragmentTag = "UnderReviewFragment";
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.frag_layout, new LoginAppFragment(), "LoginAppFragment").addToBackStack("LoginAppFragment").setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
            lastAddedFragmentTag = "LoginAppFragment";
        }
    }

    /**
     * Runs the swap 100 ms later through a Handler, and skips it when the tag matches the current
     * one (compared with !=). The tag is written only when the delayed task runs, so two calls
     * within 100 ms both pass the check.
     */
    public void ReplaceFragment(final Fragment fragment, final String tag, final Boolean replace) {
        if (lastAddedFragmentTag != tag) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Slide animations apply both on entering and on popping; the back stack entry
                    // has no name, unlike the initial screens, which are named by their tags.
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down).replace(R.id.frag_layout, fragment, tag).addToBackStack(null).commit();
                    lastAddedFragmentTag = tag;
                }
            }, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back from the login screen closes the activity; from any other screen it goes to the
        // login screen instead of popping the back stack.
        if (lastAddedFragmentTag.equalsIgnoreCase("LoginAppFragment")) {
            finish();
        } else {
            ReplaceFragment(new LoginAppFragment(), "LoginAppFragment", false);
        }
    }
}
