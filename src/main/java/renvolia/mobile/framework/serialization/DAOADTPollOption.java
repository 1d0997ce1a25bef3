/*
 * One answer choice of a poll question, read from JSON as an id and its display text.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTPollOption implements IWebResponseParam
{
    public int Id;
    public String Text;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        Id = jsonObj.optInt("Id");
        Text = jsonObj.optNullableString("Text");
    }
}
