package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * LayoutId is not in the JSON; DAOLayout.fromJSON sets it.
 */
public class DAOLayoutDynamicCell implements IWebResponseParam
{
    public int LayoutId;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
    }
}
