/*
 * Builds the page part of a filter run as a PageSize and PageNumber object, and toJSON makes a new
 * JSONObject on each call from the fields' current values.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Page of a filter run; PageNumber counts from 1.
 */
public class DAOFilterPageInfo extends WebRequestParam
{
    public int PageSize;
    public int PageNumber;

    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("PageSize", PageSize);
        jsonObject.put("PageNumber", PageNumber);
        return jsonObject;
    }
}
