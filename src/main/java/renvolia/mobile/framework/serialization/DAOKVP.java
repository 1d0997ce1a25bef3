/*
 * Serializes one key/value entry of a request context's Data list. The constructor sets both
 * fields and toJSON writes them, replacing only an unset Value with JSON null.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Key/value pair of the request context's Data list: {"Key": k, "Value": v}.
 */
public class DAOKVP extends WebRequestParam
{
    public String Key;
    public String Value;

    public DAOKVP(String key, String value)
    {
        super();
        Key = key;
        Value = value;
    }

    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Key", Key);
        jsonObject.put("Value", (Value == null) ? JSONObject.NULL : Value);
        return jsonObject;
    }
}
