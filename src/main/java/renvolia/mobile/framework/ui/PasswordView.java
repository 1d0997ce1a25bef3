/*
 * Turns a form group into a change-password form. EditGroupProperties rewrites the group's fields:
 * the login field becomes mandatory and read-only, the password field becomes the old password,
 * and two cloned fields for the new and retyped password are appended. Render pre-fills the login
 * with the stored user, or else the last logged-in user, and adds Save and Cancel actions. On Save
 * the entered data are checked and sent through CommMgr, and Notify routes the reply to
 * HandleCallback. The four index fields set by EditGroupProperties are reused as positions in the
 * instance data list by ValidateData and HandleCallback.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOAuthResult;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOLoginSchemeMapping;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Vector;

public class PasswordView extends FormView implements INotify
{
	/**
	 * Positions of the login, old, new and retyped password fields in the group's field array,
	 * later used as indexes into the instance data list; they stay 0 until EditGroupProperties
	 * sets them.
	 */
	int loginIdPropIndex, passwordPropIndex, newPasswordPropIndex, renewPasswordPropIndex;
	/**
	 * Property id of the field that the login scheme mapping marks as USERNAME.
	 */
	int loginPropId;

	public PasswordView()
	{
	}

	public PasswordView(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite)
	{
		super(layout, layoutCell, daoADTComposite);
	}

	/**
	 * The clone gets the same composite metadata object by reference, so the field edits made when
	 * one instance renders are seen by the others; the index fields are not carried over and are
	 * set again when the clone renders.
	 */
	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		PasswordView newComp = new PasswordView();
		newComp._daoADTComposite = this._daoADTComposite;
		newComp._layout = layout;
		newComp._layoutCell = layoutCell;
        return newComp; 
	}

    public void Render(Vector loadContext)
    {
        // The group must be rewritten before super.Render so that the base form builds its fields
        // from the edited array.
        _group = (DAOADTGroup)_daoADTComposite.Meta;
        //Clean up existing actions
        _daoADTComposite.Composite.CompositeActions = null;

        //Massage the group properties
        EditGroupProperties();

        super.Render(loadContext);
        // Composite actions were cleared above, so these are the only actions the form shows.
        _devComposite.addAction("Save", Constants.PredefAction.Save);
        _devComposite.addAction("Cancel", Constants.PredefAction.Cancel);
        _devComposite.redrawActions();

        String savedUser = StoreMgr.CredentialStore.GetUser();
		//No saved user: fall back to the last logged-in user
		if(savedUser == null || "".equals(savedUser))
			savedUser = Application.getTheLM().getData(loginPropId);
		// The field is addressed by its property id turned into a string.
		_devComposite.setValue(Integer.toString(loginPropId),	savedUser );
    }

	/**
	 * Fields with ids -1 or -2 mark new and retype fields added by an earlier call; when one is
	 * found, editGroup turns false and the array is left as it is, so a second call does not
	 * append another pair. For example, fields [login, password, email] give a five-slot array:
	 * slot 1 "Old Password", slot 3 "New Password" (id -1), slot 4 "Retype new Password" (id -2),
	 * with newPasswordPropIndex 3 and renewPasswordPropIndex 4.
	 */
	public void EditGroupProperties()
    {
		boolean editGroup = true;
		int	oldPwdPropId = -1;
        DAOADTGroupProperty oldPwdGP = null;

		int origCount = _group.Fields.length;
		// The two extra slots hold the new and retype fields; this array replaces the group's
		// fields only when the rewrite below runs.
		DAOADTGroupProperty[] fields = new DAOADTGroupProperty[origCount + 2];
        DAOADTGroupProperty gp;

		// If several mappings share a usage type, the last one read wins.
		for(int i=0; i<_group.LoginSchemeMapping.length; i++)
		{
			DAOLoginSchemeMapping schemeMap = _group.LoginSchemeMapping[i];
			if(schemeMap.PropUsageType == Constants.PropertyUsageType.USERNAME)
				loginPropId = schemeMap.PropertyId;
			if(schemeMap.PropUsageType == Constants.PropertyUsageType.PASSWORD)
				oldPwdPropId = schemeMap.PropertyId;
		}

		if(_group.Fields != null && _group.Fields.length > 0)
        {
			for(int	i=0;i<_group.Fields.length;	i++)
			{
				if(_group.Fields[i].Id == loginPropId)
				{
					// This is the group's own field object, so setting Mandatory and Editable
					// changes the shared metadata.
					fields[i] = _group.Fields[i];
					fields[i].Mandatory	= true;
					fields[i].Editable = false;
					loginIdPropIndex = i;
				}
				else if(_group.Fields[i].Id == oldPwdPropId)
				{
					oldPwdGP = _group.Fields[i];
					passwordPropIndex = i;
				}
				else if(_group.Fields[i].Id == -1)
				{
					newPasswordPropIndex = i;
					editGroup = false;
				}
				else if(_group.Fields[i].Id == -2)
				{
					renewPasswordPropIndex = i;
					editGroup = false;
				}
				else
					fields[i] = _group.Fields[i];
			}
        }

		// The rewrite runs only when the password field was found and no earlier added fields
		// exist; otherwise _group.Fields is not replaced.
		if(oldPwdGP != null && editGroup)
        {
			gp = oldPwdGP.Clone();
			gp.Mandatory = true;
            gp.Id = -1;
            gp.Name = "New " + gp.Name;

			DAOADTGroupProperty retypePwdGP = oldPwdGP.Clone();
			retypePwdGP.Mandatory = true;
			retypePwdGP.Id = -2;
			retypePwdGP.Name = "Retype new " + retypePwdGP.Name;

			oldPwdGP.Name = "Old " + oldPwdGP.Name;
			fields[passwordPropIndex] = oldPwdGP;

			fields[origCount] = gp;
			fields[origCount + 1] = retypePwdGP;
            _group.Fields = fields;

            newPasswordPropIndex = origCount;
			renewPasswordPropIndex = origCount + 1;
        }
    }

    /**
     * Only replies whose cookie names the change-password call are handled; any other reply is
     * ignored.
     */
    public void Notify(ExecutionContext serverContext, Response serverResponse)
    {
        Cookie cookie = (Cookie)serverContext.getCookie();
        if(cookie.getMethod().equals("EZREADER_CHANGE_PASSWORD"))
        {
             HandleCallback(serverResponse, cookie);
        }
    }

    public void notifyAction(String paramStr)
    {
        // paramStr must hold an integer; parseInt throws otherwise.
        int actionid = Integer.parseInt(paramStr);

		if (actionid == Constants.PredefAction.Save)
		{
            DAOInstanceData	instData = getInstanceData(true);
            instData.InstanceId	= getDataSourceId();

			// ValidateData runs only when validateMandatoryFields returns true, and the request is
			// sent only when both pass.
			if (validateMandatoryFields() && ValidateData(instData))
            {
                ChangePassword(instData);
            }
        }

        // Cancel goes to the base class, while Save never does.
        if (actionid == Constants.PredefAction.Cancel)
        {
			super.notifyAction(paramStr);
        }
    }

    public void ChangePassword(DAOInstanceData data)
    {
        Object[] param = new Object[2];
        param[0] = data;
        param[1] = "app";
        // The instance data go into the cookie, and HandleCallback reads them back through
        // getContext2 to get the new password.
        Cookie cookie = new Cookie("EZREADER_CHANGE_PASSWORD", null, data);
        try
        {
            CommMgr.execute(true, cookie, "EZREADER_CHANGE_PASSWORD", this, param);
        }
        catch (Exception ex)
        {
            // A failed send is only reported and printed; the user sees no status message.
            RenvoliaException.InnerException(ex);
			ex.printStackTrace();
        }
    }

    public void HandleCallback(Response response, Cookie cookie)
    {
		ErrorObject err = response.getError();
        // There are two failure levels: an error on the response itself, and a non-zero ErrorCode
        // in the returned auth result, which shows the server's message.
        if(err.getErrorCode() != 0)
        {
            Confirmation.showStatus("Failed to change password");
        }
        else
        {
            DAOAuthResult authResult = (DAOAuthResult)response.getRetObject();
            if (authResult.ErrorCode == 0)
            {
                Confirmation.showStatus("Password changed successfully");
                DAOInstanceData data = (DAOInstanceData)(cookie.getContext2());
                // The credential store takes the new-password entry, read at newPasswordPropIndex,
                // and only after the server reports success.
                StoreMgr.CredentialStore.UpdatePassword(((DAOPropertyData)(data.DataList.elementAt(newPasswordPropIndex))).Value);
				_layout.Notify(Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_SAVE, _layoutCell._daoLSCell.Ordinal, null, "", "", "");
            }
            else
            {
                Confirmation.showStatus(authResult.ErrorMsg);
            }
        }
    }
    
	/**
	 * Returns false and shows the message on the first failed check. For example, old "a" and new
	 * "a" gives the "different" message; old "a", new "b" and retype "c" gives "Passwords do not
	 * match". The new and retype values are expected to be non-null.
	 */
	public  boolean ValidateData(DAOInstanceData instData)
    {
         //check if the passwords match
        String errMsg = null;

		String	oldPassword	= ((DAOPropertyData)instData.DataList.elementAt(passwordPropIndex)).Value;
		String newPassword = ((DAOPropertyData)instData.DataList.elementAt(newPasswordPropIndex)).Value;
		String retypePassword = ((DAOPropertyData)instData.DataList.elementAt(renewPasswordPropIndex)).Value;

		if(newPassword.equals(oldPassword))
			errMsg = "New password should be different from old password";
		else if(!retypePassword.equals(newPassword))
			errMsg = "Passwords do not match";

         if((errMsg != null) && (errMsg != ""))
        {
            Confirmation.showStatus(errMsg);
            return false;
        }
        else
        {
            return true;
        }
	}

}
