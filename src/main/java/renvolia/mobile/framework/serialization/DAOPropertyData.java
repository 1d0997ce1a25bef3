package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One property value of an instance: {"Id": n, "Path": s|null, "Value": s|null}.
 */
public class DAOPropertyData extends WebRequestParam implements IWebResponseParam
{
    public int Id;
    public String Path;
    public String Value;

    public DAOPropertyData()
    {
        super();
    }

    public DAOPropertyData(int id, String path, String value)
    {
        super();
        Id = id;
        Path = path;
        Value = value;
    }

    /** The id the views use for a property: its Id, followed by "_" and the Path if it has one. */
    static String getUId(int id, String path)
    {
        return (path == null || path.length() == 0) ? Integer.toString(id) : id + "_" + path;
    }

    public String getUId()
    {
        return getUId(Id, Path);
    }

    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Id", Id);
        jsonObject.put("Path", (Path == null) ? JSONObject.NULL : Path);
        jsonObject.put("Value", (Value == null) ? JSONObject.NULL : Value);
        return jsonObject;
    }

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        Id = jsonObj.optInt("Id");
        Path = jsonObj.optNullableString("Path");
        Value = jsonObj.optNullableString("Value");
    }
}
