package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.WebRequestParam;

import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The "runInfo" of a filter run. ConditionValues holds DAOFilterConditionValue, SortColumns
 * DAOFilterSortInfo; a null list or PageInfo is sent as JSON null.
 */
public class DAOFilterRunInfo extends WebRequestParam
{
    public int FilterId;
    public Vector ConditionValues;
    public DAOFilterPageInfo PageInfo;
    public Vector SortColumns;
    public boolean ConvertLocal;

    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("FilterId", FilterId);
        jsonObject.put("ConditionValues", (ConditionValues == null) ? JSONObject.NULL : ConditionValues);
        jsonObject.put("PageInfo", (PageInfo == null) ? JSONObject.NULL : PageInfo);
        jsonObject.put("SortColumns", (SortColumns == null) ? JSONObject.NULL : SortColumns);
        jsonObject.put("ConvertLocal", ConvertLocal);
        return jsonObject;
    }
}
