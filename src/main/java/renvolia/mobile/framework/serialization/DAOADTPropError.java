package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Server-side error on one property of a save (see DAOOpResult.PropError).
 */
public class DAOADTPropError implements IWebResponseParam
{
    public String Name;
    public int Error;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        Name = jsonObj.optNullableString("Name");
        Error = jsonObj.optInt("Error");
    }
}
