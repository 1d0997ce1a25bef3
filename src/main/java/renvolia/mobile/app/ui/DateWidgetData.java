package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

import renvolia.mobile.framework.Constants;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Date picker of a date (14) or date-time (7) button. The button's tag holds the ticks ("0" for
 * none); the picked date keeps the time of day, and a date-time field goes on to the time picker.
 */
public class DateWidgetData implements DatePickerDialog.OnDateSetListener {
	Activity _activity;
	Button _button;
	ADDComposite _composite;

	public DateWidgetData(Activity activity, Button button, ADDComposite composite) {
		_activity = activity;
		_button = button;
		_composite = composite;
		Calendar cal = getCalendar(button);
		new DatePickerDialog(activity, this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar cal = getCalendar(_button);
		cal.set(year, month, day);
		setTicks(_composite, _button, cal.getTimeInMillis());
		if (getType(_composite, _button) == Constants.PropertyType.PT_DATETIME) {
			_composite.initTimeWidgetData(_activity, _button, _composite);
		}
	}

	/** The button's ticks, or now when it holds none. */
	static Calendar getCalendar(Button button) {
		Calendar cal = Calendar.getInstance();
		long ticks = Long.parseLong((String) button.getTag());
		if (ticks != 0) {
			cal.setTimeInMillis(ticks);
		}
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/** Shows the ticks on the button the way a loaded value is shown, and marks the composite dirty. */
	static void setTicks(ADDComposite composite, Button button, long ticks) {
		composite.setValueToControl(getType(composite, button), button, Long.toString(ticks), null);
		composite.setDirty(true);
	}

	/** The field type the composite keeps for this button. */
	static int getType(ADDComposite composite, Button button) {
		for (int i = 0; i < composite._fieldData.size(); i++) {
			Enumeration fields = ((Hashtable) composite._fieldData.elementAt(i)).elements();
			while (fields.hasMoreElements()) {
				FieldData fd = (FieldData) fields.nextElement();
				if (fd.field == button) {
					return fd.type;
				}
			}
		}
		return 0;
	}
}
