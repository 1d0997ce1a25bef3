/*
 * Holds the outcome of a server operation: an error code, an ID, a message and an optional array
 * of per-property errors.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOOpResult  implements IWebResponseParam
{
	public DAOADTPropError[] PropError;
	public int Error;
	public int ID;
	public String EventData;
	public String Msg;
	public Object Data;
	
	public DAOOpResult()
	{
		super();
		// fromJSON never touches EventData, so it stays an empty string rather than null unless a
		// caller assigns it.
		this.EventData = "";
	}

	public void fromJSON(JSONObject jsonObject) throws JSONException
	{
		Error = jsonObject.getInt("Error");
		ID = jsonObject.getInt("ID");
		Msg = jsonObject.getNullableString("Msg");
		PropError = (DAOADTPropError[]) jsonObject.optArray("PropError",
				"DAOADTPropError");
	}

}
