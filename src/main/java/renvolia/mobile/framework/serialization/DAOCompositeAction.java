/*
 * Reads an action's placement on a composite from JSON: its action id, name, condition key, and
 * its style, position, context and validate codes.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * CompositeId is not in the JSON; DAOComposite.fromJSON sets it.
 */
public class DAOCompositeAction implements IWebResponseParam
{
    public int ActionId;
    public String Name;
    public String ConditionKey;
    public int Style;
    public int Position;
    public int Context;
    public int Validate;
    /**
     * fromJSON never writes this, so a reused instance keeps its earlier value.
     */
    public int CompositeId;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        ActionId = jsonObj.optInt("ActionId");
        Name = jsonObj.optNullableString("Name");
        ConditionKey = jsonObj.optNullableString("ConditionKey");
        Style = jsonObj.optInt("Style");
        Position = jsonObj.optInt("Position");
        Context = jsonObj.optInt("Context");
        Validate = jsonObj.optInt("Validate");
    }
}
