package com.melrenex.materialdesignlibs.vendors.material.app;

import android.content.Context;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * A dialog with a time picker the user sets.
 */
@SuppressWarnings("deprecation")
public class TimePickerDialog extends Dialog {

    private final TimePicker mTimePicker;

    public TimePickerDialog(Context context, int hourOfDay, int minute) {
        super(context);
        mTimePicker = new TimePicker(context);
        mTimePicker.setCurrentHour(hourOfDay);
        mTimePicker.setCurrentMinute(minute);
        setContent(mTimePicker);
    }

    /**
     * The time set in the picker, on today's date, in the given format.
     */
    public String getFormattedTime(DateFormat format) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return format.format(calendar.getTime());
    }

    /**
     * Builds a TimePickerDialog that starts at hourOfDay (0-23) and minute.
     */
    public static class Builder extends Dialog.Builder {

        private final int mHourOfDay;
        private final int mMinute;

        public Builder(int hourOfDay, int minute) {
            mHourOfDay = hourOfDay;
            mMinute = minute;
        }

        @Override
        public Dialog build(Context context) {
            return new TimePickerDialog(context, mHourOfDay, mMinute);
        }
    }
}
