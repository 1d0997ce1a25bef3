package renvolia.mobile.app;

import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/** Reads the app's device database as the app itself does (tests of jobs that store rows). */
final class DeviceDb {
    /** The first column of the first row, or null when there is none. */
    static String value(String sql, String... args) {
        DAOInstanceData d = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, args.length == 0 ? null : args);
        if (d == null || d.RecordList == null || d.RecordList.isEmpty())
            return null;
        return ((DAOPropertyData) ((DAOInstanceData) d.RecordList.elementAt(0)).DataList.elementAt(0)).Value;
    }
}
