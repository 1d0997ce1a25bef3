package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Only created by type name; the app reads none of its content.
 */
public class DAOAdConfig implements IWebResponseParam
{
    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
    }
}
