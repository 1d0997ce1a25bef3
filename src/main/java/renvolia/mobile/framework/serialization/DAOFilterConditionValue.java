/*
 * Serializes one filter condition value into a fresh JSON object holding its Ordinal and Value,
 * with no other side effects.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOFilterConditionValue extends WebRequestParam
{
	public int Ordinal;
	public String Value;
	
	public DAOFilterConditionValue()
	{
		super();
	}

	public JSONObject toJSON() throws JSONException
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Ordinal", Ordinal);
		jsonObject.put("Value", Value);
		
		return jsonObject;
	}
	

}
