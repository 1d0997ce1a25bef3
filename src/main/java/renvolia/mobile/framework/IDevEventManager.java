/*
 * Device hook that syncs the given instance data with the calendar.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;

public interface IDevEventManager {
    public void syncCalendar(DAOInstanceData data);
}
