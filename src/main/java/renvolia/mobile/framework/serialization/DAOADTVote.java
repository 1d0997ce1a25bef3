package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * An answer to one poll question; Data is the comment. Id and LocalId stay null until it is saved.
 */
public class DAOADTVote extends WebRequestParam
{
    public String Id;
    public String LocalId;
    public Integer QuestionId;
    public int OptionId;
    public String Data;

    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Id", (Id == null) ? JSONObject.NULL : Id);
        jsonObject.put("LocalId", (LocalId == null) ? JSONObject.NULL : LocalId);
        jsonObject.put("QuestionId", (QuestionId == null) ? JSONObject.NULL : QuestionId);
        jsonObject.put("OptionId", OptionId);
        jsonObject.put("Data", (Data == null) ? JSONObject.NULL : Data);
        return jsonObject;
    }
}
