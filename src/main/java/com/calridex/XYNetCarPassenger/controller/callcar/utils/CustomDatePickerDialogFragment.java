/*
 * onCreateDialog builds a DatePickerDialog from the three Calendars in the arguments and passes
 * this fragment as its date-set callback. onDateSet then forwards the picked date unchanged to the
 * registered listener.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker limited to a range. The arguments hold Calendars: "datepicker_current_date" (shown
 * first), "datepicker_start_date" and "datepicker_end_date" (the earliest and latest day that can
 * be picked). The pick goes to OnSelectedDateListener with a 0-based month.
 */
public class CustomDatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Held only in this field and not in the arguments, so a fragment rebuilt from saved state has
     * no listener until it is set again, and onDateSet then does nothing.
     */
    private OnSelectedDateListener mOnSelectedDateListener;

    public interface OnSelectedDateListener {
        void onSelectedDate(int year, int monthOfYear, int dayOfMonth);
    }

    public void setOnSelectedDateListener(OnSelectedDateListener listener) {
        mOnSelectedDateListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // All three keys must be present: a missing one makes the matching get call throw a
        // NullPointerException.
        Calendar current = (Calendar) args.getSerializable("datepicker_current_date");
        Calendar start = (Calendar) args.getSerializable("datepicker_start_date");
        Calendar end = (Calendar) args.getSerializable("datepicker_end_date");
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, current.get(Calendar.YEAR),
                current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        // The bounds use each Calendar's full time in milliseconds, not just its day.
        dialog.getDatePicker().setMinDate(start.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(end.getTimeInMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (mOnSelectedDateListener != null) {
            // DataUtils.getYearMonth takes this 0-based month, so a pick of 3 March arrives as
            // (year, 2, 3) and becomes "03月03日".
            mOnSelectedDateListener.onSelectedDate(year, month, dayOfMonth);
        }
    }
}
