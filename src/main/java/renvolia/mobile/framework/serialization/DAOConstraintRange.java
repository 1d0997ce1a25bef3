/*
 * Decodes the two bounds of a range constraint as strings, and fromJSON does no parsing, so
 * callers must convert them before comparing numbers.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * MinValue and MaxValue are integers as strings.
 */
public class DAOConstraintRange implements IWebResponseParam
{
    public String MinValue;
    public String MaxValue;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        MinValue = jsonObj.optNullableString("MinValue");
        MaxValue = jsonObj.optNullableString("MaxValue");
    }
}
