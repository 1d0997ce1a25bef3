/*
 * Poll result status read from JSON: an error code, 0 when absent, and a message.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTPollResult implements IWebResponseParam
{
    public int ErrorCode;
    public String Message;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        ErrorCode = jsonObj.optInt("ErrorCode");
        Message = jsonObj.optNullableString("Message");
    }
}
