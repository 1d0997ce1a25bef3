/*
 * Caches badge counts per SQL text and tracks whether the notification icon is on. refresh sets
 * the flag. refreshCounts empties the cache and shows the icon when the flag is on, after which
 * fetchCountsCached runs each count query once.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.ui.Menu;

import java.util.Hashtable;

/**
 * Menu badge counts (count SQL run on the device, cached until the next refreshCounts) and the
 * header notification icon, shown while GlobalConfig 2080 is "1"; the icon opens layout 12000610.
 */
public class NotifyMgr {
    private final Hashtable _counts = new Hashtable();
    private boolean _enabled = false;

    public void init() {
        refresh();
    }

    public void refresh() {
        // Any value other than exactly "1", null included, turns notifications off.
        _enabled = "1".equals(Constants.GlobalConfig.GetMCNotifications());
    }

    public void refreshCounts(String countSqls, Menu menu) {
        _counts.clear();
        if (_enabled)
            menu.GetLayout().getContainer().showNotification(true, ConstantString.Images.NOTIFY_IMAGE);
    }

    public int fetchCountsCached(String countSql) {
        Integer count = (Integer) _counts.get(countSql);
        if (count == null) {
            String val = Utilities.getValuefromInstanceData(StoreMgr.FilterResultStore.GetRowsForRawSQL(countSql, null), 0, 0, "0");
            // A cell "7" caches 7 and a null value caches 0; a non-numeric cell throws
            // NumberFormatException before anything is cached.
            count = Integer.valueOf(val == null ? 0 : Integer.parseInt(val));
            _counts.put(countSql, count);
        }
        return count.intValue();
    }

    public void showNotifications() {
        try {
            Application.getTheLM().Load(Constants.Layout.LAYOUT_MOBILE_CLIENT_NOTIFICATIONS, null);
        } catch (RenvoliaException ex) {
            RenvoliaException.InnerException(ex);
        }
    }
}
