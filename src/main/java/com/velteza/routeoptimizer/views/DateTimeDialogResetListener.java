/*
 * Passes a reset-button click to the date-time dialog's change listener, together with the picker,
 * the dialog and its arguments.
 */
package com.velteza.routeoptimizer.views;

import android.view.View;

import com.cyvivio.widgets.datetimepicker.DateTimePicker;

class DateTimeDialogResetListener
  implements View.OnClickListener
{

		final DateTimeDialog dateTimeDialog;
		final DateTimePicker mDateTimePicker;

		DateTimeDialogResetListener(DateTimeDialog datetimedialog, DateTimePicker datetimepicker)
		{
			dateTimeDialog = datetimedialog;
			mDateTimePicker = datetimepicker;
		}

    public void onClick(View view)
    {
        // The listener is fetched when the click arrives, so one set later still receives it;
        // without a listener the click does nothing.
        if(dateTimeDialog.getDateTimeChangeListener() != null)
            dateTimeDialog.getDateTimeChangeListener().onPressedReset(mDateTimePicker, dateTimeDialog, dateTimeDialog.getArguments());
    }
}
