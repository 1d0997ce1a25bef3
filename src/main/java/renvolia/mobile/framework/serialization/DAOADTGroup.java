/*
 * Reads a group's object type, fields, constraints and login scheme mappings from JSON, building
 * each array per element through optArray from its DAO type name.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Metadata of a form, table, search or login composite.
 */
public class DAOADTGroup implements IWebResponseParam
{
    public int ObjectType;
    public DAOADTGroupProperty[] Fields;
    public DAOConstraint[] Constraints;
    public DAOLoginSchemeMapping[] LoginSchemeMapping;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        // optInt gives 0 when ObjectType is absent or not numeric.
        ObjectType = jsonObj.optInt("ObjectType");
        Fields = (DAOADTGroupProperty[]) jsonObj.optArray("Fields", "DAOADTGroupProperty");
        Constraints = (DAOConstraint[]) jsonObj.optArray("Constraints", "DAOConstraint");
        LoginSchemeMapping = (DAOLoginSchemeMapping[]) jsonObj.optArray("LoginSchemeMapping", "DAOLoginSchemeMapping");
    }
}
