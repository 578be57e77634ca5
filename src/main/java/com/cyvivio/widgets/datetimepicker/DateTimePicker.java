/*
 * Combines a date picker and a time picker in one vertical layout, showing one at a time in a view
 * switcher while both write into a single Calendar. The constructor inflates the outer layout,
 * adds the date layout as child 0 and the time layout as child 1, and seeds both pickers from the
 * calendar. It then registers this object as the pickers' change listener and as the click
 * listener of the two switch buttons. Picker changes and the updateDate, updateTime and reset
 * calls set the matching calendar fields, and getDateTimeMillis reads the picked moment from it.
 */
package com.cyvivio.widgets.datetimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.cyvivio.demo.datetimepicker.R;

import java.util.Calendar;

/**
 * A date and a time picker in one widget: the two share a view switcher, and the buttons above it
 * switch between them. The picked moment is kept in the device's time zone, to the minute.
 */
public class DateTimePicker extends LinearLayout implements View.OnClickListener,
        DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    /**
     * Starts as the moment of construction in the default time zone. The constructor zeroes its
     * seconds and milliseconds and no later call sets them, so the value stays on whole minutes.
     */
    private final Calendar calendar = Calendar.getInstance();
    private final ViewSwitcher viewSwitcher;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final View switchToDateButton;
    private final View switchToTimeButton;

    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.datetimepicker, this, true);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.DateTimePickerVS);
        // Inflated with attachToRoot false so the next lines can add each layout at a fixed index;
        // onClick relies on the date layout being child 0 and the time layout being child 1.
        View datePickerLayout = inflater.inflate(R.layout.datepicker, viewSwitcher, false);
        View timePickerLayout = inflater.inflate(R.layout.timepicker, viewSwitcher, false);
        viewSwitcher.addView(datePickerLayout, 0);
        viewSwitcher.addView(timePickerLayout, 1);

        // Zeroed before the pickers are seeded, so getDateTimeMillis never carries the seconds of
        // construction time.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        datePicker = (DatePicker) datePickerLayout.findViewById(R.id.DatePicker);
        // Passing this as the listener makes onDateChanged update the calendar on each later date
        // change.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        timePicker = (TimePicker) timePickerLayout.findViewById(R.id.TimePicker);
        // The hour and minute are set before the time listener is registered, so seeding does not
        // call back into onTimeChanged.
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(this);

        switchToDateButton = findViewById(R.id.SwitchToDate);
        switchToTimeButton = findViewById(R.id.SwitchToTime);
        switchToDateButton.setOnClickListener(this);
        switchToTimeButton.setOnClickListener(this);
    }

    /**
     * Shows the date picker or the time picker; the button of the shown one is disabled.
     */
    @Override
    public void onClick(View view) {
        // Any view other than the time button shows the date picker. For example, a click on
        // SwitchToTime shows child 1, disables that button and enables the date button.
        boolean showTime = view.getId() == R.id.SwitchToTime;
        viewSwitcher.setDisplayedChild(showTime ? 1 : 0);
        switchToDateButton.setEnabled(showTime);
        switchToTimeButton.setEnabled(!showTime);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day are set; the hour, the minute and the zeroed seconds stay as
        // they were.
        calendar.set(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
    }

    /**
     * The picked date and time in milliseconds since the epoch.
     */
    public long getDateTimeMillis() {
        // Reads the shared calendar, so the value reflects the last picker change or update call.
        return calendar.getTimeInMillis();
    }

    /**
     * Month is 0-based, as in Calendar.
     */
    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        datePicker.updateDate(year, monthOfYear, dayOfMonth);
        // The calendar is set here as well, so it is right whether or not the picker calls back;
        // setting the same values twice changes nothing.
        calendar.set(year, monthOfYear, dayOfMonth);
    }

    public void updateTime(int hourOfDay, int minute) {
        // Hours are on the 24-hour clock (HOUR_OF_DAY) whatever setIs24HourView displays; the
        // calendar is set after the picker, as in updateDate.
        timePicker.setHour(hourOfDay);
        timePicker.setMinute(minute);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
    }

    public void setIs24HourView(boolean is24HourView) {
        // Changes only how the time picker displays hours; the calendar keeps the 24-hour value.
        timePicker.setIs24HourView(is24HourView);
    }

    /**
     * Puts both pickers back on the present moment.
     */
    public void reset() {
        // Reading one snapshot keeps the date and time from the same instant. Its seconds are not
        // carried over, because updateDate and updateTime set only their own fields.
        Calendar now = Calendar.getInstance();
        updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }
}
