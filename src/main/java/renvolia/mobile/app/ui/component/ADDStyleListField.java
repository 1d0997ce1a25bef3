/*
 * Renders list rows from a JSON style template: each row's field values are turned into nested
 * text, image and group views. A row is built by first evaluating the template's EX expressions
 * against that row's values, then walking the ND node tree in getNodeField, where setAttributes
 * styles each view and applies conditional AT attributes only when their expression holds for the
 * row. Row data, the per-row expression tables, the field metadata and the placeholder image are
 * shared across all rows. Image nodes start an asynchronous fetch through ImageMgr, and Notify
 * fills the image in when the response arrives.
 */
package renvolia.mobile.app.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.ui.ADDComposite;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.common.FieldInfo;
import renvolia.mobile.framework.common.FieldValue;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

public class ADDStyleListField implements INotify
{
	private CheckBox listCheck;
	private LinearLayout customLayout;
	private Context ctx;
	private Vector items;
	private Vector evaluatedExps;
	/**
	 * Color-state keys in the order selected, focused, pressed, then the empty default set; each
	 * colors array passed with it must hold four entries in that same order.
	 */
	private  int [][]states;
	private FieldInfo[] fields;
	boolean useAlternateColors =false;
	/**
	 * Width of the selection checkbox in pixels, subtracted from the display width so the row
	 * content sits beside the checkbox.
	 */
	private int checkBoxWidth=0;

	JSONObject styleTemplate=null;
	Bitmap placeholderBitmap;
	private final static String GET_IMAGE = "GET_IMAGE";
	ADDComposite devComposite;
	
	public ADDStyleListField(Context context,final long style, JSONObject styleTemplate,boolean useAlternateColors,ADDComposite devComposite)
	{
		ctx = context;
		this.styleTemplate=styleTemplate;
		this.useAlternateColors=useAlternateColors;
		states = new int[][] {
				new int[] { android.R.attr.state_selected },
				new int[] { android.R.attr.state_focused },
				new int[] { android.R.attr.state_pressed },
				new int[] {} };
		// Decoded once and reused as the placeholder for every data-bound image until the real
		// image loads.
		placeholderBitmap=BitmapFactory.decodeResource(ctx.getResources(), ADDUtil.getResource("user1.jpg"));
		items = new Vector();
		this.evaluatedExps=new Vector();
		this.devComposite=devComposite;
		
		// LISTCHECKBOX_WIDTH is given in dp and converted here, so checkBoxWidth is in pixels.
		checkBoxWidth=((ADDInfo)(Application.getTheApp().getDeviceInfo())).getPxlFromDpi(ADDConstants.FieldSettings.LISTCHECKBOX_WIDTH);
		
		initCustomLayout(context);
	}
	
	public void initCustomLayout(Context ctx)
	{
		customLayout=new LinearLayout(ctx);
		customLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		lp.gravity=Gravity.CENTER;
		if(styleTemplate!=null)
		{
			JSONObject topNode=styleTemplate.optJSONObject("ND");
			// calculateNodeHeight works in dp, so the template height is converted to pixels
			// before it is used as a height.
			int h=((ADDInfo)(Application.getTheApp().getDeviceInfo())).getPxlFromDpi(calculateNodeHeight(topNode));
			// A zero height leaves the row at WRAP_CONTENT; otherwise 4dp more than the template
			// height is added, e.g. a 40dp template becomes getPxlFromDpi(4)+getPxlFromDpi(40)
			// pixels.
			if(h>0)
			{
				lp.height=((ADDInfo)(Application.getTheApp().getDeviceInfo())).getPxlFromDpi(4)+h;
			}
		}
		customLayout.setLayoutParams(lp);
	}
	public int GetCustomLayoutHeight()
	{
	  // This is either the fixed pixel height set in initCustomLayout or the WRAP_CONTENT constant
	  // when there is no template or its height was zero.
	  return customLayout.getLayoutParams().height;
	}
	
	public void setFields(FieldInfo[] fields)
	{
		this.fields = fields;
	}
	
	public void addRowData(Vector rowData)
	{
		// Appends to any rows already held; it does not replace them.
		Enumeration enu = rowData.elements();
		while(enu.hasMoreElements())
		{
			Object item = enu.nextElement();
			items.addElement(item);
		}
	}
	public Vector getRowData()
    {
    	return items;
    }
	public int getSize()
	{
		return items.size();
	}
	public int getEvaluatedExpsSize()
	{
		return evaluatedExps.size();
	}
	private void EvaluateExpressions(int rowIndex, JSONObject topNode,FieldValue [] rowData)
	{
		// Maps each expression ID to "1" or "0" for this row; AT entries that carry an EX key are
		// looked up here by GetExpressionValue.
		Hashtable rowExpValues= new Hashtable();
		JSONArray arr=topNode.optJSONArray("EX");
		if(arr!=null && arr.length()>0)
		{
			for(int i=0;i<arr.length();i++)
			{
				try {
					JSONObject c=arr.getJSONObject(i);
					// Each expression starts at "0", so a failed or unmatched comparison leaves it
					// false.
					Expression exp=new Expression(c.optString("ID"),"0",c.optInt("OP"),c.optString("LO"),c.optString("RO"));
					Evaluate(exp,rowData);
					rowExpValues.put(exp._id, exp._value);
				} catch (Exception e) {
				}
			}
		}
		// The table is appended, not stored at rowIndex, so GetExpressionValue finds the matching
		// row only when rows are built in order, one layout per row; delete(int) removes the same
		// index from both vectors to keep them aligned.
		evaluatedExps.addElement(rowExpValues);
	}
	private void Evaluate(Expression expression,FieldValue [] rowData)
	{
		try {
		String fieldData=null;
		// The left operand names a field ID; the first matching field's value is compared. When no
		// field matches, fieldData stays null and the value remains "0".
		for(FieldValue fl:rowData)
		{
			if(fl.Id.equals(expression._leftOperand))
			{
				fieldData=fl.Value;
				break;
			}
		}
		
		if(null != fieldData && expression._rightOperand !=null)
		{
			switch(expression._operator)
			{	
			case Constants.NodeOperators.Equals: if(fieldData.equals(expression._rightOperand))
					expression.SetValue("1");
				break;
			case Constants.NodeOperators.NotEquals: if(!fieldData.equals(expression._rightOperand))
					expression.SetValue("1");
				break;
			// Ordering operators compare as integers, e.g. LO field value "7", RO "5", GreaterThan
			// gives "1". A non-numeric value throws, the catch below swallows it, and the value
			// stays "0".
			case Constants.NodeOperators.GreaterThan: if(Integer.parseInt(fieldData)>Integer.parseInt(expression._rightOperand))
				expression.SetValue("1");
				break;
			case Constants.NodeOperators.LessThan: if(Integer.parseInt(fieldData)<Integer.parseInt(expression._rightOperand))
				expression.SetValue("1");
				break;
			case Constants.NodeOperators.GreaterThanEquals: if(Integer.parseInt(fieldData)>=Integer.parseInt(expression._rightOperand))
				expression.SetValue("1");
				break;
			case Constants.NodeOperators.LessThanEquals: if(Integer.parseInt(fieldData)<=Integer.parseInt(expression._rightOperand))
				 expression.SetValue("1");
				break;
	            default: expression.SetValue("0");                    
			}	
		}
		}catch (Exception e) {}
	}
	private int GetExpressionValue(String expId, int rowIndex)
	{
		int i=0;
		try {
			// A row with no table, or an ID that was never evaluated, yields 0, which is treated
			// as false.
			Hashtable rowExpValues=(Hashtable)evaluatedExps.elementAt(rowIndex);
			if(rowExpValues.containsKey(expId))
				i=Integer.parseInt(rowExpValues.get(expId).toString());
		} catch (Exception e) {}
		return i;
	}
	private int calculateGroupHeight(JSONObject node)
	{
		  int h=0;
		  // Orientation defaults to vertical when OR is absent. Vertical groups sum their
		  // children's heights, horizontal groups take the tallest: children of 20 and 30 give 50
		  // or 30.
		  boolean vertical = (node.optNullableString("OR", "V").equals("V"));
		  JSONArray nodes = node.optJSONArray("ND");
		  if(nodes != null)
		  {
			  int len = nodes.length();
			  for(int n=0; n<len;n++)
			  {
				  int nodeHeight = calculateNodeHeight(nodes.optJSONObject(n));
				  if(vertical)
					  h+=nodeHeight;
				  else
				  {
					  if (nodeHeight > h)
						  h = nodeHeight;
				  }
			  }
		  }
		  return h;
	}	
	/**
	 * The result is the larger of the computed height and HX, in dp (initCustomLayout converts it
	 * with getPxlFromDpi). PD adds the padding twice, once for top and once for bottom.
	 */
	private int calculateNodeHeight(JSONObject node)
	{
		int h=0;
		int hx=0;
		  if(node.has("HX"))
			  hx =node.optInt("HX");
		  int type = node.optInt("TP");
		  switch(type)
		  {
		  case Constants.NodeType.Group:
			  h=calculateGroupHeight(node);
			  break;
		  case Constants.NodeType.TextPropValue://DataBound
		  case Constants.NodeType.TextPropName://Controlled Data
		  case Constants.NodeType.TextStatic:
			  try
			  {
				  // Display formats 2 and 3 give the default text height; other DF values leave
				  // the height at 0 unless FS is set.
				  if (node.has("DF")) 
				  { 
					  	int ds=node.optInt("DF"); 
					  	switch(ds) 
						{ 
							case 2:
							h = ADDConstants.FieldSettings.DEFAULTTEXT_HEIGHT; 
							break; 
							case 3: 
							h = ADDConstants.FieldSettings.DEFAULTTEXT_HEIGHT; 
							break; 
						}
				  }
				  // FS overrides any DF height. If FS is not an integer, getInt throws after h was
				  // already set to DEFAULTTEXT_HEIGHT, so that default height remains.
				  if (node.has("FS")) 
				  {
					  	 h = ADDConstants.FieldSettings.DEFAULTTEXT_HEIGHT; 
						 h = node.getInt("FS");
				  }
			  }
			  catch(Exception e)
			  {}
			  
			  break;
		  case Constants.NodeType.ImagePropValue://Image
		  case Constants.NodeType.ImageStatic://Static
			  // For image nodes h equals HX, so before padding the result is just HX.
			  if(node.has("HX"))
				  h =node.optInt("HX");
			  break;
		  }
		  // Only a numeric PD counts here; optInt gives 0 for the array form that setAttributes
		  // also accepts. Example: FS 14, PD 3 and HX 10 give 14+6=20, which beats 10.
		  if(node.has("PD"))
		  {
			  int p = node.optInt("PD");
			  h+=p*2;
		  }
		  return h>hx?h:hx;
	}

	/**
	 * A new layout is built on every call; expressions are evaluated first, because setAttributes
	 * checks them when it applies AT entries.
	 */
	public LinearLayout GetCustomLayout(Context ctx, int row,FieldValue [] rowData)
	{
		LinearLayout layout = new LinearLayout(ctx);
		
		if(styleTemplate!=null)
		{
			try {
				
				JSONObject topNode=styleTemplate.optJSONObject("ND");
				EvaluateExpressions(row,topNode,rowData);
				JSONArray nodes= topNode.optJSONArray("ND");
				if(nodes != null)
				{
					for(int i=0;i<nodes.length();i++)
					{
						JSONObject node=nodes.getJSONObject(i);
						layout.addView(getNodeField(ctx, row, node, rowData));
					}
				}
				
				// Attributes of the top node are applied to the row container itself, after its
				// children have been added.
				setAttributes(row, layout, topNode);
				
				final int fixedPadding = ((ADDInfo)(Application.getTheApp().getDeviceInfo())).getPxlFromDpi(10);

				final int lp = layout.getPaddingLeft();
				final int rp = layout.getPaddingRight();

				// The fixed 10dp top and bottom padding replaces any vertical padding that
				// setAttributes applied from PD; left and right padding are kept.
				layout.setPadding(lp, fixedPadding, rp, fixedPadding);

			}
			catch (Exception e) {}
		}
		else
		{
			// Without a template, the row shows only the first field's raw value as plain text.
			String rowText = getText(rowData, 0);
			ADDStyleField textField = new ADDStyleField(ctx, rowText);
			layout.addView(textField);
		}
		return layout;
	}
	/**
	 * Selectable variant of GetCustomLayout: the template content goes into a left column and a
	 * checkbox goes into a right column.
	 */
	public LinearLayout GetCustomLayout(Activity ctx, int row,FieldValue [] rowData, boolean isSelected)
	{
	  LinearLayout layout = new LinearLayout(ctx);
	  layout.setOrientation(LinearLayout.HORIZONTAL);
	  LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)layout.getLayoutParams();
	  if(lp == null)
      {
		  lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		  lp.gravity=Gravity.NO_GRAVITY;
      }
	  
	  LinearLayout layoutLHS = new LinearLayout(ctx);
	  layoutLHS.setOrientation(LinearLayout.VERTICAL);
	  
	  LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)layoutLHS.getLayoutParams();
      if(lp1 == null)
      {
          // A freshly created view has no layout params, so this branch runs. The left column
          // takes the display width minus the checkbox width.
          lp1 = new LinearLayout.LayoutParams(ctx.getWindowManager().getDefaultDisplay().getWidth()-checkBoxWidth,LayoutParams.WRAP_CONTENT);
          lp1.gravity=Gravity.LEFT;
      }
      layoutLHS.setLayoutParams(lp1);
      
      LinearLayout layoutRHS = new LinearLayout(ctx);
      layoutRHS.setOrientation(LinearLayout.VERTICAL);
      
      LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)layoutRHS.getLayoutParams();
      if(lp2 == null)
      {
          lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
          lp2.gravity=Gravity.CENTER;
      }
      layoutRHS.setLayoutParams(lp2);
      
		// The checkbox only displays isSelected: it is neither clickable nor focusable, so touches
		// reach the row. listCheck is replaced on each call and so refers to the last row built.
		listCheck = new CheckBox(ctx);
		listCheck.setClickable(false);
		listCheck.setFocusable(false);
		listCheck.setMaxWidth(48);
		listCheck.setChecked(isSelected);
		layoutRHS.addView(listCheck);
	  
      layout.addView(layoutLHS);
      layout.addView(layoutRHS);
      
		if(styleTemplate!=null)
		{
			try {
				
				JSONObject topNode=styleTemplate.optJSONObject("ND");
				// As in the other overload, the expression table for this row is added before its
				// nodes are styled.
				EvaluateExpressions(row,topNode,rowData);
				JSONArray nodes= topNode.optJSONArray("ND");
				if(nodes != null)
				{
					for(int i=0;i<nodes.length();i++)
					{
						JSONObject node=nodes.getJSONObject(i);
						layoutLHS.addView(getNodeField(ctx, row, node, rowData));
					}
				}
				// Top-node attributes go on the left column, not on the outer row.
				setAttributes(row, layoutLHS, topNode);
			}
			catch (Exception e) {}
		}
		else
		{
			String rowText = getText(rowData, 0);
			ADDStyleField textField = new ADDStyleField(ctx, rowText);
			layoutLHS.addView(textField);
		}
			
	  	return layout;
	}
	/**
	 * Builds one view for a template node, recursing into group children. The node's TP selects
	 * the view type; VL is either a field ID, a literal text or a resource name, depending on that
	 * type.
	 */
	public View getNodeField(Context ctx,int row,JSONObject node, FieldValue [] rowData)
	{
		View  field=null;
		int type=node.optInt("TP");
		
		String val=node.optString("VL");
		switch(type)
		{
		case Constants.NodeType.Group:
			ADDStyleGroupField g=new ADDStyleGroupField(ctx, node);
			
			JSONArray nodes = node.optJSONArray("ND");
			if(nodes != null)
			{
			int len = nodes.length();
			for(int n=0; n<len;n++)
			{
				g.addView(getNodeField(ctx, row, nodes.optJSONObject(n), rowData));
			}
			}
			field=g;
			break;
		case Constants.NodeType.TextPropValue://DataBound
			// Looks up the field whose ID is VL and formats its value; the result is "" when the
			// row has no such field.
			val=getText(rowData,val);
			field = new ADDStyleField(ctx,val);
			
			break;
		case Constants.NodeType.TextPropName://Controlled Data
			// Shows the field's Name from the metadata instead of its value.
			val=getName(val);
			field = new ADDStyleField(ctx,val);
			
			break;
		case Constants.NodeType.TextStatic://Static
			field = new ADDStyleField(ctx,val);
			break;
		case Constants.NodeType.ImagePropValue://Image
			field = new LinearLayout(ctx);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lp.gravity=Gravity.NO_GRAVITY;
			field.setLayoutParams(lp);
			// The image is requested using the row's value for field VL.
			val=getText(rowData,val);
						
			View imgView = new ImageView(ctx);
	        	        
	        // setAttributes stores the image size in pixels as the ImageView's tag, from WX and HX
	        // or the Constants.Image defaults. It must run first, because the wrapper size, the
	        // placeholder size and loadImage all read that tag.
	        setAttributes(row, imgView, node);
	        int[] XY= (int[])imgView.getTag();
	        field.getLayoutParams().height = XY[1];
	        field.getLayoutParams().width = XY[0];

	        ((ImageView)imgView).setImageBitmap(ResizeBitmap((int[])imgView.getTag(),placeholderBitmap));
	        
	        // hidden until the image has been loaded
	        imgView.setVisibility(View.GONE);
			((LinearLayout)field).addView(imgView);

			// The cookie carries the row number and the wrapper layout; the response comes back to
			// Notify on this object.
			ImageMgr.getImage(new Cookie(GET_IMAGE,Integer.toString(row),field),val,this);
			
			
			break;
		case Constants.NodeType.ImageStatic://Static
			// VL names a bundled resource, which is decoded for every row that uses the node.
			Bitmap bmp=BitmapFactory.decodeResource(ctx.getResources(), ADDUtil.getResource(val));
			ImageView bf=new ImageView(ctx);
			bf.setImageBitmap(bmp);
			field =bf;
			break;
		}
		// Evaluate Attributes
		if(type!=Constants.NodeType.ImagePropValue) // apply on all except imgview
		setAttributes(row, field, node);
		
		return field;
	}
	
	private String getName(String id)
	{
		if (fields != null)
		{
			int len = fields.length;
			if (len != 0)
			{
				for (int i = 0; i < len; i++)
				{
					// The first field with a matching ID wins; "" comes back when fields is unset
					// or no ID matches.
					if (id.equals(fields[i].Id))
						return fields[i].Name;
				}
			}
		}
		
		return "";
	}
	
	private static String getText(FieldValue[] rowData, int index) 
	{ 
		// Empty when there is no row data or the index is past the end.
		if(rowData != null && index < rowData.length)
		{
			return rowData[index].Value;
		}
		return ""; 
	}
	
	private String getText(FieldValue[] rowData, String id) 
	{ 
		if(rowData != null)
		{
			int len = rowData.length;
			if (len != 0)
			{
				for(int i=0; i<len;i++)
				{
					// Only the first field with this ID is used, and its value goes through
					// FormatValue.
					if(id.equals(rowData[i].Id))
					{
						return FormatValue(rowData[i].Id, rowData[i].Value);
					}
				}
			}
		}
		return ""; 
	}
	
	private String FormatValue(String id, String value)
	{
		if (fields != null)
		{
			int len = fields.length;
			if (len != 0)
			{
				FieldInfo fieldInfo = null;
				for (int i = 0; i < len; i++)
				{
					if (id.equals(fields[i].Id))
					{
						fieldInfo = fields[i];
						break;
					}
				}
				if (fieldInfo == null)
				{
				    // Values of fields with no metadata are returned unchanged.
				    return value;
				}
				// date and time field types
				if(fieldInfo.Type == Constants.PropertyType.PT_DATE  ||
					fieldInfo.Type  == Constants.PropertyType.PT_TIME ||
					fieldInfo.Type == Constants.PropertyType.PT_DATETIME )
				{
				    // The composite setting useCtxTZ chooses between ConvertToUTC and
				    // DateTimeToString for date, time and datetime fields.
				    if(devComposite.getComposite().getCDValue("useCtxTZ").equals("true"))
				    {
				    value = ADDComposite.ConvertToUTC(value,fieldInfo.Type,false);
				    }else
				    {
				    value = ADDComposite.DateTimeToString(value,fieldInfo.Type,false);
				    }
				}
				else if(fieldInfo.Type == Constants.PropertyType.PT_DROPDOWN)
				{
				    // Dropdown values are stored as enum values and shown as their display
				    // strings.
				    value = fieldInfo.getDisplayStringForEnum(value);
				}
			}
		}
		return value;
	}
	/**
	 * Applies every recognised key of a node or attribute object to a view. Keys come from JSON
	 * enumeration, so their order is not fixed; each key's effect is independent except for the
	 * shared tag array and the typeface flags gathered for the end.
	 */
	private void setAttributes(int row, View field, JSONObject node) 
	{
		boolean bold=false, italic=false;
		boolean altFGSet = false;
		if(row%2==1)
		{
		}
		Enumeration enu = node.keys(); 
		
		// One array holds both image dimensions, so WX and HX each update their half and re-tag
		// it; a node without either leaves the tag unset.
		int splittedImgsize[] = new int [2];
		splittedImgsize[0] =Constants.Image.dimX;
		splittedImgsize[1] =Constants.Image.dimY;
		
		// Two lines is the default; an HLMx key in the same node overrides it.
		if(field instanceof TextView)
			((TextView)field).setMaxLines(2);
		
		while(enu.hasMoreElements()) 
		{ 
			String key = (enu.nextElement()).toString(); 
			if(key.equals("OR")) //Group Orientation
			{
				if(field instanceof ADDStyleGroupField)
				{
					String orientn = node.optString(key);
					if(orientn.equals("H"))
						((ADDStyleGroupField)field).setOrientation(ADDStyleGroupField.HORIZONTAL);
					else
						((ADDStyleGroupField)field).setOrientation(ADDStyleGroupField.VERTICAL);
				}
                if(field instanceof LinearLayout)
                {
                    String orientn = node.optString(key);
                    if(orientn.equals("H"))
                        ((LinearLayout)field).setOrientation(LinearLayout.HORIZONTAL);
                    else
                        ((LinearLayout)field).setOrientation(LinearLayout.VERTICAL);
                }
			}
			else if(key.equals("FG"))
			{
				if(!altFGSet)
				{
					if(field instanceof ADDStyleField)
						((ADDStyleField)field).setColor(node.optInt(key));
				}
			}
			else if(key.equals("AT"))
			{
				// get EX
				try {
					// Each AT entry is applied recursively to the same view; entries with EX apply
					// only when that expression evaluated to 1 for this row. A recursive call
					// keeps its own bold and italic flags and sets the typeface itself.
					JSONArray childNodes=node.optJSONArray(key);
					for(int i=0;i<childNodes.length();i++)
					{
						JSONObject c=childNodes.getJSONObject(i);
						if(c.has("EX"))
						{
							int val = GetExpressionValue(c.optString("EX"), row);
							if(val == 1)
								setAttributes(row, field, c); 
						}
						else
							setAttributes(row, field, c);
					}
				}
				catch(Exception e){}
				
			}
			else if(key.equals("BL"))
			{
				bold=true;
			}
			else if(key.equals("IT"))
			{
				// Appending a space requires the view to be a TextView; other views throw
				// ClassCastException here.
				italic=true;
				((TextView)field).setText(((TextView)field).getText()+" ");
			}
			else if(key.equals("UL"))
			{

			}
			else if(key.equals("DF"))
			{
				if(field instanceof ADDStyleField)
				{
					ADDStyleField sf = (ADDStyleField)field;
					// Four entries to match the four states, all the same label color.
					int[] colors = new int[] { ADDConstants.COLOR.FORMLABELCOLOR,ADDConstants.COLOR.FORMLABELCOLOR,ADDConstants.COLOR.FORMLABELCOLOR,ADDConstants.COLOR.FORMLABELCOLOR };

					int ds=node.optInt(key); 
					switch(ds) 
					{ 
						// Format 1 is a 16-size bold label, format 2 a 13-size label, and format 3
						// dark gray text at the current size.
						case 1:
						sf.setTextColor(new ColorStateList(states, colors));
						sf.setTextSize(16);
						bold=true; 
						break; 
						case 2:
						sf.setTextColor(new ColorStateList(states, colors));
						sf.setTextSize(13);
						break; 
						case 3:
						sf.setTextColor(new ColorStateList(states, new int[] { Color.DKGRAY,Color.DKGRAY,Color.DKGRAY,Color.DKGRAY}));
						break; 
					} 
				}
			}
			else if(key.equals("FS"))
			{
				((ADDStyleField)field).setTextSize(ADDConstants.FieldSettings.TESTSIZE_OFFSET+node.optInt(key));
			}
			else if(key.equals("PD"))
			{
				int[] options = new int[4];
				options[0] = 0;
				options[1] = 0;
				options[2] = 0;
				options[3] = 0;
				try
				{
					// PD is either an array whose first object has LEFT, TOP, RIGHT and BOTTOM
					// values, with missing sides left at 0, or a single number used for all four
					// sides.
					JSONArray paddingNodes=node.optJSONArray(key);
					if(paddingNodes!=null)
					{
						JSONObject paddingNode = paddingNodes.getJSONObject(0);
						Enumeration paddingKeys = paddingNode.keys();
						while(paddingKeys.hasMoreElements())
						{
							String tempKey = (paddingKeys.nextElement()).toString();
							if(tempKey.equals("LEFT"))
							{
									options[0] = paddingNode.optInt(tempKey);
							}
							else if(tempKey.equals("TOP"))
							{
									options[1] = paddingNode.optInt(tempKey);
							}
							else if(tempKey.equals("RIGHT"))
							{
									options[2] = paddingNode.optInt(tempKey);
							}
							else if(tempKey.equals("BOTTOM"))
							{
									options[3] = paddingNode.optInt(tempKey);
							}						
						}
					}
					else
					{
						int p = node.optInt(key);
						options[0] = p;
						options[1] = p;
						options[2] = p;
						options[3] = p;
					}
					
				} 
				catch(Exception e)
				{

	 			}
				// Padding values are in dp and are converted to pixels, e.g. PD 4 gives
				// getPxlFromDpi(4) on every side.
				field.setPadding(((ADDInfo)(Application.getTheApp().getDeviceInfo())).getPxlFromDpi(options[0]),
						((ADDInfo)(Application.getTheApp().getDeviceInfo())).getPxlFromDpi(options[1]),
						((ADDInfo)(Application.getTheApp().getDeviceInfo())).getPxlFromDpi(options[2]),
						((ADDInfo)(Application.getTheApp().getDeviceInfo())).getPxlFromDpi(options[3]));
			}
			else if(field instanceof ImageView && key.equals("WX"))
			{
				// For images WX and HX are converted to pixels and only recorded in the tag; the
				// actual sizing happens in getNodeField and loadImage.
				int a = node.optInt(key);
				splittedImgsize[0]=((ADDInfo)(Application.getTheApp().getDeviceInfo())).getPxlFromDpi(a);
				field.setTag(splittedImgsize);
			}	
			else if(field instanceof ImageView && key.equals("HX"))
			{
				splittedImgsize[1]=((ADDInfo)(Application.getTheApp().getDeviceInfo())).getPxlFromDpi(node.optInt(key));
				field.setTag(splittedImgsize);
			}
			else if(key.equals("WX"))
			 {	 
				 if (field instanceof TextView) 
					 ((TextView)field).setWidth(((ADDInfo)(Application.getTheApp().getDeviceInfo())).getPxlFromDpi(node.optInt(key)));
			}
			else if(key.equals("HLMx"))
			 {	 
				 if (field instanceof TextView) 
					 ((TextView)field).setMaxLines(node.optInt(key));
					 
			}
			else if(key.equals("HLMn"))
			 {	 
				 if (field instanceof TextView) 
					 ((TextView)field).setMinLines(node.optInt(key));
			}
			else if (key.equals("VA"))
			 {
				 // The cast assumes the view's params, if any, are LinearLayout params. Existing
				 // gravity is kept and the new bit ORed in, so VA and HA combine, e.g.
				 // CENTER_VERTICAL|RIGHT.
				 LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)field.getLayoutParams();
				 if(lp==null)
				 {
					 lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					 	lp.gravity=Gravity.NO_GRAVITY;
				 }
					 
				 if(node.optString(key).equals(Constants.Alignment.TOP))
					 lp.gravity|=Gravity.TOP;
				 else if(node.optString(key).equals(Constants.Alignment.CENTER))
					 lp.gravity|=Gravity.CENTER_VERTICAL;
				 else if(node.optString(key).equals(Constants.Alignment.BOTTOM))
					 lp.gravity|=Gravity.BOTTOM;
				 
				 field.setLayoutParams(lp);
			 } 
			 else if (key.equals("HA"))
             {
                 LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)field.getLayoutParams();
                 if(lp == null)
                 {
                     lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                     lp.gravity=Gravity.NO_GRAVITY;
                 }
                     
                 if(node.optString(key).equals(Constants.Alignment.LEFT))
                     lp.gravity|=Gravity.LEFT;
                 else if(node.optString(key).equals(Constants.Alignment.CENTER))
                     lp.gravity|=Gravity.CENTER_HORIZONTAL;
                 else if(node.optString(key).equals(Constants.Alignment.RIGHT))
                     lp.gravity|=Gravity.RIGHT;
                 
                 field.setLayoutParams(lp);
             } 
		} 
		// NORMAL is 0, so the flags OR directly into BOLD, ITALIC or BOLD_ITALIC.
		int tfStyle = Typeface.NORMAL;
		if(bold)
			tfStyle = tfStyle | Typeface.BOLD;
		if(italic)
			tfStyle = tfStyle | Typeface.ITALIC;
		
		// This is only true when BL or IT was seen. Only a text field takes the style.
		if(tfStyle > 0 && field instanceof TextView)
		{
			((TextView)field).setTypeface(((TextView)field).getTypeface(), tfStyle);
		}
		}
	public void delete()
	{
		items.removeAllElements();
		// Both vectors are cleared together to keep row indices aligned.
		evaluatedExps.removeAllElements();
	}
	public void delete(int index)
	{
		items.removeElementAt(index);
		evaluatedExps.removeElementAt(index);
	}
	public Object get(int index)
	{
		return items.elementAt(index);
	}
	class ADDStyleField extends TextView
	{
		public ADDStyleField(Context context, String val) {
			super(context);
			setText(val);
		}

		public void setColor(int color) {
			// Selected, focused and pressed text take the given color, and the default state is
			// black.
			setTextColor(new ColorStateList(states, new int[] { color,color,color,Color.BLACK}));
		}

	}
	class ADDStyleGroupField extends LinearLayout
	{
		int bg=0;
		JSONObject groupNode;
		
		public ADDStyleGroupField(Context context, JSONObject node)
		{
			super(context);
			groupNode=node;
		}
		
		@Override
		public void setBackgroundColor(int col)
		{
			super.setBackgroundColor(col);
		}

		protected void setExtent(int width, int height) {
			// Takes dp values and converts them to pixels; the view must already have layout
			// params.
			this.getLayoutParams().height=((ADDInfo)(Application.getTheApp().getDeviceInfo())).getPxlFromDpi(height);
			this.getLayoutParams().width=((ADDInfo)(Application.getTheApp().getDeviceInfo())).getPxlFromDpi(width);
			
		}

		public void add(View view) {
			addView(view);
		}
	}
	
	@Override
    public void Notify(ExecutionContext ctx, Response resp) 
    {
        Cookie cookie = (Cookie) ctx.getCookie();

        // The cookie is the one passed to ImageMgr.getImage in getNodeField, so its second context
        // is the image wrapper layout.
        loadImage(cookie, resp);
    }
    
    private void loadImage(Cookie cookie, Response resp)
    {
		LinearLayout layout = (LinearLayout)cookie.getContext2();
        // The ImageView is the wrapper's only child, added in getNodeField.
        ImageView imgView = (ImageView)layout.getChildAt(0);
    
    	ErrorObject err = resp.getError();
        if (err.getErrorCode() == 0 && resp != null)
        {
            byte[] img = (byte[]) resp.getRetObject();
                                    
            // On an error or an empty body the image stays GONE, so nothing shows for that node.
            if (img != null && img.length != 0)
            {
            	imgView.setVisibility(View.VISIBLE);

                Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
                int[] XY= (int[])imgView.getTag();
                // The decoded image is scaled to the tagged pixel size with its ratio kept, then
                // centered inside the view.
                bitmap = ADDUtil.ScaleWithRatio(bitmap, XY[0], XY[1]);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                imgView.setImageDrawable(bitmapDrawable);
                imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imgView.invalidate();
            }
        }
    }
    
    /**
     * Scales the bitmap to getPxlFromDpi of each tagged dimension without keeping its aspect
     * ratio; on any exception the bitmap is returned unscaled.
     */
    private Bitmap ResizeBitmap(int[]dimension,Bitmap bitmap)
    {
    try
    {
		int origWidth = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(bitmap.getWidth());
		int origHeight = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(bitmap.getHeight());

		final int destWidth =  ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(dimension[0]);
        final int destHeight =  ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(dimension[1]);
		int newWidth = destWidth;
		int newHeight = destHeight;
		
		bitmap= Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		
	} catch (Exception e) {
	}
		return bitmap;
	}
	
}
