// Stand-in for the PinView library's PinView: a row of one-digit EditText boxes for a PIN or
// OTP. A digit moves the focus to the next box, several digits typed or pasted into one box fill
// the boxes after it, Delete in an empty box goes back one, and the listener hears of every change
// with whether all boxes are filled. Not the real library.
package com.dpizarro.pinview.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one numeric EditText per box from the settings, with optional split labels between boxes,
 * and rebuilds them all on setSettings. Each box's watcher calls onBoxChanged. When a box gets
 * several digits, it keeps the first and sets the rest on the next box; each of these setText
 * calls re-enters onBoxChanged. For example, pasting "123" into box 0 leaves 1, 2 and 3 in boxes
 * 0–2, moves the focus to box 3, and calls the listener once for each box that ends with one
 * digit. Delete in an empty box clears the box before it and moves there.
 */
public class PinView extends LinearLayout {

    public interface OnCompleteListener {
        void onComplete(boolean completed, String pinResults);
    }

    private final List<EditText> boxes = new ArrayList<>();
    private PinViewSettings settings = new PinViewSettings.Builder().build();
    private int customDrawablePinBox;
    private OnCompleteListener onCompleteListener;

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        buildBoxes();
    }

    /** Rebuilds the boxes for the new settings; what was typed is cleared. */
    public void setSettings(PinViewSettings settings) {
        this.settings = settings;
        buildBoxes();
    }

    public void setCustomDrawablePinBox(int drawableRes) {
        customDrawablePinBox = drawableRes;
        for (EditText box : boxes) {
            styleBackground(box);
        }
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    /** The digits of all boxes in order, without the split text. */
    public String getPinResults() {
        StringBuilder pin = new StringBuilder();
        for (EditText box : boxes) {
            pin.append(box.getText());
        }
        return pin.toString();
    }

    private void buildBoxes() {
        removeAllViews();
        boxes.clear();
        for (int i = 0; i < settings.numberPinBoxes; i++) {
            if (i > 0 && !settings.split.isEmpty()) {
                TextView split = new TextView(getContext());
                split.setText(settings.split);
                split.setTextColor(settings.colorTextPinBox);
                addView(split);
            }
            EditText box = newBox(i);
            boxes.add(box);
            addView(box);
        }
        if (settings.keyboardMandatory) {
            EditText first = boxes.get(0);
            first.requestFocus();
            InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(first, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private EditText newBox(final int index) {
        final EditText box = new EditText(getContext());
        box.setGravity(Gravity.CENTER);
        box.setEms(2);
        box.setInputType(InputType.TYPE_CLASS_NUMBER
                | (settings.maskPassword ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : 0));
        box.setTextColor(settings.colorTextPinBox);
        if (settings.textSizePinBox > 0) {
            box.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.textSizePinBox);
        }
        int margin = Math.round(4 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, 0);
        box.setLayoutParams(params);
        styleBackground(box);

        box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onBoxChanged(index);
            }
        });
        box.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && box.length() == 0 && index > 0) {
                    EditText previous = boxes.get(index - 1);
                    previous.setText("");
                    previous.requestFocus();
                    return true;
                }
                return false;
            }
        });
        if (settings.deleteOnClick) {
            box.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    box.setText("");
                }
            });
        }
        return box;
    }

    private void onBoxChanged(int index) {
        EditText box = boxes.get(index);
        String text = box.getText().toString();
        if (text.length() > 1) {
            // One digit stays here; the rest go on to the following boxes (past the last, dropped).
            box.setText(text.substring(0, 1));
            if (index + 1 < boxes.size()) {
                boxes.get(index + 1).setText(text.substring(1));
            }
            return;
        }
        if (text.length() == 1 && index + 1 < boxes.size()) {
            boxes.get(index + 1).requestFocus();
        }
        if (onCompleteListener != null) {
            onCompleteListener.onComplete(getPinResults().length() == boxes.size(), getPinResults());
        }
    }

    /** A custom drawable wins; otherwise native boxes keep the EditText look and others get a frame. */
    private void styleBackground(EditText box) {
        if (customDrawablePinBox != 0) {
            box.setBackgroundResource(customDrawablePinBox);
        } else if (!settings.nativePinBox) {
            GradientDrawable frame = new GradientDrawable();
            frame.setStroke(Math.round(getResources().getDisplayMetrics().density), settings.colorTextPinBox);
            box.setBackground(frame);
        }
    }
}
