/*
 * One field definition read from JSON; getUId derives its uid from Id and Path, and Clone copies
 * it without a checked exception.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One field of a DAOADTGroup. Type is a property type code (Constants).
 */
public class DAOADTGroupProperty implements IWebResponseParam, Cloneable
{
    public int Id;
    public String Path;
    public String Name;
    public int Type;
    public boolean Mandatory;
    public boolean Editable;
    public boolean Visible;
    public int StringSize;
    public int[] ConstraintIds;
    public String DefaultValue;
    public int ObjectType;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        Id = jsonObj.optInt("Id");
        Path = jsonObj.optNullableString("Path");
        Name = jsonObj.optNullableString("Name");
        Type = jsonObj.optInt("Type");
        // optBoolean gives false for an absent key, so a field missing Mandatory, Editable or
        // Visible reads as optional, read-only and hidden.
        Mandatory = jsonObj.optBoolean("Mandatory");
        Editable = jsonObj.optBoolean("Editable");
        Visible = jsonObj.optBoolean("Visible");
        StringSize = jsonObj.optInt("StringSize");
        ConstraintIds = jsonObj.optIntArray("ConstraintIds");
        DefaultValue = jsonObj.optNullableString("DefaultValue");
        ObjectType = jsonObj.optInt("ObjectType");
    }

    /** Same id as DAOPropertyData.getUId gives for this field's values. */
    public String getUId()
    {
        return DAOPropertyData.getUId(Id, Path);
    }

    /** A shallow copy. */
    public DAOADTGroupProperty Clone()
    {
        try
        {
            // Object.clone copies each field, so the copy shares the ConstraintIds array; changing
            // one of its elements shows in both.
            return (DAOADTGroupProperty) clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot occur because the class implements Cloneable; the unchecked wrapper spares
            // callers a try block.
            throw new IllegalStateException(e);
        }
    }
}
