// Stand-in for the material date-range picker's TimePickerDialog: a platform DialogFragment with
// two TimePickers, the start ("From") and the end ("To") of a time range. OK reports both times to
// the OnTimeSetListener and closes; Cancel only closes. Not the real library.
package com.borax12.materialdaterangepicker.time;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * Builds its content in code: a scroll view stacks a "From" picker, a "To" picker and Cancel/OK
 * buttons, and both pickers open at the newInstance time. OK gives the callback the start picker
 * as the view, plus the start and end hours and minutes, then dismisses. vibrate only controls a
 * clock-tick haptic on each picker change. dismissOnPause closes the dialog from onPause.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd);
    }

    private OnTimeSetListener callback;
    private int initialHour;
    private int initialMinute;
    private boolean is24HourMode;
    private boolean dismissOnPause;
    private boolean vibrate = true;
    private RadialPickerLayout startPicker;
    private RadialPickerLayout endPicker;

    /** Both the start and the end time open at hourOfDay:minute. */
    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.callback = callback;
        dialog.initialHour = hourOfDay;
        dialog.initialMinute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    public void dismissOnPause(boolean dismissOnPause) {
        this.dismissOnPause = dismissOnPause;
    }

    /** Whether turning a picker gives a haptic tick. */
    public void vibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = inflater.getContext();
        startPicker = newPicker(context);
        endPicker = newPicker(context);

        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onTimeSet(startPicker, startPicker.getHours(), startPicker.getMinutes(),
                            endPicker.getHours(), endPicker.getMinutes());
                }
                dismiss();
            }
        });
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(cancel);
        buttons.addView(ok);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(label(context, "From"));
        content.addView(startPicker);
        content.addView(label(context, "To"));
        content.addView(endPicker);
        content.addView(buttons);

        ScrollView root = new ScrollView(context);
        root.addView(content);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dismissOnPause) {
            dismiss();
        }
    }

    private RadialPickerLayout newPicker(Context context) {
        RadialPickerLayout picker = new RadialPickerLayout(context, initialHour, initialMinute, is24HourMode);
        picker.timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (vibrate) {
                    view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                }
            }
        });
        return picker;
    }

    private static TextView label(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, 0);
        return label;
    }
}
