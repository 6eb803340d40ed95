/*
 * A rating bar whose setScore and getScore pass straight through to setRating and getRating, so a
 * score is the same star value the bar shows, fractions included as far as the bar's step size
 * allows.
 */
package com.melsalia.sp.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

/**
 * A star rating bar that the user sets, read and written as a score.
 */
public class CustomRatingBar extends AppCompatRatingBar {

    public CustomRatingBar(Context context) {
        super(context);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScore(float score) {
        setRating(score);
    }

    public float getScore() {
        return getRating();
    }
}
