/*
 * Reads a poll's ids, type codes and end time from JSON, then its questions, each of which reads
 * its own options, so one fromJSON call fills the whole poll.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Poll definition; read from the JSON kept in the device table Poll.
 */
public class DAOADTPoll implements IWebResponseParam
{
    public int Id;
    public int QnrId;
    public int Type;
    public int VoteType;
    public String EndTime;
    public DAOADTPollQuestion[] Questions;

    public void fromJSON(JSONObject jsonObj) throws JSONException
    {
        Id = jsonObj.optInt("Id");
        QnrId = jsonObj.optInt("QnrId");
        Type = jsonObj.optInt("Type");
        VoteType = jsonObj.optInt("VoteType");
        // EndTime stays text; nothing here parses it as a time.
        EndTime = jsonObj.optNullableString("EndTime");
        Questions = (DAOADTPollQuestion[]) jsonObj.optArray("Questions", "DAOADTPollQuestion");
    }
}
