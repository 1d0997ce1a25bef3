package renvolia.mobile.framework;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A reply object that JSONSerializer creates by type name and fills with fromJSON.
 */
public interface IWebResponseParam
{
    void fromJSON(JSONObject jsonObj) throws JSONException;
}
