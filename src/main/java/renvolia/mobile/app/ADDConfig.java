/*
 * Keeps numbered device settings in the store's config table: reads run a raw query for the value
 * column, and writes replace the whole row while holding the store's lock.
 */
package renvolia.mobile.app;

import android.content.ContentValues;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.IDevConfig;
import renvolia.mobile.framework.Utilities;

/**
 * IDevConfig over the store's config table (id, value).
 */
public class ADDConfig implements IDevConfig
{
    private static final String SELECTSQL = "select value from config where id = ?";

    private final ADDStore _store;

    public ADDConfig() throws Exception
    {
        _store = (ADDStore) Application.getTheApp().GetDeviceFactory().GetStore();
    }

    public String getValue(int id)
    {
        // Takes the first column of the first row, or null when no row matches.
        return Utilities.getValuefromInstanceData(_store.getRowsForRawSQL(SELECTSQL, new String[] { Integer.toString(id) }), 0, 0, null);
    }

    public int getIntValue(int id)
    {
        String value = getValue(id);
        // Integer.parseInt throws NumberFormatException if the stored text is not a number.
        return (value == null) ? 0 : Integer.parseInt(value);
    }

    public void setValue(int id, String value)
    {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("value", value);
        synchronized (_store.lock)
        {
            // replace inserts the row or overwrites one whose key conflicts.
            _store.getWritableDatabase().replace("config", null, values);
        }
    }
}
