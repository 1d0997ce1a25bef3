package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.ICallBack;

/**
 * Continues the form step that waited for "ignore the changes?" once the user answers OK (0):
 * 1 loads instance instId, 4 starts a new instance, 5 leaves the form.
 */
public class FormViewActionConfirmationCallBack implements ICallBack
{
    private FormView _formView;
    private int _action;
    private int _instId;

    public FormViewActionConfirmationCallBack(FormView formView, int action, int instId)
    {
        _formView = formView;
        _action = action;
        _instId = instId;
    }

    public void Call(CallContext callContext, Object data)
    {
        _formView.get_container().endDialog(Constants.Dialog.OKCANCEL);
        if (Constants.ConfirmationResponse.OK != ((Integer) data).intValue()) {
            return;
        }
        switch (_action) {
        case Constants.PredefActionType.Load:
            _formView.LoadDiscardingChanges(null, _instId);
            break;
        case Constants.PredefActionType.New:
            _formView.NewDiscardingChanges();
            break;
        case Constants.PredefActionType.Cancel:
            _formView.CancelDiscardingChanges();
            break;
        }
    }
}
