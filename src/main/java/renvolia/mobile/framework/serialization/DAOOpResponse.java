package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The server envelope {"Ret": code, "Msg": text, "Obj": payload}. Obj is decoded as the return
 * type the call asked for: an array element by element, an object as one DAO; a number stays as
 * it is and JSON null gives null.
 */
public class DAOOpResponse implements IWebResponseParam
{
    public int Ret;
    public String Msg;
    public Object Obj;
    String retType;

    public DAOOpResponse(String retType)
    {
        super();
        this.retType = retType;
    }

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        Ret = jsonObj.getInt("Ret");
        Msg = jsonObj.getNullableString("Msg");
        Object obj = jsonObj.opt("Obj");
        if (obj instanceof JSONArray)
            Obj = JSONSerializer.constructArray((JSONArray) obj, retType);
        else if (obj instanceof JSONObject)
            Obj = JSONSerializer.constructObject((JSONObject) obj, retType);
        else if (obj != JSONObject.NULL)
            Obj = obj;
    }
}
