/*
 * One poll question read from JSON: its order, text, type and display style codes, and its options
 * built through optArray.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTPollQuestion implements IWebResponseParam
{
    public int Id;
    public int Order;
    public String Text;
    public int Type;
    public int DisplayStyle;
    public DAOADTPollOption[] Options;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        Id = jsonObj.optInt("Id");
        // Order, like every int field here, is 0 when its key is absent.
        Order = jsonObj.optInt("Order");
        Text = jsonObj.optNullableString("Text");
        Type = jsonObj.optInt("Type");
        DisplayStyle = jsonObj.optInt("DisplayStyle");
        Options = (DAOADTPollOption[]) jsonObj.optArray("Options", "DAOADTPollOption");
    }
}
