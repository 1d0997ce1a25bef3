/*
 * Fills a composite from a server JSON object keyed by short codes. Every integer key goes through
 * getInt, so a missing or non-numeric one throws JSONException out of fromJSON. Of the three lists
 * only the actions are post-processed.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOComposite implements IWebResponseParam
{
	public int CompositeType;
	public DAOCompositeAction[] CompositeActions;
	public DAOCompositeData[] CompositeData;
	public int DataSource;
	public int Id;
	public int LoadFilterId;
	public String Name;
	public int PredefinedActions;
	public int Style;
	public int Type;
	public int[] SubComposites;
	public String Height;
	public String Width;
	
	
	public DAOComposite()
	{
		super();
	}

	public void fromJSON(JSONObject jsonObj) throws JSONException
	{
		Id = jsonObj.getInt("I");
		CompositeType = jsonObj.getInt("CT");
		DataSource = jsonObj.getInt("D");
		Height = jsonObj.getNullableString("H");
		LoadFilterId = jsonObj.getInt("LF");
		Name = jsonObj.getNullableString("N");
		PredefinedActions = jsonObj.getInt("PA");
		Style = jsonObj.getInt("S");
		Type = jsonObj.getInt("T");
		Width = jsonObj.getNullableString("W");
		CompositeActions = (DAOCompositeAction[]) jsonObj.optArray("CA", "DAOCompositeAction");
		if (CompositeActions != null) 
		{
			for(int i=0;i<CompositeActions.length;i++)
			{
				CompositeActions[i].CompositeId = this.Id;
			}
		}
		CompositeData = (DAOCompositeData[]) jsonObj.optArray("CD", "DAOCompositeData");
		SubComposites = jsonObj.optIntArray("SC");
	}

}
