/*
 * Keeps a composite action waiting until a confirmation dialog answers. Call closes the dialog,
 * and only an OK answer sends the stored action id and parameter to the composite.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.ICallBack;

/**
 * Runs a composite action parked behind a confirmation dialog once the user answers OK (0).
 */
public class ActionConfirmationCallBack implements ICallBack
{
    private Composite _composite;
    private int _actionId;
    private Object _param;
    private int _dialogType;

    public ActionConfirmationCallBack(Composite composite, int actionId, Object param, int dialogType)
    {
        _composite = composite;
        _actionId = actionId;
        _param = param;
        _dialogType = dialogType;
    }

    public void Call(CallContext callContext, Object data)
    {
        // The dialog is closed first whatever the answer, using the dialog type given to the
        // constructor.
        _composite.get_container().endDialog(_dialogType);
        // data must be an Integer, and any other type throws ClassCastException here.
        if (Constants.ConfirmationResponse.OK == ((Integer) data).intValue()) {
            _composite.notifyAction(_actionId, _param);
        }
    }
}
