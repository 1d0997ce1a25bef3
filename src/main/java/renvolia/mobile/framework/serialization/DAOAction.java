/*
 * An action read from JSON: its name and icon, event id, mode and type codes, a service URL,
 * method name and parameter string, and a confirmation code with its message.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOAction implements IWebResponseParam
{
    public int Id;
    public String Name;
    public String Icon;
    public int EventId;
    public int Mode;
    public String ServiceUrl;
    public String MethodName;
    public String Params;
    public int Confirmation;
    public String ConfirmMessage;
    public int Type;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        Id = jsonObj.optInt("Id");
        Name = jsonObj.optNullableString("Name");
        Icon = jsonObj.optNullableString("Icon");
        EventId = jsonObj.optInt("EventId");
        Mode = jsonObj.optInt("Mode");
        ServiceUrl = jsonObj.optNullableString("ServiceUrl");
        MethodName = jsonObj.optNullableString("MethodName");
        // Params is kept as one unparsed string.
        Params = jsonObj.optNullableString("Params");
        // Confirmation is an int code, not a boolean, and is 0 when absent.
        Confirmation = jsonObj.optInt("Confirmation");
        ConfirmMessage = jsonObj.optNullableString("ConfirmMessage");
        Type = jsonObj.optInt("Type");
    }
}
