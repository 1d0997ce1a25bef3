/*
 * Serializes one sort column of a filter run, naming the property by PropertyId plus an optional
 * PropertyPath. An unset PropertyPath is written as JSON null, and Direction and Order go out as
 * plain ints.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOFilterSortInfo extends WebRequestParam
{
    public int PropertyId;
    public String PropertyPath;
    public int Direction;
    public int Order;

    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("PropertyId", PropertyId);
        jsonObject.put("PropertyPath", (PropertyPath == null) ? JSONObject.NULL : PropertyPath);
        jsonObject.put("Direction", Direction);
        jsonObject.put("Order", Order);
        return jsonObject;
    }
}
