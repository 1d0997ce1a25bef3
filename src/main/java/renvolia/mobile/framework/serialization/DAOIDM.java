package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Reply of the filter and sync methods: the JSON is a DAOInstanceData, which getInner returns.
 */
public class DAOIDM implements IWebResponseParam
{
    DAOInstanceData inner;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        inner = new DAOInstanceData();
        inner.fromJSON(jsonObj);
    }

    public Object getInner()
    {
        return inner;
    }
}
