// Stand-in for org.json.me.JSONException of the J2ME JSON library: a checked exception.
package org.json.me;

public class JSONException extends Exception
{
    public JSONException(String message)
    {
        super(message);
    }
}
