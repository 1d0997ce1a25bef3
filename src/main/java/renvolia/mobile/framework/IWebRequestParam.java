package renvolia.mobile.framework;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A request parameter that CommMgr sends as the JSON object toJSON returns.
 */
public interface IWebRequestParam
{
    JSONObject toJSON() throws JSONException;
}
