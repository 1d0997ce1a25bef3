/*
 * Carries one object instance or a result set between the app and the server in both directions.
 * toJSON writes the scalar fields and puts both Vectors into the object. fromJSON rebuilds
 * DataList as DAOPropertyData and RecordList as DAOInstanceData through
 * JSONSerializer.constructVector, so each row is decoded by this same method and may hold rows of
 * its own. toJSONString wraps toJSON for callers that want text without handling JSONException.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.WebRequestParam;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * An instance (DataList of DAOPropertyData) or a result set (RecordList of DAOInstanceData rows).
 * A null list is sent as JSON null and read back as null.
 */
public class DAOInstanceData extends WebRequestParam implements IWebResponseParam
{
    public int ObjectType;
    public int InstanceId;
    public boolean UseCtxTZ;
    public Vector DataList;
    public Vector RecordList;

    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ObjectType", ObjectType);
        jsonObject.put("InstanceId", InstanceId);
        jsonObject.put("UseCtxTZ", UseCtxTZ);
        jsonObject.put("DataList", (DataList == null) ? JSONObject.NULL : DataList);
        jsonObject.put("RecordList", (RecordList == null) ? JSONObject.NULL : RecordList);
        return jsonObject;
    }

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        ObjectType = jsonObj.optInt("ObjectType");
        InstanceId = jsonObj.optInt("InstanceId");
        UseCtxTZ = jsonObj.optBoolean("UseCtxTZ");
        JSONArray list = jsonObj.optJSONArray("DataList");
        // A DataList that is absent or not an array stays null rather than becoming an empty
        // Vector, so readers must check for null.
        DataList = (list == null) ? null : JSONSerializer.constructVector(list, "DAOPropertyData");
        list = jsonObj.optJSONArray("RecordList");
        RecordList = (list == null) ? null : JSONSerializer.constructVector(list, "DAOInstanceData");
    }

    /** The toJSON text, or null if it cannot be built. */
    public String toJSONString()
    {
        try
        {
            return toJSON().toString();
        }
        catch (JSONException e)
        {
            // The failure is passed to RenvoliaException.InnerException and turned into a null
            // result, so callers must test for null.
            RenvoliaException.InnerException(e);
            return null;
        }
    }
}
