package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONObject;

/**
 * Knows which filters run on the device: per filter id the local SQL, the statements attached to it
 * (joined by "@#") and the group whose fields name the result columns. The bundled filters come from
 * table MCOfflineFilter; search composites add theirs through setLocalSQL/setGroup.
 */
public class OfflineHelper
{
    private static String FILTERSELECT = "SELECT cFilterId, cLocalSQL, cAttachSQL, cGroup from MCOfflineFilter";

    private Hashtable localSQL = new Hashtable();
    private Hashtable attLocalSQL = new Hashtable();
    private Hashtable groups = new Hashtable();

    public OfflineHelper()
    {
        DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(FILTERSELECT, null);
        if (idata == null || idata.RecordList == null)
            return;
        for (int i = 0; i < idata.RecordList.size(); i++)
        {
            Vector row = ((DAOInstanceData) idata.RecordList.elementAt(i)).DataList;
            int id = Integer.parseInt(((DAOPropertyData) row.elementAt(0)).Value);
            setLocalSQL(id, ((DAOPropertyData) row.elementAt(1)).Value);
            String att = ((DAOPropertyData) row.elementAt(2)).Value;
            if (att != null && att.length() > 0)
                attLocalSQL.put(Integer.valueOf(id), att);
            String group = ((DAOPropertyData) row.elementAt(3)).Value;
            if (group != null && group.length() > 0)
            {
                try
                {
                    DAOADTGroup g = new DAOADTGroup();
                    g.fromJSON(new JSONObject(group));
                    setGroup(id, g);
                }
                catch (Exception e)
                {
                    RenvoliaException.InnerException(e);
                }
            }
        }
    }

    public boolean IsLocal(int filterId)
    {
        return localSQL.containsKey(Integer.valueOf(filterId));
    }

    public String getLocalSQL(int filterId)
    {
        return (String) localSQL.get(Integer.valueOf(filterId));
    }

    public String getAttLocalSQL(int filterId)
    {
        return (String) attLocalSQL.get(Integer.valueOf(filterId));
    }

    public DAOADTGroup getGroup(int filterId)
    {
        return (DAOADTGroup) groups.get(Integer.valueOf(filterId));
    }

    // A composite without local SQL or meta registers nothing, so its filter keeps running on the server.
    public void setLocalSQL(int filterId, String sql)
    {
        if (sql != null && sql.length() > 0)
            localSQL.put(Integer.valueOf(filterId), sql);
    }

    public void setGroup(int filterId, DAOADTGroup group)
    {
        if (group != null)
            groups.put(Integer.valueOf(filterId), group);
    }

    public DAOInstanceData GetResult(DAOFilterRunInfo runInfo)
    {
        return StoreMgr.FilterResultStore.GetResult(runInfo);
    }
}
