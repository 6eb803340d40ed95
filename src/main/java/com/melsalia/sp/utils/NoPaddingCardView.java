/*
 * Every constructor calls removePadding after super has applied the layout attributes, so content
 * padding or corner-overlap settings given in XML are overridden.
 */
package com.melsalia.sp.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * A CardView that lays its content against its edges: no content padding and no extra padding to
 * keep content clear of rounded corners.
 */
public class NoPaddingCardView extends CardView {

    public NoPaddingCardView(Context context) {
        super(context);
        removePadding();
    }

    public NoPaddingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        removePadding();
    }

    public NoPaddingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        removePadding();
    }

    private void removePadding() {
        // With corner overlap prevention off, CardView adds no inset for the corner radius, so
        // content may reach into the rounded corners.
        setPreventCornerOverlap(false);
        setContentPadding(0, 0, 0, 0);
    }
}
