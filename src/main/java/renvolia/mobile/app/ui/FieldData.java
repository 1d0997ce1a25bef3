package renvolia.mobile.app.ui;

import android.view.View;

/**
 * One field of a composite row: its type, label and control, and the stored value, which is used
 * when the value is not read back from the control (useUIField false).
 */
public class FieldData {
	public int type;
	public View labelField;
	public View field;
	public String data;
	public boolean useUIField;
	public boolean editable;

	public FieldData(int type, View labelField, View field, String data, boolean useUIField, boolean editable) {
		this.type = type;
		this.labelField = labelField;
		this.field = field;
		this.data = data;
		this.useUIField = useUIField;
		this.editable = editable;
	}
}
