package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A composite with its metadata. Meta is a DAOADTMenu when its JSON has "Menu", else a
 * DAOADTGroup. StyleJson, when present, is the style template of a table.
 */
public class DAOADTComposite implements IWebResponseParam
{
    public DAOComposite Composite;
    public Object Meta;
    public DAOAction[] Actions;
    public JSONObject StyleJson;
    public String LocalSQL;
    public String LocalSQLBB;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        Composite = new DAOComposite();
        Composite.fromJSON(jsonObj.getJSONObject("Composite"));
        JSONObject meta = jsonObj.optJSONObject("Meta");
        if (meta != null)
        {
            Meta = JSONSerializer.constructObject(meta, meta.has("Menu") ? "DAOADTMenu" : "DAOADTGroup");
        }
        Actions = (DAOAction[]) jsonObj.optArray("Actions", "DAOAction");
        StyleJson = jsonObj.optJSONObject("StyleJson");
        LocalSQL = jsonObj.optNullableString("LocalSQL");
        LocalSQLBB = jsonObj.optNullableString("LocalSQLBB");
    }
}
