/*
 * Draws a prefix, read from the XML tag, to the left of the editable text. getCompoundPaddingLeft
 * widens the left padding by the prefix width so the text moves right, and onDraw paints the
 * prefix in the space this frees. Because the prefix is fixed at construction, a later setTag
 * changes nothing on screen.
 */
package com.melsalia.sp.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that draws a fixed prefix (such as a currency) in front of the text. The prefix is
 * the android:tag of the layout, read once when the view is inflated, so the view's tag is free to
 * be reused later (the list adapters keep their view holder in it). The prefix is only drawn: it is
 * never part of getText().
 */
public class PrefixEditText extends AppCompatEditText {

    private final String prefix;

    public PrefixEditText(Context context) {
        super(context);
        prefix = prefixFromTag();
    }

    public PrefixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefix = prefixFromTag();
    }

    public PrefixEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prefix = prefixFromTag();
    }

    private String prefixFromTag() {
        Object tag = getTag();
        // A tag that is not a CharSequence, or no tag at all, gives an empty prefix and a plain
        // EditText.
        return tag instanceof CharSequence ? tag.toString() : "";
    }

    /**
     * Room for the prefix is added to the left padding of the text, so the text, cursor and hint
     * start after it.
     */
    @Override
    public int getCompoundPaddingLeft() {
        // TextView's constructor may ask before the prefix is read.
        if (prefix == null || prefix.isEmpty()) {
            return super.getCompoundPaddingLeft();
        }
        // Rounded up so that a fractional width such as 23.4 pixels reserves 24, and the text
        // never touches the prefix.
        return super.getCompoundPaddingLeft() + (int) Math.ceil(getPaint().measureText(prefix));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (prefix != null && !prefix.isEmpty()) {
            // The shared text paint takes the current text colour, so the prefix follows state
            // changes such as disabled. It is drawn at the unwidened padding, on the first line's
            // baseline.
            getPaint().setColor(getCurrentTextColor());
            // The canvas is scrolled with the text; the prefix stays put.
            canvas.drawText(prefix, super.getCompoundPaddingLeft() + getScrollX(), getLineBounds(0, null), getPaint());
        }
    }
}
