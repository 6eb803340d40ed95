// Stand-in for the material date-range picker's RadialPickerLayout: the picker of one time of
// the range. Here it holds the platform TimePicker. Not the real library.
package com.borax12.materialdaterangepicker.time;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * Wraps a platform TimePicker instead of the library's radial clock face.
 */
public class RadialPickerLayout extends FrameLayout {
    final TimePicker timePicker;

    RadialPickerLayout(Context context, int hourOfDay, int minute, boolean is24HourMode) {
        super(context);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(is24HourMode);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        addView(timePicker);
    }

    int getHours() {
        return timePicker.getCurrentHour();
    }

    int getMinutes() {
        return timePicker.getCurrentMinute();
    }
}
