/*
 * Builds a form into the composite's panel. createControl makes each view through the inherited
 * createControlInternal and adds a label and a red "*" for mandatory editable fields. It then
 * places the field in _panel, or in the horizontal _propContainer for the special properties.
 * Every control, visible or not, is stored as FieldData in section 0 of _fieldData under its id.
 * getValue, setValue and removeField work on that section. init has to run before createControl
 * when special properties are used, since _propContainer is made there.
 */
package renvolia.mobile.app.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.composite.IDevFormView;
import renvolia.mobile.framework.ui.IDevContainer;

import java.util.Hashtable;
import java.util.Vector;

public class ADDForm extends ADDComposite implements IDevFormView	
{
	LinearLayout compTitleLyt = null;
	/**
	 * When true, labels are not added and the "TP"/"TIP" fields go into _propContainer.
	 */
	boolean showSplProperty = false;
	/**
	 * When true, setDirty leaves dirty as it is.
	 */
	boolean neverDirty = false;
	public ADDForm(IDevContainer container, int compositeType)
	{
		super(container, compositeType);
	
		// One section is made at index 0, which every section-0 call here depends on.
		_fieldData = new Vector<Hashtable<String,FieldData>>();
		Hashtable<String,FieldData> fields = new Hashtable<String,FieldData>();
		_fieldData.addElement(fields);
	}

	public void init(boolean singleSection, int panelCount, boolean showSplProperty, boolean fieldsDirty) 
	{
		if(showSplProperty)
		{
			this.showSplProperty = showSplProperty;
			_propContainer = new LinearLayout(_activity);
			_propContainer.setOrientation(LinearLayout.HORIZONTAL);
			_panel.add(_propContainer);
		}
		// Passing fieldsDirty = true freezes the dirty flag.
		neverDirty = fieldsDirty;
	}
	
	public void createControl(String id, int type, String label, boolean mandatory, boolean editable, boolean visible, int maxchars, EnumOption [] options, IntRange range, int [] XY, boolean drawline)
	{
		TextView labelField =null;
		View field=null;
		boolean useUIField = false;
		// An invisible control skips all view building, but its FieldData is still stored with
		// null views so its id stays known.
		if(visible)
		{
			field = createControlInternal(id, type, mandatory, editable, maxchars, options, range,XY);
			// A null, empty or single-space label counts as no label.
			if(label != null && !label.equals(" ") && label.length() > 0)
			{
				
				labelField = new TextView(this._activity);
				labelField.setTextAppearance(_activity, android.R.style.TextAppearance_Medium);
				 
				// A checkbox shows its own label text. labelField is built but only kept in
				// FieldData, not added to the panel.
				if(type == Constants.PropertyType.PT_CHECKBOX)
					((CheckBox)field).setText(label);
				else
				{
					{
						labelField.setText(label + ":");
						labelField.setTextColor(ADDConstants.COLOR.FORMLABELCOLOR);
					}
				}
				
				_composite.getCompositeType();
			}
			
			// Read-only types are forced non-editable here. useUIField follows the result.
			editable = isFieldEditable(type,editable);
			
			if(editable)
				useUIField = true;
			
			if(type == Constants.PropertyType.PT_CHECKBOX)
			{
				ViewGroup vg = new LinearLayout(_activity);
				vg.addView(field);
				if(mandatory)
					vg.addView(getMandatoryField());
				
				
				_panel.add(vg);
			}
			else 
			{
				// Editable mandatory fields get a row with the label and "*", with the field
				// placed below it.
				if(editable && mandatory)
				{
					ViewGroup vg = new LinearLayout(_activity);
					if (labelField!=null)
					{
						vg.addView(labelField);
						labelField.setTag("label");
					}
					vg.addView(getMandatoryField());
					
					_panel.add(vg);
					_panel.add(field);
				}
				else
				{
					if (labelField!=null && !(showSplProperty))
					{
						try{
						if(labelField.getLayoutParams() == null)			
							labelField.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						if(labelField.getLayoutParams() instanceof LinearLayout.LayoutParams)
						{
							((LinearLayout.LayoutParams)labelField.getLayoutParams()).setMargins(0,0,0,((ADDInfo)(Application.getTheApp().getDeviceInfo())).getPxlFromDpi(ADDConstants.FieldSettings.Margin.LABEL_BOTTOM));
						}
						
						}catch (Exception e) {

							}
						_panel.add(labelField);
						labelField.setTag("label");
					}
					// With showSplProperty on, ids must parse as integers or parseInt throws. The
					// check is skipped when the flag is off.
					if(showSplProperty && (_composite.getCDValue("TP", -1) == Integer.parseInt(id) || (_composite.getCDValue("TIP", -1) == Integer.parseInt(id)))){
						
						try{
							if(field.getLayoutParams() == null)			
								field.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							// Example: with 13dp as 26px, "TIP" gets a 26px right and bottom
							// margin and "TP" gets a 26px bottom margin only, so a gap is left
							// after TIP in the row.
							int px13 = ((ADDInfo)(Application.getTheApp().getDeviceInfo())).getPxlFromDpi(13);
							int rightMargin = px13;
							if(_composite.getCDValue("TP", -1) == Integer.parseInt(id))
									rightMargin = 0;
							if(field.getLayoutParams() instanceof LinearLayout.LayoutParams)
							{
								((LinearLayout.LayoutParams)field.getLayoutParams()).setMargins(0,0,rightMargin,px13);
							}
							
							}catch (Exception e) {

								}
							_propContainer.addView(field);
					}
					else if(field != null)
					{	
						try{
							if(field.getLayoutParams() == null)			
								field.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							if(field.getLayoutParams() instanceof LinearLayout.LayoutParams)
							{
								((LinearLayout.LayoutParams)field.getLayoutParams()).setMargins(0,0,0,((ADDInfo)(Application.getTheApp().getDeviceInfo())).getPxlFromDpi(ADDConstants.FieldSettings.Margin.FIELD_BOTTOM));
							}
							
							}catch (Exception e) {

								}
						
						_panel.add(field);
						
						if(_composite.getCompositeType() == Constants.CompositeType.LOGIN && type != Constants.PropertyType.PT_PASSWORD)
						{
							View SignInTextField = super.createReadOnlyField(id , 0,null,options);
							 LinearLayout.LayoutParams lpSignInTextField = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							 ((ADDInfo)(Application.getTheApp().getDeviceInfo())).getPxlFromDpi(13);
							
							((TextView) SignInTextField).setText("Please use your MCAA Username.");
							
							SignInTextField.setLayoutParams(lpSignInTextField);
							((LinearLayout.LayoutParams)_panel.getFieldManager().getLayoutParams()).weight = 0;
							
						}
						
					}
				}

			}
			
		}
		// Recorded even when nothing was drawn, so getValue and setValue can still find the id.
		FieldData fieldData = new FieldData(type, labelField, field, null, useUIField,editable);
		addField(0, id, fieldData);
	}

	public void showAlternateLink(String value)
	{   
		 // Only login composites show this. value is loaded as HTML with no explicit encoding.
		 if(_composite.getCompositeType() == Constants.CompositeType.LOGIN)
		 {   
			View mcaaInfoField = super.createReadOnlyField("-1200001" , Constants.PropertyType.PT_HTML,null,null);
			 
			 LinearLayout.LayoutParams lpMCAAInfoField = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			 mcaaInfoField.setLayoutParams(lpMCAAInfoField);
			((WebView) mcaaInfoField).loadData(value,"text/html",null);
			_panel.add(mcaaInfoField);
			((LinearLayout.LayoutParams)_panel.getFieldManager().getLayoutParams()).weight = 0;
			
		 }
	}

	/**
	 * Builds a header row that stays hidden. It must run before setCompositeHeader, which
	 * otherwise finds compTitleLyt null. The view is created with id "-101" but stored under
	 * "-100".
	 */
	public void createCompositeHeader() {
		
		compTitleLyt=new LinearLayout(_activity);
		
		int px = ((ADDInfo)(Application.getTheApp().getDeviceInfo())).getPxlFromDpi(10);
		compTitleLyt.setPadding(px, px, px, px);
		View compTitleTxtVw=createHTMLControl("-101" , Constants.PropertyType.PT_HTML);
		compTitleTxtVw.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		compTitleLyt.addView(compTitleTxtVw);
		
		compTitleLyt.setGravity(Gravity.LEFT);
		compTitleLyt.setBackgroundColor(Color.rgb(215, 195, 132));
		compTitleLyt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			}
		});
		
		_panel.add(compTitleLyt);
		
		compTitleLyt.setVisibility(View.GONE);
		FieldData fieldData = new FieldData(Constants.PropertyType.PT_HTML, null, compTitleTxtVw, null, true,false);
		addField(0, "-100", fieldData);
	}
	
	public void setCompositeHeader(String data)
	{
		setValue("-100", data);
		
		// Null or empty data leaves the visibility alone, so a header already shown stays shown.
		if(data != null && !data.equals(""))
			compTitleLyt.setVisibility(View.VISIBLE);
	}

	/**
	 * A new view on each call, since one view can have only one parent.
	 */
	private View getMandatoryField() {
		
		TextView mandatoryIndicator = new TextView(_activity);
		mandatoryIndicator.setText("*");
		
		mandatoryIndicator.setGravity(Gravity.LEFT);
		mandatoryIndicator.setTextColor(Color.RED);
		return mandatoryIndicator;
	}
	
	@Override
	public String getValue(String prop) {
		return getValue(0,prop);
	}

	public void resetValue(String prop)
	{
	
	}

	public void setValue(String prop, String data) 
	{
		setValue(0,prop,data);
	}

	public void setValue(String prop, byte[] data) 
	{
		setValue(0,prop,data);
	}

	public void show() 
	{
	
	}
	
	public void showError(String property, String error)
	{
	}

	public boolean isDirty() 
	{
		return dirty;
	}

	public void setDirty(boolean dirtyFlag) 
	{
		if(!neverDirty)
			dirty = dirtyFlag;
	}

	/**
	 * Always true, so no field is ever rejected.
	 */
	public boolean validateFields() 
	{
		return true;
	}

	/**
	 * A field marked non-editable stays non-editable. An editable field is turned read-only for
	 * object, list, identity, file, binary, inline, attachment, category and percentage types.
	 */
	private static boolean isFieldEditable (int type, boolean editable) {
	    if (editable) {
	        switch (type) {
	            case Constants.PropertyType.PT_OBJECT:
	            case Constants.PropertyType.PT_OBJECTLIST:
	            case Constants.PropertyType.PT_IDENTITY:
	            case Constants.PropertyType.PT_FILEBROWSE:
	            case Constants.PropertyType.PT_BINARY:
	            case Constants.PropertyType.PT_INLINE:
	            case Constants.PropertyType.PT_INLINEATTACHMENTURL:
	            case Constants.PropertyType.PT_ICONATTACHMENTURL:
	            case Constants.PropertyType.PT_FSATTACHMENT:
	            case Constants.PropertyType.PT_CATEGORY:
	            case Constants.PropertyType.PT_PERCENTAGE:
	                return false;
	        }

	        return true;
	    }

	    return editable;
	}

	/**
	 * True only when section 0 gives back a view, which is then removed from the panel.
	 */
	@Override
	public boolean removeField(String fldUId, String value) {
		boolean success = false;
		View v = FieldToRemove(0, fldUId, value);
		  
		   if(v !=null)
		   {
		   _panel.remove(v);
		   success = true;
		   }
		return success;
	}

	protected View FieldToRemove(String fieldId, String value)
	{
		return FieldToRemove(0,fieldId,value);
	}

	
}
