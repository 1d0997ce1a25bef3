/*
 * Decodes one field constraint from server JSON into its Id, its Type and three typed arrays that
 * optArray builds from an element type name. fromJSON fills all three arrays whatever the Type is,
 * so readers pick the array that Type names.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Field constraint: Type 1 range, 3 enumeration, 4 dimensions.
 */
public class DAOConstraint implements IWebResponseParam
{
    public int Id;
    public int Type;
    public DAOConstraintEnum[] Enums;
    public DAOConstraintRange[] Ranges;
    public DAOConstraintDimension[] Dimensions;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        Id = jsonObj.optInt("Id");
        Type = jsonObj.optInt("Type");
        // The cast throws ClassCastException unless optArray returns an array of exactly the named
        // class.
        Enums = (DAOConstraintEnum[]) jsonObj.optArray("Enums", "DAOConstraintEnum");
        Ranges = (DAOConstraintRange[]) jsonObj.optArray("Ranges", "DAOConstraintRange");
        Dimensions = (DAOConstraintDimension[]) jsonObj.optArray("Dimensions", "DAOConstraintDimension");
    }
}
