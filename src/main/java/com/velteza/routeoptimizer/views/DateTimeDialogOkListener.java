/*
 * Passes an OK-button click to the date-time dialog's change listener, together with the picker,
 * the dialog and its arguments.
 */
package com.velteza.routeoptimizer.views;

import android.view.View;

import com.cyvivio.widgets.datetimepicker.DateTimePicker;

class DateTimeDialogOkListener
  implements View.OnClickListener
{

		final DateTimeDialog dateTimeDialog;
		final DateTimePicker mDateTimePicker;

		DateTimeDialogOkListener(DateTimeDialog datetimedialog, DateTimePicker datetimepicker)
		{
			dateTimeDialog = datetimedialog;
			mDateTimePicker = datetimepicker;
		}

    public void onClick(View view)
    {
        // The listener is looked up on each click, so one set later is still used; if none is set,
        // nothing happens.
        if(dateTimeDialog.getDateTimeChangeListener() != null)
            dateTimeDialog.getDateTimeChangeListener().onPressedOK(mDateTimePicker, dateTimeDialog, dateTimeDialog.getArguments());
    }
}
