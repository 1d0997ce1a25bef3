package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A layout with its composites: {"Layout": DAOLayout, "Composites": [DAOADTComposite]}.
 * webResponse keeps the JSON text, which the layout store persists and fromString reads back.
 */
public class DAOADTLayout implements IWebResponseParam
{
    public DAOLayout Layout;
    public DAOADTComposite[] Composites;
    public String webResponse;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        webResponse = jsonObj.toString();
        Layout = new DAOLayout();
        Layout.fromJSON(jsonObj.getJSONObject("Layout"));
        Composites = (DAOADTComposite[]) jsonObj.optArray("Composites", "DAOADTComposite");
    }

    public void fromString(String json) throws JSONException
    {
        fromJSON(new JSONObject(json));
    }
}
