/*
 * Applies the login reply. A transport error or a nonzero code in the reply shows a status message
 * and stops; otherwise the token, user id and home layout are saved before didLogin runs.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOAuthResult;

/**
 * Handles the anonymous login reply: stores token, user id and home layout, then didLogin.
 */
public class LoginHandler implements INotify {
    public void Notify(ExecutionContext ctx, Response resp) {
        if (resp.getError().getErrorCode() != 0) {
            Application.getTheApp().GetDeviceFactory().GetConfirmation().showStatus("Login failed");
            return;
        }
        DAOAuthResult result = (DAOAuthResult) resp.getRetObject();
        if (result.ErrorCode != 0) {
            Application.getTheApp().GetDeviceFactory().GetConfirmation().showStatus(result.ErrorMsg);
            return;
        }
        Application.setUserToken(result.Token);
        Application.setUserId(result.UserId);
        // The user id is also stored as text through getTheLM().setData, e.g. 42 as "42".
        Application.getTheLM().setData(Constants.Property.PROP_USERID, Integer.toString(result.UserId));
        Application.setHomeLayoutId(result.NextLayoutId);
        // Runs last, after every value above has been set.
        Application.didLogin();
    }
}
