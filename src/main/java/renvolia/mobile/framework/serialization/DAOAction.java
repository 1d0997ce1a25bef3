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
        Name = jsonObj.optString2("Name");
        Icon = jsonObj.optString2("Icon");
        EventId = jsonObj.optInt("EventId");
        Mode = jsonObj.optInt("Mode");
        ServiceUrl = jsonObj.optString2("ServiceUrl");
        MethodName = jsonObj.optString2("MethodName");
        Params = jsonObj.optString2("Params");
        Confirmation = jsonObj.optInt("Confirmation");
        ConfirmMessage = jsonObj.optString2("ConfirmMessage");
        Type = jsonObj.optInt("Type");
    }
}
