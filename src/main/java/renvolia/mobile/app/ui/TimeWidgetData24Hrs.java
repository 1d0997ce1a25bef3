package renvolia.mobile.app.ui;

import android.app.Activity;
import android.widget.Button;

/** Time picker of a time or date-time button, on a 24 hour clock. */
public class TimeWidgetData24Hrs extends TimeWidgetData12Hrs {
	public TimeWidgetData24Hrs(Activity activity, Button button, ADDComposite composite) {
		super(activity, button, composite, true);
	}
}
