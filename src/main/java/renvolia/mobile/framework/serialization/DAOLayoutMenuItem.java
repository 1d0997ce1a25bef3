/*
 * Reads one layout menu item and keeps the count SQL text that suits the configured database type,
 * so the application's config manager must be set up before parsing.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOLayoutMenuItem implements IWebResponseParam
{
	public String CountSql;
	public String ExpressionSql;
	public int Id;
	public String Image;
	public String ItemData;
	public String Name;
	public int Type;

	public DAOLayoutMenuItem()
	{
		super();
	}

	public void fromJSON(JSONObject jsonObj) throws JSONException
	{
		Image = jsonObj.getNullableString("M");
		ItemData = jsonObj.getNullableString("D");
		Name = jsonObj.getNullableString("N");
		Type = jsonObj.getInt("T");
		int dbType = Application.getTheConfigMgr().getIntValue(Constants.ConfigId.CONFIG_ID_DBTYPE);
		if (dbType == Constants.Database.Sqlite) 
		{
			CountSql = jsonObj.getNullableString("S");
		}
		else 
		{
			CountSql = jsonObj.getNullableString("SU");
			if (CountSql == null) 
			{
				CountSql = jsonObj.getNullableString("S");
			}
		}
		ExpressionSql = jsonObj.getNullableString("E");
		Id = jsonObj.getInt("I");
	}

}
