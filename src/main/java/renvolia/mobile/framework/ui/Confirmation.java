/*
 * Static helpers that fetch the current app's device factory on each call and forward to its
 * confirmation implementation. show passes back that implementation's int result, and showStatus
 * only forwards the message.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.composite.IDevComposite;

/**
 * Static front over the device factory's IDevConfirmation.
 */
public class Confirmation
{
    public static int show(String message, int type, ICallBack callback, IDevComposite devComposite)
    {
        return Application.getTheApp().GetDeviceFactory().GetConfirmation().show(message, type, callback, devComposite);
    }

    public static void showStatus(String message)
    {
        Application.getTheApp().GetDeviceFactory().GetConfirmation().showStatus(message);
    }
}
