package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Menu metadata: {"Menu": DAOLayoutMenu, "Items": [DAOLayoutMenuItem]}; the menu item loop also
 * indexes Menu.MenuCells, so there are at least as many cells as items.
 */
public class DAOADTMenu implements IWebResponseParam
{
    public DAOLayoutMenu Menu;
    public DAOLayoutMenuItem[] Items;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        JSONObject menu = jsonObj.optJSONObject("Menu");
        if (menu != null)
        {
            Menu = new DAOLayoutMenu();
            Menu.fromJSON(menu);
        }
        Items = (DAOLayoutMenuItem[]) jsonObj.optArray("Items", "DAOLayoutMenuItem");
    }
}
