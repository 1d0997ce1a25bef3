/*
 * Decodes one option of an enumeration constraint, an Index and a Name, as DAOConstraint's Enums
 * array holds them.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOConstraintEnum implements IWebResponseParam
{
    public int Index;
    public String Name;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        Index = jsonObj.optInt("Index");
        Name = jsonObj.optNullableString("Name");
    }
}
