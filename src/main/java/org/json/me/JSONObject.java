// Stand-in for org.json.me.JSONObject of the J2ME JSON library with this app's additions
// (getNullableString, optNullableString, optArray, optIntArray), backed by Android's org.json.JSONObject.
package org.json.me;

import renvolia.mobile.framework.IWebRequestParam;
import renvolia.mobile.framework.serialization.JSONSerializer;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class JSONObject
{
    /** JSON null; opt returns it for a key whose value is null. */
    public static final Object NULL = org.json.JSONObject.NULL;

    /**
     * The wrapped Android object; every value goes in through in and comes out through out, so
     * callers only ever see this package's wrappers.
     */
    final org.json.JSONObject o;

    public JSONObject()
    {
        o = new org.json.JSONObject();
    }

    public JSONObject(String source) throws JSONException
    {
        try
        {
            o = new org.json.JSONObject(source);
        }
        catch (org.json.JSONException e)
        {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Wraps by reference, not a copy: out and JSONArray use it for nested objects, so edits
     * through the wrapper change the parent document.
     */
    JSONObject(org.json.JSONObject o)
    {
        this.o = o;
    }

    /**
     * Value to store: a Vector becomes an array and a request DAO its toJSON object.
     */
    static Object in(Object value) throws JSONException
    {
        if (value instanceof JSONObject) return ((JSONObject) value).o;
        if (value instanceof JSONArray) return ((JSONArray) value).a;
        // toJSON may throw JSONException, which passes straight to the caller of put.
        if (value instanceof IWebRequestParam) return ((IWebRequestParam) value).toJSON().o;
        if (value instanceof Vector)
        {
            org.json.JSONArray array = new org.json.JSONArray();
            // Each element goes back through in, so nested Vectors and DAOs also become arrays and
            // objects; e.g. a Vector of two DAOs becomes an array of their two toJSON objects.
            for (Object element : (Vector) value) array.put(in(element));
            return array;
        }
        // Strings, numbers, booleans, NULL and null pass through unchanged.
        return value;
    }

    static Object out(Object value)
    {
        // Each call builds a new wrapper, so two reads of the same key give different wrapper
        // objects over the same data.
        if (value instanceof org.json.JSONObject) return new JSONObject((org.json.JSONObject) value);
        if (value instanceof org.json.JSONArray) return new JSONArray((org.json.JSONArray) value);
        return value;
    }

    public boolean has(String key)
    {
        return o.has(key);
    }

    public Object opt(String key)
    {
        return out(o.opt(key));
    }

    public Object get(String key) throws JSONException
    {
        try
        {
            // A missing key makes Android's get throw, which becomes a JSONException here.
            return out(o.get(key));
        }
        catch (org.json.JSONException e)
        {
            throw new JSONException(e.getMessage());
        }
    }

    public int getInt(String key) throws JSONException
    {
        try
        {
            // Android's getInt coerces other numbers and numeric strings; any other value throws.
            return o.getInt(key);
        }
        catch (org.json.JSONException e)
        {
            throw new JSONException(e.getMessage());
        }
    }

    public String getString(String key) throws JSONException
    {
        // Any value becomes text: JSON null gives "null", and a nested object gives its JSON text.
        return get(key).toString();
    }

    /** Like getString, but JSON null gives null. */
    public String getNullableString(String key) throws JSONException
    {
        Object value = get(key);
        // Compared by identity, which works because NULL is the one shared sentinel that Android
        // returns.
        return (value == NULL) ? null : value.toString();
    }

    public JSONObject getJSONObject(String key) throws JSONException
    {
        Object value = get(key);
        // get has already wrapped a nested object, so this check sees the wrapper; an array or a
        // scalar throws instead.
        if (value instanceof JSONObject) return (JSONObject) value;
        throw new JSONException("JSONObject[" + key + "] is not a JSONObject.");
    }

    public int optInt(String key)
    {
        // A missing or non-numeric value gives 0.
        return o.optInt(key);
    }

    public boolean optBoolean(String key)
    {
        return o.optBoolean(key);
    }

    public String optString(String key)
    {
        // A missing key gives an empty string rather than null.
        return o.optString(key);
    }

    /** Like optString, but a missing key or JSON null gives null. */
    public String optNullableString(String key)
    {
        Object value = o.opt(key);
        // Android's opt gives null for a missing key and NULL for JSON null; both become null
        // here, and any other value its text, e.g. 5 gives "5".
        return (value == null || value == NULL) ? null : value.toString();
    }

    public String optNullableString(String key, String defaultValue)
    {
        String value = optNullableString(key);
        // An empty string is kept; only an absent value or JSON null falls back to the default.
        return (value == null) ? defaultValue : value;
    }

    public JSONObject optJSONObject(String key)
    {
        // out turns the Android object into the wrapper and passes null through, so the cast
        // holds.
        return (JSONObject) out(o.optJSONObject(key));
    }

    public JSONArray optJSONArray(String key)
    {
        return (JSONArray) out(o.optJSONArray(key));
    }

    /** The array under key decoded into a DAO array of the named type, or null without one. */
    public Object[] optArray(String key, String type)
    {
        JSONArray array = optJSONArray(key);
        return (array == null) ? null : JSONSerializer.constructArray(array, type);
    }

    public int[] optIntArray(String key)
    {
        // Reads the Android array directly; an element that is not numeric becomes 0, e.g.
        // [1,"x",3] gives {1,0,3}.
        org.json.JSONArray array = o.optJSONArray(key);
        if (array == null) return null;
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) values[i] = array.optInt(i);
        return values;
    }

    public Enumeration keys()
    {
        // The keys are copied into a Vector to return an Enumeration, so later puts do not change
        // it.
        Vector keys = new Vector();
        for (Iterator it = o.keys(); it.hasNext();) keys.addElement(it.next());
        return keys.elements();
    }

    public JSONObject put(String key, int value) throws JSONException
    {
        // Boxed and sent through the Object overload, so it follows the same null and conversion
        // rules.
        return put(key, Integer.valueOf(value));
    }

    /** A null value removes the key; NULL stores JSON null. */
    public JSONObject put(String key, Object value) throws JSONException
    {
        try
        {
            // Android's put throws for a NaN or infinite double, which becomes a JSONException.
            o.put(key, in(value));
            return this;
        }
        catch (org.json.JSONException e)
        {
            throw new JSONException(e.getMessage());
        }
    }

    public String toString()
    {
        return o.toString();
    }
}
