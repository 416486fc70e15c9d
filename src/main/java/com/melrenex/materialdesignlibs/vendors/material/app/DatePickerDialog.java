/*
 * Shows a DatePicker above the action row that Dialog builds and turns the picked day back into
 * text. The Builder reads today's year, month and day when it is made, and build hands them to the
 * constructor, which moves the picker there before adding it as content.
 */
package com.melrenex.materialdesignlibs.vendors.material.app;

import android.content.Context;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * A dialog with a date picker the user sets.
 */
public class DatePickerDialog extends Dialog {

    private final DatePicker mDatePicker;

    public DatePickerDialog(Context context, int year, int month, int dayOfMonth) {
        super(context);
        mDatePicker = new DatePicker(context);
        mDatePicker.updateDate(year, month, dayOfMonth);
        setContent(mDatePicker);
    }

    /**
     * The date set in the picker (at midnight) in the given format.
     */
    public String getFormattedDate(DateFormat format) {
        Calendar calendar = Calendar.getInstance();
        // Clearing first zeroes hour, minute, second and millisecond, which set(year, month, day)
        // leaves alone; without it the text would carry the current time of day.
        calendar.clear();
        calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        return format.format(calendar.getTime());
    }

    /**
     * Builds a DatePickerDialog that starts at today.
     */
    public static class Builder extends Dialog.Builder {

        private final int mYear;
        private final int mMonth;
        private final int mDayOfMonth;

        public Builder() {
            Calendar today = Calendar.getInstance();
            mYear = today.get(Calendar.YEAR);
            mMonth = today.get(Calendar.MONTH);
            mDayOfMonth = today.get(Calendar.DAY_OF_MONTH);
        }

        @Override
        public Dialog build(Context context) {
            return new DatePickerDialog(context, mYear, mMonth, mDayOfMonth);
        }
    }
}
