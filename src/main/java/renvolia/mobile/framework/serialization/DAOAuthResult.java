package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Authentication reply from the server; each field is read from a JSON key of the same name.
 */
public class DAOAuthResult implements IWebResponseParam
{
	public int ErrorCode;
	public String ErrorMsg;
	public int IsRegistered;
	public int KeyFieldID;
	public int NextLayoutId;
	public int RegStatus;
	public String Token;
	public int UserId;
	public String UserName;
	public String Data;

	public DAOAuthResult()
	{
		super();
	}
	/**
	 * Each getInt throws JSONException when its key is absent or not numeric, so one missing
	 * numeric field fails the whole reply. RegStatus alone is optional and stays 0 without it.
	 */
	public void fromJSON(JSONObject jsonObj) throws JSONException
	{
		ErrorCode = jsonObj.getInt("ErrorCode");
		ErrorMsg = jsonObj.getNullableString("ErrorMsg");
		IsRegistered = jsonObj.getInt("IsRegistered");
		KeyFieldID = jsonObj.getInt("KeyFieldID");
		NextLayoutId = jsonObj.getInt("NextLayoutId");
		RegStatus = jsonObj.optInt("RegStatus");
		Token = jsonObj.getNullableString("Token");
		UserId = jsonObj.getInt("UserId");
		UserName = jsonObj.getNullableString("UserName");
		Data = jsonObj.getNullableString("Data");

	}

}
