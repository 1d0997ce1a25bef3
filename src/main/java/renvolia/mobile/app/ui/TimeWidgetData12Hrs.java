/*
 * Opens a time picker for a button whose tag holds ticks, starting at that time or now. On confirm
 * it writes back the same date with the chosen hour and minute through DateWidgetData.setTicks.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.widget.Button;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Time picker (12 hour clock) of a time or date-time button; the picked time keeps the date in the
 * button's ticks.
 */
public class TimeWidgetData12Hrs implements TimePickerDialog.OnTimeSetListener {
	Button _button;
	ADDComposite _composite;

	public TimeWidgetData12Hrs(Activity activity, Button button, ADDComposite composite) {
		this(activity, button, composite, false);
	}

	/**
	 * is24Hour only switches the dialog's clock; TimeWidgetData24Hrs passes true.
	 */
	TimeWidgetData12Hrs(Activity activity, Button button, ADDComposite composite, boolean is24Hour) {
		_button = button;
		_composite = composite;
		Calendar cal = DateWidgetData.getCalendar(button);
		new TimePickerDialog(activity, this, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
				is24Hour).show();
	}

	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// getCalendar zeroes seconds and milliseconds, e.g. a tag at 09:15:42 with 14:05 picked
		// gives 14:05:00 on the same day.
		Calendar cal = DateWidgetData.getCalendar(_button);
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, minute);
		DateWidgetData.setTicks(_composite, _button, cal.getTimeInMillis());
	}
}
