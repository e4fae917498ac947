/*
 * Wraps a DatePickerDialog in a support DialogFragment. It opens on a date the caller gives, or on
 * today when no arguments were set, and it stops the user from moving past today. newInstance
 * stores the start date in the fragment arguments and onCreateDialog reads it back. The date the
 * user confirms is copied into the fields and passed to whatever listener was registered with
 * setListener.
 */
package com.braviren.trueyoga.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class TYDatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private int mDay;
    private int mMonth;
    private int mYear;
    private TYDatePickerDialogListener listener;

    /**
     * The framework calls this empty public constructor when it re-creates the fragment; the start
     * date then comes back from the saved arguments.
     */
    public TYDatePickerDialog(){

    }

    /**
     * month is zero-based, like Calendar.MONTH, because it is passed straight to DatePickerDialog.
     */
    public static TYDatePickerDialog newInstance(int day,int month,int year){

        TYDatePickerDialog tyDatePickerDialog = new TYDatePickerDialog();
        Bundle args = new Bundle();
        args.putInt("mDay", day);
        args.putInt("mMonth", month);
        args.putInt("mYear", year);
        tyDatePickerDialog.setArguments(args);
        return tyDatePickerDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        System.out.println("onCreateDialog sdpicer");
        Bundle args = getArguments();

        if (args != null) {
            mDay = args.getInt("mDay");
            mMonth = args.getInt("mMonth");
            mYear = args.getInt("mYear");
        } else {
            // This branch runs when the fragment was built with the plain constructor instead of
            // newInstance, so the picker opens on today's date.
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        }

        // The anonymous subclass overrides onDateChanged so that any future date is pulled back to
        // today while the user is scrolling.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),this,mYear,mMonth,mDay){
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day)
            {
                Calendar calNow = Calendar.getInstance();
                int calNowYear = calNow.get(Calendar.YEAR);
                int calNowMonth = calNow.get(Calendar.MONTH);
                int calNowDay = calNow.get(Calendar.DAY_OF_MONTH);


                // The three checks look at the year, then the month within the current year, then
                // the day within the current month. For example, if today is the 10th and the user
                // scrolls to the 12th of the same month and year, only the third check fires and
                // the picker snaps back to the 10th. Dates before today pass all three checks
                // unchanged.
                if(year>calNowYear){
                    view.updateDate(calNowYear,calNowMonth,calNowDay);
                }

                if(month>calNowMonth && year == calNowYear){
                    view.updateDate(calNowYear,calNowMonth,calNowDay);
                }
                if(day>calNowDay && year == calNowYear && month == calNowMonth){
                    view.updateDate(calNowYear,calNowMonth,calNowDay);
                }
            }
        };

        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
        // If no listener is set, the date is only kept in the fields. The listener is not saved
        // with the fragment, so after re-creation it stays null until setListener is called again.
        if(listener!=null){
            listener.onDateSet(mYear,mMonth,mDay);
        }
    }

    public TYDatePickerDialogListener getListener() {
        return listener;
    }

    public void setListener(TYDatePickerDialogListener listener) {
        this.listener = listener;
    }

    public interface TYDatePickerDialogListener{
        void onDateSet(int year,int month,int day);
    }
}
