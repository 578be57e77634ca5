/*
 * Shows a date-time picker that opens on a given moment or on now, in the device's 12- or 24-hour
 * style. The picked value is never read here: each button's listener gets the picker itself and
 * hands it, with this dialog and its arguments, to the change listener. The time and the change
 * listener must be set before the view is created, and the arguments are whatever the caller
 * attached.
 */
package com.velteza.routeoptimizer.views;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivio.widgets.datetimepicker.DateTimePicker;
import com.velteza.routeoptimizer.R;

import java.util.Calendar;

/**
 * A dialog with a date-time picker and OK, Reset and Cancel buttons; each button reports to the
 * change listener with the picker, this dialog and its arguments, through
 * DateTimeDialogOkListener, DateTimeDialogCancelListener and DateTimeDialogResetListener.
 */
public class DateTimeDialog extends DialogFragment {

    /**
     * Callbacks that decide what OK, Reset and Cancel do; the dialog does not close itself.
     */
    public interface DateTimeChangeListener {
        void onPressedOK(DateTimePicker picker, DateTimeDialog dialog, Bundle bundle);

        void onPressedReset(DateTimePicker picker, DateTimeDialog dialog, Bundle bundle);

        void onPressedCancel(DateTimePicker picker, DateTimeDialog dialog, Bundle bundle);
    }

    /**
     * The moment the picker opens on, in milliseconds; 0 opens it on the present moment.
     */
    private long time;
    /**
     * May be null; the button listeners then do nothing.
     */
    private DateTimeChangeListener dateTimeChangeListener;

    public void setTime(long time) {
        this.time = time;
    }

    public DateTimeChangeListener getDateTimeChangeListener() {
        return dateTimeChangeListener;
    }

    public void setDateTimeChangeListener(DateTimeChangeListener dateTimeChangeListener) {
        this.dateTimeChangeListener = dateTimeChangeListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.date_time_dialog, container, false);
        DateTimePicker picker = (DateTimePicker) view.findViewById(R.id.DateTimePicker);
        // Follows the device's 12- or 24-hour clock setting.
        picker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        // A zero or negative time leaves the picker on its default.
        if (time > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            // The month goes in zero-based, as Calendar gives it. Seconds and milliseconds are
            // dropped, so the picker is precise to the minute.
            picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            picker.updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }
        // Each listener keeps this dialog and the picker so it can report both when pressed.
        view.findViewById(R.id.SetDateTime).setOnClickListener(new DateTimeDialogOkListener(this, picker));
        view.findViewById(R.id.CancelDialog).setOnClickListener(new DateTimeDialogCancelListener(this, picker));
        view.findViewById(R.id.ResetDateTime).setOnClickListener(new DateTimeDialogResetListener(this, picker));
        return view;
    }
}
