/*
 * Passes a cancel-button click to the date-time dialog's change listener, together with the
 * picker, the dialog and its arguments.
 */
package com.velteza.routeoptimizer.views;

import android.view.View;

import com.cyvivio.widgets.datetimepicker.DateTimePicker;

class DateTimeDialogCancelListener
  implements View.OnClickListener
{

		final DateTimeDialog dateTimeDialog;
		final DateTimePicker mDateTimePicker;

		DateTimeDialogCancelListener(DateTimeDialog datetimedialog, DateTimePicker datetimepicker)
		{
			dateTimeDialog = datetimedialog;
			mDateTimePicker = datetimepicker;
		}

    public void onClick(View view)
    {
        // The listener is read at click time, so one set later still receives the click; without a
        // listener the click is ignored.
        if(dateTimeDialog.getDateTimeChangeListener() != null)
            dateTimeDialog.getDateTimeChangeListener().onPressedCancel(mDateTimePicker, dateTimeDialog, dateTimeDialog.getArguments());
    }
}
