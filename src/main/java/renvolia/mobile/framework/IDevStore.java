/*
 * Declares the device store: key/value access to named inner stores, plus SQL reads and writes
 * over instance data. Reads return DAOInstanceData, which ADDConfig reads by row and column, and
 * writes take an object id, the rows and the SQL to run for them.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;

import java.util.Vector;

/**
 * The device store: Get(name) gives the inner key/value stores (layoutstore, imagestore, ...),
 * which implement this interface too.
 */
public interface IDevStore {
    public Object Get(String key);

    public void Set(String key, Object value);

    public void Set2(String key, Object value);

    public void Update(String key, Object value);

    public Object GetAll();

    public void Reset();

    public void Drop(String key);

    public int GetStoreSize();

    public boolean hasKey(String key);

    public DAOInstanceData getRowsForLocalSQL(String sql, DAOFilterRunInfo ri, DAOADTGroup group) throws Exception;

    /**
     * args fill the query's ? placeholders in order, as in ADDConfig's lookup by id.
     */
    public DAOInstanceData getRowsForRawSQL(String query, String[] args);

    public void execRawSql(String sql, Vector whereArgs, DAOFilterRunInfo ri);

    public void updateData(int objid, DAOInstanceData datalist, String sql);

    public void updateData(int objid, DAOInstanceData datalist, String existsSql, String insertSql, String updateSql);

    public void deleteData(int objid, DAOInstanceData datalist, String deleteSql);

    public String storeImage(String url, String key);

    public void CloseDB();
}
