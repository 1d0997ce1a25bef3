/*
 * Builds and drives the Android views for one framework composite. The constructor creates an
 * ADDPanel. setComposite must then supply the Composite, which Render, ReDrawComposites,
 * createActionPanel and GetButtonSpecifications all read. createControlInternal turns a property
 * type into an editable or read-only view. Each row's views are kept in _fieldData, through which
 * getValue and setValue move strings between those views and tick or option values. Every editable
 * control shares the listeners that set the dirty flag. Dates travel as millisecond tick strings
 * kept in button tags and are formatted with the global date and time formats. The action panel
 * holds buttons, optionally framed with an image, whose ids are the action ids sent back to the
 * composite.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.LayoutCell;
import renvolia.mobile.framework.ui.Menu;

import com.google.ase.widget.NumberPicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ADDComposite implements IDevComposite {
	protected LinearLayout _propContainer;
	protected IDevContainer _container;
	protected ADDPanel _panel;
	ADDPanel _actionPanel;
	/**
	 * One Hashtable per row, keyed by property id and holding FieldData; addField, getValue,
	 * setValue and FieldToRemove all index it by row, so the row must already exist.
	 */
	Vector _fieldData;
	Composite _composite;
	/**
	 * Single listener instances shared by every control this composite creates, so all of them
	 * report into the same dirty flag and action path.
	 */
	ButtonClickHandler _bch = new ButtonClickHandler();
	TxtChngedHandler txtChngLstnr = new TxtChngedHandler();
	ddlSelectionListener ddlSlctnListnr = new ddlSelectionListener();
	checkboxSelectListener chkboxSlectlstnr = new checkboxSelectListener();
	int _type;
	/**
	 * Cleared at construction and set to true by the text, spinner and checkbox listeners once the
	 * user edits a control.
	 */
	protected boolean dirty;
	Activity _activity;

	/**
	 * The container must be an ADDContainer, because its screen supplies the activity that every
	 * view below is built with; _activity is set before createPanel runs.
	 */
	public ADDComposite(IDevContainer container, int type) {
		_container = container;
		_type = type;
		_activity = ((ADDContainer)container).screen.getScreenActivity();
		createPanel(container);
		dirty = false;

	}

	/**
	 * Resolves images for Html.fromHtml when PT_HTML text is shown in a TextView. The cache key is
	 * the last path segment, read from the app's private files. For example "img/a.png" looks for
	 * "a.png"; if that is missing it downloads STR_URL + "/img/a.png" under that name and reads it
	 * again. Bounds are set to the intrinsic size so the image span keeps its natural size; null
	 * is returned when the image still cannot be read.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		// Get the source of the image from its URL
		@Override
		public Drawable getDrawable(String source) {
			String fileName = source.substring(source.lastIndexOf('/') + 1);
			Drawable d = getDrawableFromLocalPath(fileName);
			if (d == null) {
				String url = "";
				if (source.startsWith("http")) {
					url = source;
				} else {
					url = ConstantString.STR_URL + "/" + source;
				}
				StoreMgr.getDevStore().storeImage(url, fileName);
				d = getDrawableFromLocalPath(fileName);
			}
			if (d != null) {
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			}
			return d;
		}

		// Opens the named file from the activity's private file area; a missing file or read error
		// is swallowed and yields null.
		Drawable getDrawableFromLocalPath(String source) {
			Drawable d = null;
			FileInputStream is;
			try {
				is = _activity.openFileInput(source);
				d = Drawable.createFromStream(is, "src");
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {

			}
			return d;
		}
	};

	public Drawable getDrawable(String source) {
		String localPath = source;
		localPath = Utilities.replace(localPath, "/","_");
		try {
			localPath = ADDConstants.Path.getPathForOthers() + Utilities.replace(localPath, ":","_");
			
		} catch (RenvoliaException e) {
			RenvoliaException.InnerException(e);
		}
		Drawable d = getDrawableFromLocalPath(localPath);
		if (d == null) {
			String url = "";
			if (source.startsWith("http")) {
				url = source;
			} else {
				url = source;
			}
			String path = StoreMgr.getDevStore().storeImage(url, localPath);
			ADDApp.getTheApp().getImagePath().put(source, path);
			d = getDrawableFromLocalPath(localPath);
		}
		if (d != null) {
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		}
		
		return d;
	}

	/**
	 * Uses an absolute path, unlike the getter's private-file lookup; returns null when the file
	 * does not exist, and read errors are reported through InnerException and also give null.
	 */
	Drawable getDrawableFromLocalPath(String source) {
		Drawable d = null;
		File file;
		FileInputStream is;
		try {
			file = new File(source);
			if (file.exists() == false) {
				d = null;
			} else {
				is = new FileInputStream(file);
				d = Drawable.createFromStream(is, "src");
				if (is != null) {
					is.close();
				}
			}
		} catch (IOException e) {
			RenvoliaException.InnerException(e);
		}
		return d;
	}

	/**
	 * The stream is returned open and not closed here; a non-InputStream content object would fail
	 * the cast with ClassCastException.
	 */
	public InputStream imageFetch(String source)
			throws MalformedURLException, IOException {
		URL url = new URL(source);
		return (InputStream) url.getContent();
	}
	
	/**
	 * Chooses the time picker from the system 12/24 hour setting: 12 opens the 12-hour widget, 24
	 * the 24-hour one, and any other stored value opens nothing. When the setting is absent, 12 is
	 * written to system settings before the 12-hour widget opens, and the trace then logs 0.
	 */
	void initTimeWidgetData(Activity context, Button TimeBtn, ADDComposite addComposite) {
		int time_format = 0;
		try {
			time_format = android.provider.Settings.System.getInt(
					context.getContentResolver(),
					android.provider.Settings.System.TIME_12_24);
			
			if (time_format == 12) {
				new TimeWidgetData12Hrs(context, TimeBtn, addComposite);

			} else if (time_format == 24) {
				new TimeWidgetData24Hrs(context, TimeBtn, addComposite);
			} 
		} catch (Settings.SettingNotFoundException e) {
			// No time format setting yet: store and use the 12 hour format
			e.printStackTrace();

			android.provider.Settings.System.putInt(
					context.getContentResolver(),
					android.provider.Settings.System.TIME_12_24, 12);

			new TimeWidgetData12Hrs(context, TimeBtn, addComposite);
		}

		Trace.WriteInfo("TimeWidgetData", "Time format: " + time_format);

	}

	public static void PrepareDialog(int id, Dialog dialog) {

	}

	@Override
	public void addHeader(String data, String img) {
		_composite.getCDValue("ShowHeader", true);
	}

	/**
	 * Sums fixed heights over the layout's cells: GOTO_HEIGHT for each goto view and MENU_HEIGHT
	 * for each horizontal menu, while vertical menus and other composites add nothing. For
	 * example, one goto view plus one horizontal and one vertical menu gives GOTO_HEIGHT +
	 * MENU_HEIGHT.
	 */
	int getMenuSearchOffset() {
		Layout lyt = _composite.GetLayout();
		Vector v = lyt.getLayoutCells();
		int offset = 0;
		for (int i = 0; i < v.size(); i++) {
			LayoutCell lc = (LayoutCell) v.elementAt(i);
			Composite comp = lc.getComposite();

			if (comp.getCompositeType() == Constants.CompositeType.GOTOVIEW)
				offset += ADDConstants.PANEL.GOTO_HEIGHT;
			else if (comp.getCompositeType() == Constants.CompositeType.MENU) {
				Menu menu = (Menu) comp;
				if (menu.getMenuStyle() == Constants.MenuStyle.HORIZONTAL)
					offset += ADDConstants.PANEL.MENU_HEIGHT;
			}

		}
		return offset;
	}

	/**
	 * Recomputes the ScrollView height after a display change, using the same formula as Render.
	 * Example: an 800 px display with 128 dp equal to 192 px leaves 608, and Height "0.5" gives
	 * 304. It assumes Render already wrapped the panel with the same Height value.
	 */
	public void ReDrawComposites() {
		ADDContainer container = (ADDContainer) _composite.get_container();
		String compHtStr = _composite.getDAOADTComposite().Composite.Height;
		float compHt = 0;
		// As in Render, only heights written with a "." are used.
		if ((compHtStr != null) && (compHtStr.indexOf(".") >= 0)) {
			compHt = new Float(compHtStr);
		}
		// The panel's parent is the ScrollView that Render creates, and ScrollView is a
		// FrameLayout. Like Render, only a height above 0 has one.
		if (compHt > 0 && UseScrollView(_type)) {
			Display display = _activity.getWindowManager().getDefaultDisplay();
			int ht = display.getHeight()
					- ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(128);
			ht = (int) (ht * compHt);
			FrameLayout l = (FrameLayout) _panel.getRootFieldManager().getParent();
			l.getLayoutParams().height = ht;
		}
	}

	/**
	 * The usable height is the display height minus 128 dp in pixels, scaled by the composite's
	 * fractional Height. A Height such as "1", or a missing one, yields 0, and the panel is then
	 * added to the container directly without a ScrollView. Otherwise the panel's root goes into a
	 * bordered ScrollView of that fixed height with 1 px side margins, and the ScrollView is added
	 * to the container's main panel.
	 */
	public void Render() {
		ADDContainer addContainer = (ADDContainer) _composite.get_container();
		Display display = _activity.getWindowManager().getDefaultDisplay();		
		int ht = display.getHeight()
				- ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(128);
		String compHtStr = _composite.getDAOADTComposite().Composite.Height;
		float compHt = 0;
		if ((compHtStr != null) && (compHtStr.indexOf(".") >=0 )) {
			compHt = new Float(compHtStr);			
		}
		
		if (compHt > 0 && UseScrollView(_type)) {
			ht = (int) (ht * compHt);
			// Make new ScrollView
			ScrollView sv = new ScrollView(_activity);
			LinearLayout.LayoutParams svParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ht,0.0f);
			svParams.setMargins(1, 0, 1, 0);
			svParams.gravity =Gravity.CENTER;
			
			Drawable borderDrwable = _activity.getResources().getDrawable(ADDUtil.getResource("scrollviewborder_1"));
			sv.setBackgroundDrawable(borderDrwable);
			sv.setLayoutParams(svParams);
			
			sv.addView(_panel.getRootFieldManager());
			addContainer.getmainpanel().add(sv);
		} else {
			addContainer.addPanel(_panel);
		}

	}
	
	/**
	 * List and table composites are never wrapped in a ScrollView; every other type may be.
	 */
	private boolean UseScrollView(int type) {
		return !((type == Constants.CompositeType.LISTVIEW) || (type == Constants.CompositeType.TABLEVIEW));
	}

	public void createActionPanelAt(IDevContainer UIContainer, int location) {
	}
	
	public void addActionToPanel(String name, int actionId, int position, int location) {
		
	}

	/**
	 * Called from the constructor, so an override runs before the subclass's own field
	 * initializers have run.
	 */
	public void createPanel(IDevContainer UIContainer) {
		_panel = new ADDPanel((ADDContainer) UIContainer);
	}

	/**
	 * Nests the action panel inside the main panel's field manager; it must run before addAction,
	 * hideAction or unHideActions, which use _actionPanel without a null check. ActionAlign is
	 * compared ignoring case: LEFT or RIGHT set that gravity, and any other value centers the
	 * buttons.
	 */
	public void createActionPanel(IDevContainer UIContainer) {
		_actionPanel = new ADDPanel(ADDConstants.COLOR.ACTIONBODYCOLOR, 0,
				0, Constants.PANELTYPE.ACTION, (ADDContainer)UIContainer);
		_panel.getFieldManager().addView(_actionPanel.getRootFieldManager());
		String alignment = _composite.getCDValue("ActionAlign",
				Constants.Alignment.CENTER);
		int style = Gravity.CENTER;
		if (alignment.equalsIgnoreCase(Constants.Alignment.LEFT)) {
			style = Gravity.LEFT;
		} else if (alignment.equalsIgnoreCase(Constants.Alignment.RIGHT)) {
			style = Gravity.RIGHT;
		}
		((LinearLayout) _actionPanel.getFieldManager()).setGravity(style);
	}

	public void setComposite(Composite composite) {
		_composite = composite;
	}

	public Composite getComposite() {
		return _composite;
	}

	/**
	 * A second FieldData for the same id in a row replaces the first.
	 */
	void addField(int row, String id, FieldData fieldData) {
		Hashtable fields = (Hashtable) _fieldData.elementAt(row);
		fields.put(id, fieldData);
	}

	/**
	 * Only editable non-HTML properties get an input control; all others go to
	 * createReadOnlyField. Numeric types with a range become a NumberPicker and checkboxes return
	 * early with wrap-content size. Every other input fills the width with weight 1. A type not
	 * listed leaves field null, and null is returned. XY only reaches the read-only path, where
	 * image fields use it.
	 */
	View createControlInternal(String id, int type, boolean mandatory,
			boolean editable, int maxSize,
			EnumOption[] options, IntRange intRange, int[]XY) {
		View field = null;
		if ((editable) && (type != Constants.PropertyType.PT_HTML)) {
			switch (type) {
			case Constants.PropertyType.PT_INTEGER:
			case Constants.PropertyType.PT_DECIMAL:
			case Constants.PropertyType.PT_FLOAT:
				if (intRange != null) {
					field = createChoiceControl(type, null, intRange);
					LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 0.0f);
					field.setLayoutParams(lp);
					return field;
				}
				field = createNumericControl(type);
				break;
			case Constants.PropertyType.PT_DROPDOWN:
				field = createChoiceControl(type, options, null);
				break;
			case Constants.PropertyType.PT_DATETIME:
			case Constants.PropertyType.PT_TIME:
			case Constants.PropertyType.PT_DATE:
				field = createDateControl(type, maxSize);
				break;
			case Constants.PropertyType.PT_STRING:
			case Constants.PropertyType.PT_TEXT:
			case Constants.PropertyType.PT_EMAIL:
			case Constants.PropertyType.PT_URL:
			case Constants.PropertyType.PT_FSATTACHMENT:
			case Constants.PropertyType.PT_PASSWORD:
			case Constants.PropertyType.PT_PHONE:
				field = createTextControl(type, maxSize);
				break;
			case Constants.PropertyType.PT_CHECKBOX:
				field = createCheckBoxControl(type, false);
				field.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						0.0f));
				return field;
			case Constants.PropertyType.PT_HTML:

				field = createHTMLControl(null, type);
				break;

			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
			if (field != null) {
				field.setLayoutParams(lp);
			}
		} else {
			field = createReadOnlyField(id, type, XY, options);
		}
		return field;
	}

	/**
	 * A sign is always accepted; a decimal point only for PT_DECIMAL and PT_FLOAT, so PT_INTEGER
	 * takes digits and a sign.
	 */
	private View createNumericControl(int type) {

		boolean sign = true;
		boolean decimal = false;

		switch (type) {
		case Constants.PropertyType.PT_DECIMAL:
		case Constants.PropertyType.PT_FLOAT:
			decimal = true;
			break;

		}
		EditText field = new EditText(_activity);

		DigitsKeyListener dkl = new DigitsKeyListener(sign, decimal);
		field.setKeyListener(dkl);
		field.addTextChangedListener(txtChngLstnr);
		return field;
	}

	/**
	 * The spinner shows each EnumOption through its toString, and its DataTag makes the listener
	 * skip the first selection event. The dirty flag is restored afterwards only if it was clear
	 * beforehand, so building a spinner never marks a clean composite dirty.
	 */
	private View createChoiceControl(int type, EnumOption[] options,
			IntRange intRange) {
		View field;
		if (intRange != null) {
			field = new NumberPicker(_activity);
			((NumberPicker) field).setRange(intRange.Min, intRange.Max);
		} else {
			boolean was_dirty = isDirty();
			field = new Spinner(_activity);
			ArrayAdapter<EnumOption> adapter = new ArrayAdapter<EnumOption>(
					_activity, android.R.layout.simple_spinner_item, options);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			((Spinner) field).setAdapter(adapter);
			((Spinner) field).setOnItemSelectedListener(ddlSlctnListnr);
			((Spinner) field).setTag(new DataTag());

			DataTag tag = (DataTag) ((Spinner) field).getTag();
			if (!was_dirty) {
				setDirty(false);
			}
		}
		return field;
	}
	/**
	 * Returns a bare WebView, and setValueToControl configures it when a value arrives; subclasses
	 * can override this to build HTML fields differently.
	 */
	protected View createHTMLControl(String id, int type) {
		WebView field = new WebView(_activity);
		
		return field;
		
	}

	/**
	 * LengthFilter caps input at maxSize characters, so 0 would accept no text. Password fields
	 * use their own handler that copies the text into the tag, which getValueFromControl reads. It
	 * re-applies the password mask on each change. Because it subclasses TxtChngedHandler,
	 * afterTextChanged still marks the composite dirty. Other types share txtChngLstnr; PT_STRING
	 * is single-line and PT_TEXT multi-line with a minimum height.
	 */
	private View createTextControl(final int type, int maxSize) {
		final EditText field = new EditText(_activity);
		final InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(maxSize);
		field.setFilters(filters);
		if (Constants.PropertyType.PT_PASSWORD == type) {
			field.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			field.addTextChangedListener(new TxtChngedHandler() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					String value = field.getText().toString();
					field.setTag(value);
					field
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
			});
		} else {
			if (Constants.PropertyType.PT_STRING == type) {
				field.setSingleLine(true);
				field.setMaxLines(ADDConstants.FieldSettings.PT_STRING_HT_LINES);
			}
			if (Constants.PropertyType.PT_TEXT == type) {
				field.setSingleLine(false);
				field.setMinLines(ADDConstants.FieldSettings.PT_TEXT_MIN_LINES);

			}
			field.addTextChangedListener(txtChngLstnr);
		}

		return field;
	}

	public boolean validateEmail(String email) {
		Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * The button's tag starts as "0", which getValueFromControl reads as no date chosen. Date and
	 * date-time buttons open DateWidgetData, and time buttons go through initTimeWidgetData; each
	 * widget receives this button and composite.
	 */
	private View createDateControl(final int type, int maxsize) {

		final Button dateBttn = new Button(_activity);
		final ADDComposite composite = this;
		View.OnClickListener DateListener = new View.OnClickListener() {

			public void onClick(View v) {
				new DateWidgetData(_activity, dateBttn, composite);
			}
		};
		View.OnClickListener TimeListener = new View.OnClickListener() {

			public void onClick(View v) {
				initTimeWidgetData(_activity, dateBttn, composite);
			}
		};
		if (Constants.PropertyType.PT_DATETIME == type) {
			dateBttn.setText("Change Date Time");
			dateBttn.setTag(new Integer(0).toString());
			dateBttn.setOnClickListener(DateListener);
		} else if (Constants.PropertyType.PT_DATE == type) {
			dateBttn.setText("Change Date");
			dateBttn.setTag(new Integer(0).toString());
			dateBttn.setOnClickListener(DateListener);
		} else {
			dateBttn.setText("Change Time");
			dateBttn.setTag(new Integer(0).toString());
			dateBttn.setOnClickListener(TimeListener);
		}

		return dateBttn;
	}

	/**
	 * Only afterTextChanged acts, so any text change marks the composite dirty, including setText
	 * calls made from setValueToControl.
	 */
	class TxtChngedHandler implements TextWatcher {
		TxtChngedHandler() {
		}

		@Override
		public void afterTextChanged(Editable s) {
			setDirty(true);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	/**
	 * A Spinner reports a selection when first laid out. That first event only clears the DataTag
	 * flag, and later selections mark the composite dirty. The parent's tag must be a DataTag, as
	 * createChoiceControl sets it.
	 */
	class ddlSelectionListener implements AdapterView.OnItemSelectedListener {
		ddlSelectionListener() {
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			DataTag tag = (DataTag) ((Spinner) parent).getTag();
			boolean isControlInst = tag.get_isInstantiated();
			if (isControlInst)
				tag.set_isInstantiated(false);
			else {
				setDirty(true);
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	class DataTag {
		/**
		 * True until the first selection event of the spinner, which is
		 * ignored so that it does not mark the composite dirty.
		 */
		private boolean _isInstantiated = true;

		boolean get_isInstantiated() {
			return _isInstantiated;
		}

		void set_isInstantiated(boolean isInstantiated) {
			this._isInstantiated = isInstantiated;
		}

	}

	/**
	 * Fires on any change of checked state, including a setChecked from setValueToControl that
	 * changes the state.
	 */
	class checkboxSelectListener implements CompoundButton.OnCheckedChangeListener {
		checkboxSelectListener() {
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			setDirty(true);
		}
	}

	/**
	 * The view id is the action id, because addAction gives each button the id of its action.
	 */
	class ButtonClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			_composite.notifyAction(Integer.toString(v.getId()));

		}

	}

	/**
	 * Defaults to a TextView. An email field becomes clickable and opens a send chooser addressed
	 * to its shown text, then falls through to default. default keeps the options in the tag,
	 * where setValueToControl finds dropdown labels. Attachment URLs become images, checkboxes a
	 * disabled CheckBox, and HTML a WebView from createHTMLControl.
	 */
	protected View createReadOnlyField(String id, int type, int[] XY,
			EnumOption[] options) {
		View field = new TextView(_activity);
		switch (type) {
		case Constants.PropertyType.PT_EMAIL:
			((TextView) field).setClickable(true);
			((TextView) field).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					String toEmail=((TextView )v).getText().toString();
					
					emailIntent.setType("plain/text");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { toEmail });
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,"");
					_activity.startActivity(Intent.createChooser(emailIntent,"Send mail..."));
					 

				}
			});
			// falls through
		default:
			if (options != null) {
				field.setTag(options);
			}
			break;
		case Constants.PropertyType.PT_INLINEATTACHMENTURL:
		case Constants.PropertyType.PT_ICONATTACHMENTURL:
			field = createImageControl(type, XY);
			break;
		case Constants.PropertyType.PT_CHECKBOX:
			field = createCheckBoxControl(type, true);
			break;
		case Constants.PropertyType.PT_HTML:
			field = createHTMLControl(id, type);
			break;

		}
		return field;
	}

	/**
	 * A read-only box is disabled but keeps the shared listener.
	 */
	private View createCheckBoxControl(int type, boolean readonly) {
		CheckBox field = new CheckBox(_activity);
		if (readonly) {
			field.setEnabled(false);
		}
		field.setOnCheckedChangeListener(chkboxSlectlstnr);
		return field;
	}

	/**
	 * Shows a placeholder bitmap scaled to Constants.Image dimX by dimY, converted from dp to
	 * pixels. Example: a 200x100 bitmap with a 100x100 px target scales by 0.5 and 1.0 to 100x100.
	 * XY goes into the tag for setValue(int, String, byte[]). Any failure is printed and the
	 * ImageView is still returned, with its tag set but perhaps no bitmap.
	 */
	private View createImageControl(int type, int[] XY) {
		ImageView imgView = new ImageView(_activity);
		imgView.setTag(XY);
		try {
			Bitmap bmp;
			bmp = (Bitmap)Application.getTheApp().GetDeviceFactory().GetUtil().getBitmapResource("user1.jpg");
			// The whole bitmap, in its own pixels, is the region that is scaled.
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			int newWidth = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(Constants.Image.dimX);
			int newHeight = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(Constants.Image.dimY);
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);

			imgView.setImageBitmap(bmp);
			imgView.setScaleType(ImageView.ScaleType.CENTER);
			imgView.setMaxHeight(newHeight);
			imgView.setAdjustViewBounds(true);
			
			LinearLayout.LayoutParams lpimg = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.0f);
			imgView.setLayoutParams(lpimg);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return imgView;
	}

	/**
	 * Returns null when the row has no entry for prop. Fields backed by a live control are read
	 * from it; otherwise the cached string is returned, except that date, time and date-time data
	 * is passed as ticks through ConvertToUTC and returned formatted.
	 */
	public String getValue(int row, String prop) {
		Hashtable fields = (Hashtable) _fieldData.elementAt(row);
		FieldData fieldData = (FieldData) fields.get(prop);
		String s;
		if (fieldData == null) {
			s = null;
		} else {
			if (fieldData.useUIField && fieldData.field != null) {
				s = getValueFromControl(fieldData.type, fieldData.field);
			} else {
				if (fieldData.type == Constants.PropertyType.PT_DATETIME
						|| fieldData.type == Constants.PropertyType.PT_DATE
						|| fieldData.type == Constants.PropertyType.PT_TIME) {
					String value = fieldData.data;
					s = ConvertToUTC(value, fieldData.type, true);
				} else {
					s = fieldData.data;
				}
			}
		}
		return s;

	}

	/**
	 * The row must hold a FieldData for prop. Icon attachments and checkboxes are always shown.
	 * Other types are shown only when data is non-empty or the field is editable; for example a
	 * read-only string set to "" hides both the field and its label. The string is cached only for
	 * fields not read from their control.
	 */
	public void setValue(int row, String prop, String data) {
		Hashtable fields = (Hashtable) _fieldData.elementAt(row);
		FieldData fieldData = (FieldData) fields.get(prop);
		if (fieldData.field != null) {
			if (fieldData.type == Constants.PropertyType.PT_ICONATTACHMENTURL
					|| fieldData.type == Constants.PropertyType.PT_CHECKBOX
					|| ((data != null && !data.equals("")) || fieldData.editable)) {
				setValueToControl(fieldData.type, fieldData.field, data, prop);
				fieldData.field.setVisibility(View.VISIBLE);
				if (fieldData.labelField != null) {
					fieldData.labelField.setVisibility(View.VISIBLE);
				}
			} else {
				fieldData.field.setVisibility(View.GONE);
				if (fieldData.labelField != null) {
					fieldData.labelField.setVisibility(View.GONE);
				}
			}
		}
		if (!fieldData.useUIField) {
			fieldData.data = data;
		}
	}

	/**
	 * Decodes the bytes, fits the bitmap to the XY size stored in the view's tag, and caps the
	 * view's maximum size to the result. Any exception, such as undecodable bytes or a field
	 * without that tag, is printed and the view is left as it was.
	 */
	public void setValue(int row, String prop, byte[] bytecodes) {
		try {
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytecodes, 0,
					bytecodes.length);
			Hashtable fields = (Hashtable) _fieldData.elementAt(row);
			FieldData fieldData = (FieldData) fields.get(prop);
			int[] XY = (int[]) fieldData.field.getTag();
			int fieldwidth = ((ImageView) fieldData.field).getWidth();
			bitmap = ADDUtil.ScaleWithRatio(bitmap, XY[0], XY[1]);
			((ImageView) fieldData.field).setMaxWidth(bitmap.getWidth());
			((ImageView) fieldData.field).setMaxHeight(bitmap.getHeight());
			((ImageView) fieldData.field).setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the view for fldUId in that row; the entry must exist.
	 */
	protected View FieldToRemove(int row, String fldUId, String value) {
		Hashtable fields = (Hashtable) _fieldData.elementAt(row);
		FieldData fieldData = (FieldData) fields.get(fldUId);

		return fieldData.field;
	}

	/**
	 * Dropdowns return the selected option's integer value as text and checkboxes "1" or "0". Date
	 * types return null when the tag holds "0". With useCtxTZ "true" they return the ticks
	 * formatted as they are, otherwise shifted through ConvertToUTC. Types without a case, such as
	 * HTML and images, return null.
	 */
	private String getValueFromControl(int type, View field) {
		String s;
		switch (type) {
		case Constants.PropertyType.PT_INTEGER:
		case Constants.PropertyType.PT_DECIMAL:
		case Constants.PropertyType.PT_FLOAT:
			s = ((EditText) field).getText().toString();
			break;
		case Constants.PropertyType.PT_STRING:
		case Constants.PropertyType.PT_TEXT:
		case Constants.PropertyType.PT_EMAIL:
		case Constants.PropertyType.PT_URL:
		case Constants.PropertyType.PT_FSATTACHMENT:
		case Constants.PropertyType.PT_PHONE:
			s = ((EditText) field).getText().toString();
			break;
		case Constants.PropertyType.PT_DROPDOWN: {
			Spinner ddl = (Spinner) field;
			EnumOption option = (EnumOption) ddl.getSelectedItem();
			s = Integer.toString(option.getValue());
			break;
		}
		case Constants.PropertyType.PT_DATETIME:
		case Constants.PropertyType.PT_TIME:
		case Constants.PropertyType.PT_DATE: {
			// The button tag holds the date ticks, "0" when no date was chosen
			String ticks = (String) ((Button) field).getTag();
			if (Long.parseLong(ticks) == 0) {
				s = null;
			} else if (_composite.getCDValue("useCtxTZ").equals("true")) {
				s = DateTimeToString(ticks, type, false);
			} else {
				s = ConvertToUTC(ticks, type, true);
			}
			break;
		}
		case Constants.PropertyType.PT_CHECKBOX:
			// The Button tag is set by createDateControl and setValueToControl; the date widgets
			// receive the same button.
			s = ((CheckBox) field).isChecked() ? "1" : "0";
			break;
		case Constants.PropertyType.PT_PASSWORD:
			// The password text is kept in the tag
			s = (String) ((EditText) field).getTag();
			break;
		default:
			s = null;
			break;
		}
		return s;
	}

	/**
	 * Date types with a null or empty value are ignored and the button keeps its old tag.
	 * Otherwise the ticks are formatted for display, through ConvertToUTC when useCtxTZ is "true"
	 * and DateTimeToString otherwise. The raw ticks stay in the tag so getValueFromControl can
	 * read them back. The view's class then picks the branch below, and images get nothing.
	 */
	protected void setValueToControl(int type, View field, String value,
			String PropId) {
		String oldValue = value;
		if (type == Constants.PropertyType.PT_DATETIME || type == Constants.PropertyType.PT_TIME || type == Constants.PropertyType.PT_DATE) {
			if (oldValue == null || oldValue.equals("")) {
				return;
			}
			if (_composite.getCDValue("useCtxTZ").equals("true")) {
				value = ConvertToUTC(oldValue, type, true);
			} else {
				value = DateTimeToString(value, type, true);
			}
		}
		if (field instanceof CheckBox) {
			// Only "1" or "true", matched with case, check the box; null or anything else clears
			// it.
			boolean checked = value != null
					&& (value.equals("1") || value.equals("true"));
			((CheckBox) field).setChecked(checked);
		} else if (field instanceof Button) {
			// A "0" or null display value leaves the button text as it was.
			if (value != null && !value.equalsIgnoreCase("0")) {
				((Button) field).setText(value);
			}
			if (oldValue == null) {
				oldValue = "0";
			}
			field.setTag(oldValue);
		} else if (field instanceof Spinner) {
			Spinner ddl = (Spinner) field;
			int selVal;
			// A null value selects option value 0; a non-numeric value makes parseInt throw. If no
			// option matches, the current selection is kept.
			if (value == null) {
				selVal = 0;
			} else {
				selVal = Integer.parseInt(value);
			}
			int size = ddl.getCount();
			for (int i = 0; i < size; i++) {
				EnumOption option = (EnumOption) ddl.getItemAtPosition(i);
				if (option.getValue() == selVal) {
					ddl.setSelection(i);
					return;
				}
			}
		} else if (!(field instanceof ImageView)) {
			if (field instanceof EditText) {
				// For an editable password only the mask is applied; the value is not written into
				// the field.
				if (type == Constants.PropertyType.PT_PASSWORD) {
					((EditText) field).setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					((EditText) field).setText(value);
				}
			} else if (field instanceof TextView) {
				TextView textView = (TextView) field;
				if (type == Constants.PropertyType.PT_DROPDOWN) {
					// Show the label of the selected option
					int selVal = 0;
					// FormView may already have put the option's name in place of its index.
					if (value != null && value.matches("-?\\d+")) {
						selVal = Integer.parseInt(value);
					}
					EnumOption[] options = (EnumOption[]) field.getTag();
					for (int i = 0; options != null && i < options.length; i++) {
						EnumOption option = options[i];
						if (option.getValue() == selVal) {
							value = option.toString();
							break;
						}
					}
					// After the label is set, a dropdown still drops through to the final else
					// below, which writes it again in color and italics with a trailing space.
					textView.setText(value);
				}
				if (type == Constants.PropertyType.PT_PASSWORD) {
					textView.setText("****");
				} else if (type == Constants.PropertyType.PT_EMAIL) {
					// Value is used as both link target and text. No movement method is set, so
					// taps are handled by the click listener from createReadOnlyField.
					String source = "<a href=" + value + ">" + value + "</a>";
					textView.setText(Html.fromHtml(source));
				} else if (Constants.PropertyType.PT_URL == type || Constants.PropertyType.PT_FSATTACHMENT == type) {
					// The value may hold "link<delimiter>text"
					String strhref = value;
					String stranchor = value;
					// Example: "docs/a.pdf" + delimiter + "Manual" gives href STR_URL +
					// "/docs/a.pdf" and anchor "Manual"; without the delimiter both are the whole
					// value.
					if (value != null) {
						if (value.contains(ConstantString.STR_URL_DELIMETER)) {
							String[] arr = value.split(ConstantString.STR_URL_DELIMETER);
							if (arr.length > 1) {
								strhref = arr[0];
								stranchor = arr[1];
							}
						}
						if (strhref != null && !strhref.startsWith("http")) {
							strhref = ConstantString.STR_URL + "/" + strhref;
						}
						try {
							// The substring results are discarded; these calls only throw when the
							// href has no "://", since indexOf then gives -1. That makes the
							// method return with the text unchanged.
							strhref.substring(0, strhref.indexOf("://"));
							if (strhref.indexOf('/', strhref.indexOf("://") + 3) != -1) {
								strhref.substring(strhref.indexOf("://") + 3,
										strhref.indexOf('/', strhref.indexOf("://") + 3));
							} else {
								strhref.substring(strhref.indexOf("://") + 3);
							}
							strhref = strhref.replace(" ", "%20");
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}
					try {
						new URL(strhref);
					} catch (MalformedURLException e) {
						e.printStackTrace();
						return;
					}
					String source = "<a href=" + strhref + ">" + stranchor + "</a>";
					textView.setText(Html.fromHtml(source));
					textView.setMovementMethod(LinkMovementMethod.getInstance());
				} else if (type == Constants.PropertyType.PT_HTML) {
					if (value != null) {
						String sourceFromatted = value;
						sourceFromatted = Utilities.replace(sourceFromatted, "<em>", "<i>");
						sourceFromatted = Utilities.replace(sourceFromatted, "</em>", "</i>");
						sourceFromatted = Utilities.replace(sourceFromatted, "<strong>", "<b>");
						sourceFromatted = Utilities.replace(sourceFromatted, "</strong>", "</b>");
						// "%" is turned into an entity before rendering; for a TextView, list tags
						// are then flattened into bullet lines ending in <br/>, and images resolve
						// through imageGetter.
						sourceFromatted = Utilities.replace(sourceFromatted, "%", "&#37");
						if (field instanceof WebView) {
							((WebView) field).loadData(sourceFromatted, "text/html", null);
						} else {
							sourceFromatted = Utilities.replace(sourceFromatted, "<ol>", "");
							sourceFromatted = Utilities.replace(sourceFromatted, "</ol>", "");
							sourceFromatted = Utilities.replace(sourceFromatted, "<li>", "&nbsp;&nbsp;&#8226; ");
							sourceFromatted = Utilities.replace(sourceFromatted, "</li>", "<br/>");
							textView.setText(Html.fromHtml(sourceFromatted, imageGetter, null));
							// Property id "-100" is shown in bold.
							if (PropId.equals("-100")) {
								textView.setTypeface(Typeface.DEFAULT_BOLD);
							}
						}
					}
				} else {
					// Plain values other than PT_TEXT get the text color, italics and a trailing
					// space, and phone values are linkified with every Linkify pattern.
					textView.setText(value);
					if (type != Constants.PropertyType.PT_TEXT) {
						textView.setTextColor(ADDConstants.COLOR.TextCOLOR);
						textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
						String s = value == null ? "" : value;
						textView.setText(s + " ");
						if (type == Constants.PropertyType.PT_PHONE) {
							Linkify.addLinks(textView, Linkify.ALL);
						}
					}
				}
			} else if (field instanceof WebView && value != null) {
				// Loads the HTML with an empty base URL and UTF-8, sends links through
				// myWebViewClient, enables zoom, and clears the cache after loading.
				WebView webView = (WebView) field;
				webView.setWebViewClient(new myWebViewClient());
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setSupportZoom(true);
				webView.loadDataWithBaseURL("", value, null, "utf-8", null);
				webView.clearCache(true);
			}
		}
	}

	@Override
	public abstract String getValue(String name);

	@Override
	public abstract void setValue(String name, String value);

	public static String ConvertToUTC(String Value, int type) {
		return ConvertToUTC(Value, type, false);
	}

	/**
	 * Value must be a decimal long; nothing here catches the parse error. The local offset at that
	 * instant is subtracted before formatting, so at +2 h the ticks drop by 7200000 ms. The result
	 * is still formatted in the default time zone.
	 */
	public static String ConvertToUTC(String Value, int type, boolean showNoon) {
		TimeZone tzLocal = TimeZone.getDefault();
		int offSetFromGMT = tzLocal.getOffset(Long.parseLong(Value));
		Long UTCTime_Long = Long.parseLong(Value) - offSetFromGMT;
		String UTCTime_Str = DateTimeToString(
				Long.toString(UTCTime_Long.longValue()), type, showNoon);

		return UTCTime_Str;
	}

	/**
	 * Adds the local offset at that instant instead of subtracting it, so +2 h raises the ticks by
	 * 7200000 ms before formatting.
	 */
	public String ConvertUTCToLocal(String Value, int type, boolean showNoon) {
		TimeZone tzLocal = TimeZone.getDefault();
		int offSetFromGMT = tzLocal.getOffset(Long.parseLong(Value));
		Long LocalTime_Long = Long.parseLong(Value) + offSetFromGMT;
		String LocalTime_Str = DateTimeToString(Long
				.toString(LocalTime_Long.longValue()), type, showNoon);

		return LocalTime_Str;
	}

	class myWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			if (url != null && url.startsWith("http://")) {
				view.getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			} else {
				return false;
			}
		}
		@Override
		public void onLoadResource (WebView view, String url) {
			try{
				// URLs containing "http" and an image extension substring are downloaded and
				// cached by getDrawable. The cached absolute path is passed to the base method
				// before the original URL, and errors go to InnerException.
				if(url.indexOf("http") >= 0 && (url.indexOf("jpg") > 0 || url.indexOf("jpeg") > 0 || url.indexOf("png") > 0 || url.indexOf("gif") > 0)) {
				Drawable img = getDrawable(url);
				String imagePath = ADDApp.getTheApp().get_ImagePath(url);
				String absolutePath = ADDConstants.Path.getPathForOthers() + imagePath;
				super.onLoadResource(view, absolutePath);
				}
				super.onLoadResource(view, url);
			}
			catch (Exception e) {
				RenvoliaException.InnerException(e);
			}
		}
	}

	/**
	 * Null or zero ticks give "0", and input that does not parse is returned as given. PT_DATE
	 * gives the date part, PT_TIME the time part and PT_DATETIME both joined by a space. With
	 * showNoon, a time part equal to "12:00 PM" in any case becomes "Noon". Other types return the
	 * ticks string unchanged.
	 */
	public static String GetDateTimeValue(String dateTicks, int type,
			boolean showNoon) {
		try {
			if (dateTicks == null) {
				dateTicks = "0";
			}
			if (Long.parseLong(dateTicks) == 0) {
				dateTicks = "0";
			} else {
				Date date = new Date(Long.parseLong(dateTicks));
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						Constants.GlobalConfig.GetMCDateFormat());
				SimpleDateFormat timeFormat = new SimpleDateFormat(
						Constants.GlobalConfig.GetMCTimeFormat());
				if (null != date) {
					String strDatePart = dateFormat.format(date);
					String strTimePart = timeFormat.format(date);
					if (showNoon && strTimePart.equalsIgnoreCase("12:00 PM")) {
						strTimePart = "Noon";
					}

					if (type == Constants.PropertyType.PT_DATE) {
						dateTicks = strDatePart;
					} else if (type == Constants.PropertyType.PT_TIME) {
						dateTicks = strTimePart;
					} else if (type == Constants.PropertyType.PT_DATETIME) {
						dateTicks = strDatePart + " " + strTimePart;
					} else {
						date.toString();
					}
				}
			}
		} catch (Exception e) {
		}

		return dateTicks;
	}

	/**
	 * Works like GetDateTimeValue but ignores showNoon and joins date and time with ", ". Its "0"
	 * result for empty ticks is what setValueToControl's button branch skips.
	 */
	public static String DateTimeToString(String dateTicks, int type,
			boolean showNoon) {
		try {
			if (dateTicks == null) {
				dateTicks = "0";
			}
			if (Long.parseLong(dateTicks) == 0) {
				dateTicks = "0";
			} else {
				Date date = new Date(Long.parseLong(dateTicks));
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						Constants.GlobalConfig.GetMCDateFormat());
				SimpleDateFormat timeFormat = new SimpleDateFormat(
						Constants.GlobalConfig.GetMCTimeFormat());
				if (null != date) {
					String strDatePart = dateFormat.format(date);
					String strTimePart = timeFormat.format(date);

					if (type == Constants.PropertyType.PT_DATE) {
						dateTicks = strDatePart;
					} else if (type == Constants.PropertyType.PT_TIME) {
						dateTicks = strTimePart;
					} else if (type == Constants.PropertyType.PT_DATETIME) {
						dateTicks = strDatePart + ", " + strTimePart;
					} else {
						date.toString();
					}
				}
			}
		} catch (Exception e) {
		}

		return dateTicks;
	}

	/**
	 * Does nothing when there is no action panel. Id -1 clears every action; otherwise the first
	 * view with that id is removed, or nothing when none is found.
	 */
	public void removeAction(int actionId) {
		if (_actionPanel != null) {
			if (actionId == -1) {
				_actionPanel.removeAll();
			} else {
				if (_actionPanel.getFieldManager().findViewById(actionId) != null) {
					_actionPanel.getFieldManager().removeView(
							_actionPanel.getFieldManager().findViewById(
									actionId));
				}
			}

		}

	}

	/**
	 * Needs an action panel holding a view with this id.
	 */
	public void hideAction(int actionId) {
		// An action added with an image is found as its frame, which holds the button.
		_actionPanel.getFieldManager().findViewById(actionId).setVisibility(View.GONE);


	}

	/**
	 * A positive id shows that one view, which must exist; zero or a negative id shows every child
	 * of the action panel.
	 */
	public void unHideActions(int actionId) {
		ViewGroup vg = _actionPanel.getFieldManager();
		if (actionId > 0) {
			View bf = vg.findViewById(actionId);
			bf.setVisibility(View.VISIBLE);
		} else {
			for (int i = vg.getChildCount() - 1; i >= 0; i--) {
				View bf = vg.getChildAt(i);
				bf.setVisibility(View.VISIBLE);
			}
		}
		

	}

	public void addAction(String name, int id, int index, String imageName) {

		// Width and font size depend on how many actions the composite has, from
		// GetButtonSpecifications.
		int[] Specifications = GetButtonSpecifications();
		int buttonWidth = Specifications[0];
		int fontSize = Specifications[1];
		ImageView iv = null;
		if (imageName != null && imageName.length() > 0) {
			iv = new ImageView(_activity);
			iv.setImageResource(ADDUtil.getResource(imageName));
			    
			iv.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
		}
		Button bf= new Button(_activity);
		bf.setText(name);
		bf.setTag(Integer.valueOf(id));
		bf.setOnClickListener(_bch);
		bf.setWidth(buttonWidth);
		bf.setTextSize(fontSize);
		// The button color is multiplied over the default background and the text is white.
		bf.getBackground().setColorFilter(ADDConstants.COLOR.BUTTONCOLOR, PorterDuff.Mode.MULTIPLY);
		bf.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.0f);

		int childCount = _actionPanel.getFieldManager().getChildCount();

		// Make sure that We don't add the child out of range.
		int addAtIndex = index;
		// An index past the end is clamped to the child count, so the action is appended.
		if (index > childCount) {
			addAtIndex = childCount;
		}
		// The click handler reads the action id from the button itself.
		bf.setId(id);
		if (iv == null) {
			bf.setLayoutParams(lp);
			_actionPanel.getFieldManager().addView(bf, addAtIndex);
		} else {
			// The frame holds the button with the image drawn above it. The button's text is
			// pushed right by twice the padding, leaving room for the icon at half the padding.
			FrameLayout l = new FrameLayout(_activity);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

			// With an image, the frame carries the id too, so findViewById in removeAction finds
			// the frame first.
			l.setId(id);
			l.setLayoutParams(flp);
			int padding = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(30); 
			l.setPadding(padding,0 , padding, 0);
			bf.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			bf.setPadding(padding*2,0,0,0);
			bf.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

			iv.setPadding(padding/2, 0, 0, 0);
			
			l.addView(bf);
			l.addView(iv);
			_actionPanel.getFieldManager().addView(l, addAtIndex);
		}
	}

	public void addAction(String name, int id) {
		// 1000 is clamped to the current child count, so the action is appended unless the panel
		// already has more children.
		addAction(name, id, 1000, null); // Add it last

	}

	/**
	 * Sets each action's width to 80% of the screen width at rotation 0 or 90 and 60% otherwise; a
	 * 480 px wide screen at rotation 0 gives 384 px. Children are cast to Button, and any
	 * exception ends the pass silently.
	 */
	public void redrawActions() {
		try
		{
		ViewGroup actionfm = _actionPanel.getFieldManager();
		Display display = _activity.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int pixels = (int) (screenWidth * .6);
		switch(display.getOrientation())
		{
		case Surface.ROTATION_0:
			pixels = (int) (screenWidth * .8);
			break;
		case Surface.ROTATION_90:
			pixels = (int) (screenWidth * .8);
			break;
		}
		for (int i = 0; i < actionfm.getChildCount(); i++) {
			
			Button b = (Button)actionfm.getChildAt(i);
			if(b.getLayoutParams()!=null && pixels >0)
			{
			b.getLayoutParams().width= pixels;
			b.setGravity(Gravity.CENTER);
			((LinearLayout)b.getParent()).setGravity(Gravity.CENTER);
			}
		}
		}
		catch(Exception ex)
		{
		}
	}

	/**
	 * Returns {width in pixels, font size}. With two or fewer actions both come from the
	 * ButtonWidth (dp) and FontSize settings. With more, the width is a fraction of the screen and
	 * the font drops by one per action beyond two, so five actions give BUTTON_FONTSIZE - 3.
	 */
	public int[] GetButtonSpecifications() {
		int[] Specifications = new int[2];
		int actionsCount = _composite.getActionsCount();
		if (actionsCount <= 2) {
			Specifications[0] = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(_composite.getCDValue(
					"ButtonWidth", ADDConstants.FieldSettings.BUTTON_WIDTH));
			
			Specifications[1] = _composite.getCDValue("FontSize", ADDConstants.FieldSettings.BUTTON_FONTSIZE);
		} else {
			Display display = _activity.getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			Specifications[0] = (int) (width * ADDConstants.FieldSettings.Button.WIDTH_REDUCTION_FACTOR); // A third of the screen width
			int buttonCharactersToReduce = actionsCount - 2;

			Specifications[1] = ADDConstants.FieldSettings.BUTTON_FONTSIZE - buttonCharactersToReduce; // Reduce the
																// Font Size so
																// that it can
																// fit in
		}
		return Specifications;
	}
}
