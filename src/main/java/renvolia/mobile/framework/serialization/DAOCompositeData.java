/*
 * Reads one Name/Value pair of strings out of a server JSON object, and each fromJSON call
 * overwrites both fields.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOCompositeData implements IWebResponseParam
{
    public String Name;
    public String Value;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        Name = jsonObj.optNullableString("Name");
        Value = jsonObj.optNullableString("Value");
    }
}
