/*
 * Builds the request context JSON sent to the server: the profile and session GUIDs plus a Data
 * list of two key/value pairs describing the device. Because it reads global application state,
 * the config manager and device info must be available when toJSON runs.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.WebRequestParam;

import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAORenvoliaContext extends WebRequestParam
{
	public Vector Data;
	public String InvokeCallContext;
	public String ProfileGUID;
	public String SessionGUID;

	public DAORenvoliaContext()
	{
		super();
	}

	public JSONObject toJSON() throws JSONException
	{
		JSONObject jsonObject = new JSONObject();

		
		int deviceType = Application.getTheConfigMgr().getIntValue(Constants.ConfigId.CONFIG_ID_DEVICETYPE);

		jsonObject.put("ProfileGUID", ProfileGUID);
		jsonObject.put("SessionGUID", SessionGUID);
		
		// Data is rebuilt on each call from fresh entries. The Data and InvokeCallContext fields
		// are not serialized. A device type of 3, for example, is sent as mc = "3".
		Vector arrayList = new Vector();
		
		DAOKVP dkvp = new DAOKVP("mc",Integer.toString(deviceType));
		String deviceId = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
		DAOKVP imei = new DAOKVP("imei",deviceId);
		arrayList.addElement(dkvp);
		arrayList.addElement(imei);
		
		jsonObject.put("Data", arrayList);

		return jsonObject;
	}
}
