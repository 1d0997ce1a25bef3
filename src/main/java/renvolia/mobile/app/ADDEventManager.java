/*
 * Meets IDevEventManager with a syncCalendar that ignores its argument and does nothing.
 */
package renvolia.mobile.app;

import renvolia.mobile.framework.IDevEventManager;
import renvolia.mobile.framework.serialization.DAOInstanceData;

public class ADDEventManager implements IDevEventManager {
	 
	@Override
	public void syncCalendar(DAOInstanceData di)
	{
	}

}
