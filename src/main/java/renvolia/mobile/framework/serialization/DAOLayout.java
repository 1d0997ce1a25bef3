/*
 * Reads a screen layout from a server JSON object and stamps its Id onto every static cell,
 * dynamic cell and pub/sub link, which is why Id is read first. Static and dynamic cell arrays are
 * normalized to empty, while PubSub may stay null. Volatility and layout type are parsed last as
 * optional extras.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOLayout implements IWebResponseParam
{
	public int IsMobile;
	public int Columns;
	public int DefaultFocusCell;
	public int Id;
	public int IsSecure;
	public int Rows;
	public int SecurityLevel;
	public int Trackable;
	public String Name;
	public String Orientation;
	public String DefaultCell;
	public DAOLayoutDynamicCell[] DynamicCells;
	public DAOLayoutPubSub[] PubSub;
	public DAOLayoutStaticCell[] StaticCells;
	public String modifiedAt;
	public int IsVolatile;
	public int LayoutType;
	
	public DAOLayout()
	{
		super();
	}

	public void fromJSON(JSONObject jsonObj) throws JSONException
	{
		Id = jsonObj.getInt("I");
		Columns = jsonObj.getInt("C");
		IsSecure = jsonObj.getInt("S");
		Name = jsonObj.optNullableString("N");
		Orientation = jsonObj.getString("O");
		Rows = jsonObj.getInt("R");
		SecurityLevel = jsonObj.getInt("SL");
		Trackable = jsonObj.getInt("T");
		StaticCells = (DAOLayoutStaticCell[]) jsonObj.optArray("SC", "DAOLayoutStaticCell");
		// Replacing null with a zero-length array lets the loop below and later readers use length
		// without a null check.
		if (StaticCells == null) StaticCells = new DAOLayoutStaticCell[0];
		for(int i=0;i<StaticCells.length;i++)
		{
			StaticCells[i].LayoutId = this.Id;
		}
		modifiedAt = jsonObj.getNullableString("M");
		DynamicCells = (DAOLayoutDynamicCell[]) jsonObj.optArray("DC", "DAOLayoutDynamicCell");
		if (DynamicCells == null) DynamicCells = new DAOLayoutDynamicCell[0];
		for(int i=0;i<DynamicCells.length;i++)
		{
			DynamicCells[i].LayoutId=this.Id;
		}
		PubSub = (DAOLayoutPubSub[]) jsonObj.optArray("PS", "DAOLayoutPubSub");
		if (PubSub != null) 
		{
			for(int i=0;i<PubSub.length;i++)
			{
				PubSub[i].LayoutId = this.Id;
			}
		}
		try
		{
			IsVolatile = jsonObj.getInt("V");	
			LayoutType = jsonObj.getInt("TP");
		}
		catch(Exception e)
		{
			RenvoliaException.InnerException(e);
		}
	}

}
