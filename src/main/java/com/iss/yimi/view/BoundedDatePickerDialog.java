/*
 * A date picker dialog that keeps the picked date within optional lower and upper bounds. The
 * setters store each bound as a calendar. Each wheel change goes through onDateChanged, which
 * compares the chosen day with the bounds. It then either resets the picker to the nearest bound
 * or hands the change to the normal dialog handling.
 */
package com.iss.yimi.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

public class BoundedDatePickerDialog extends DatePickerDialog {

    /**
     * Scratch calendar reused for every check; onDateChanged overwrites all of its date and time
     * fields before comparing.
     */
    private Calendar calendar = Calendar.getInstance();

    private Calendar minDate ;

    private Calendar maxDate;

    public void setMaxDate(long maxDate) {
        // The upper bound keeps its time of day, so a day-start date is after it only when it
        // falls on a later day.
        this.maxDate = Calendar.getInstance();
        this.maxDate.setTimeInMillis(maxDate);
    }

    public void setMinDate(long minDate) {
        this.minDate = Calendar.getInstance();
        this.minDate.setTimeInMillis(minDate);
        // The lower bound is moved to the start of its day, so a pick on the bound's own day is
        // not before it.
        this.minDate.set(Calendar.HOUR_OF_DAY, 0);
        this.minDate.set(Calendar.MINUTE, 0);
        this.minDate.set(Calendar.SECOND, 0);
        this.minDate.set(Calendar.MILLISECOND, 0);
    }


    public BoundedDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear,
                                   int dayOfMonth) {
        super(context, theme, callBack, year, monthOfYear, dayOfMonth);
        calendar.setTimeInMillis(System.currentTimeMillis());
    }

    public BoundedDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
                                   int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        calendar.setTimeInMillis(System.currentTimeMillis());
    }


    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The time of day is cleared to the start of the day, as it is for minDate, so only the
        // date takes part in the comparisons.
        calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);


        // With a bound unset, Calendar.before and after receive null and return false, so the
        // change passes through.
        if (calendar.before(minDate)) {
            // Re-initialising snaps the wheels back to the bound and keeps this dialog as
            // listener; the rejected date never reaches super.onDateChanged.
            view.init(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH),
                    this);
        } else if (calendar.after(maxDate)) {
            view.init(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH),
                    this);
        } else {
            super.onDateChanged(view,year, monthOfYear,dayOfMonth);
        }
    }

}
