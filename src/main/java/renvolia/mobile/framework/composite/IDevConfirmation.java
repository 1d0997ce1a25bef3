package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.ui.IDevContainer;

/**
 * Dialogs and status messages. The dialog's answer reaches the ICallBack as an Integer: 0 for OK,
 * 1 for Cancel.
 */
public interface IDevConfirmation
{
    public int show(String message, int type, ICallBack callback, IDevComposite devComposite);

    public int show(String message, int type, ICallBack callback, IDevContainer container);

    /** Returns false when no pop-up was shown, so the caller falls back to showStatus. */
    public boolean showPopUp(String message, IDevContainer container);

    public void showStatus(String message);
}
