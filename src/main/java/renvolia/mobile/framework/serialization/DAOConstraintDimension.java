/*
 * Holds the DimX by DimY pair of a dimensions constraint, and optInt leaves any missing key as 0.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOConstraintDimension implements IWebResponseParam
{
    public int DimX;
    public int DimY;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        DimX = jsonObj.optInt("DimX");
        DimY = jsonObj.optInt("DimY");
    }
}
