/*
 * Reads a static cell's placement and display settings from short keys. All six integer keys go
 * through getInt, so any missing one throws. LayoutId is assigned afterwards by
 * DAOLayout.fromJSON, and DefaultLayoutId and Slider are not read here.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOLayoutStaticCell implements IWebResponseParam
{
	public int Column;
	public int CompositeType;
	public String Height;
	public int Ordinal;
	public int PollInterval;
	public int Row;
	public int Visible;
	public String Width;
	public int LayoutId;
	public int DefaultLayoutId;
	public int Slider;

	public DAOLayoutStaticCell()
	{
		super();
	}

	public void fromJSON(JSONObject jsonObj) throws JSONException
	{
		Column = jsonObj.getInt("C");
		CompositeType = jsonObj.getInt("CT");
		Height = jsonObj.getNullableString("H");
		Ordinal = jsonObj.getInt("O");
		PollInterval = jsonObj.getInt("P");
		Row = jsonObj.getInt("R");
		Visible = jsonObj.getInt("V");
		Width = jsonObj.getNullableString("W");
	}

}
