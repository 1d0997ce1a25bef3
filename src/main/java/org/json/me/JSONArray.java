// Stand-in for org.json.me.JSONArray of the J2ME JSON library, backed by Android's org.json.JSONArray.
package org.json.me;

public class JSONArray
{
    /**
     * The wrapped Android array, which holds values in Android form; opt and put convert them
     * through JSONObject.out and JSONObject.in.
     */
    final org.json.JSONArray a;

    public JSONArray()
    {
        a = new org.json.JSONArray();
    }

    /**
     * Wraps the given array by reference, so changes made through either wrapper show in both.
     */
    JSONArray(org.json.JSONArray a)
    {
        this.a = a;
    }

    public int length()
    {
        return a.length();
    }

    public Object opt(int index)
    {
        // A nested Android object or array comes back wrapped; an index out of range gives null.
        return JSONObject.out(a.opt(index));
    }

    public JSONArray put(Object value) throws JSONException
    {
        a.put(JSONObject.in(value));
        return this;
    }

    public JSONObject getJSONObject(int index) throws JSONException
    {
        try
        {
            return new JSONObject(a.getJSONObject(index));
        }
        catch (org.json.JSONException e)
        {
            // Rethrown as this package's checked exception, keeping only the message.
            throw new JSONException(e.getMessage());
        }
    }

    public JSONObject optJSONObject(int index)
    {
        return (JSONObject) JSONObject.out(a.optJSONObject(index));
    }

    public String toString()
    {
        return a.toString();
    }
}
