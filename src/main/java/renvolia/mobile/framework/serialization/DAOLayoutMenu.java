package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The Menu part of DAOADTMenu: Style 1 tabs, 2 vertical, 3 grid, 4 context menu.
 */
public class DAOLayoutMenu implements IWebResponseParam
{
    public int Style;
    public DAOLayoutMenuCell[] MenuCells;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        Style = jsonObj.optInt("Style");
        MenuCells = (DAOLayoutMenuCell[]) jsonObj.optArray("MenuCells", "DAOLayoutMenuCell");
    }
}
