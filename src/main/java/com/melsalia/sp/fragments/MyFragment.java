/*
 * Base fragment that gives subclasses the Constants and a shared switch that, when true, makes
 * enter and exit animations zero length. Each onCreate resets the switch to false, so a true value
 * lasts only until the next fragment of this base is created.
 */
package com.melsalia.sp.fragments;

import android.os.Bundle;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melsalia.sp.utils.Constants;

public class MyFragment extends Fragment implements Constants {

    /**
     * Static, so one value is shared by every fragment built on this base.
     */
    public static boolean sDisableFragmentAnimations;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        sDisableFragmentAnimations = false;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (sDisableFragmentAnimations) {
            // Zero-length animation so the transition is effectively skipped
            Animation a = new Animation() {
            };
            // A duration of 0 ends the transition immediately instead of playing the requested
            // animation.
            a.setDuration(0);
            return a;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
