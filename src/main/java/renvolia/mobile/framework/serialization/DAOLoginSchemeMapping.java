/*
 * Decodes one entry of a login scheme, a PropertyId paired with a PropUsageType code, both read
 * with optInt so a missing key gives 0.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOLoginSchemeMapping implements IWebResponseParam
{
    public int PropertyId;
    public int PropUsageType;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        PropertyId = jsonObj.optInt("PropertyId");
        PropUsageType = jsonObj.optInt("PropUsageType");
    }
}
