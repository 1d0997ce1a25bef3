/*
 * Decodes one cell of a layout menu, made of its MenuId, MenuItemId, Order, Level and a Visible
 * flag kept as an int. Any key missing from the JSON reads as 0.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOLayoutMenuCell implements IWebResponseParam
{
    public int MenuId;
    public int MenuItemId;
    public int Order;
    public int Level;
    public int Visible;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        MenuId = jsonObj.optInt("MenuId");
        MenuItemId = jsonObj.optInt("MenuItemId");
        Order = jsonObj.optInt("Order");
        Level = jsonObj.optInt("Level");
        Visible = jsonObj.optInt("Visible");
    }
}
