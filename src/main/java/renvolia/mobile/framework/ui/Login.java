/*
 * Drives a login form composite that can sign in either from credentials already held in the
 * credential store or from values the user types. On render it builds the login instance data from
 * the login scheme mappings; if the first entry has a non-blank value it logs in at once, and
 * otherwise it draws the form with a Login action and an optional Reset Password action. Each
 * attempt sends one asynchronous call through CommMgr with this object as the listener, and Notify
 * routes the reply to handleLogin. A rejected login resets the stored credentials, while a
 * successful one may first show terms and conditions before it stores the session details and
 * calls Application.didLogin. The _autoLogin field carries whether the pending attempt used stored
 * credentials.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevTAndC;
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

public class Login extends FormView implements INotify
{
	public Login(){}
	public Login(Layout layout,LayoutCell layoutCell, DAOADTComposite daoADTComposite)
	{
		super(layout,layoutCell,daoADTComposite);
	}

	@Override
	public Composite Clone(Layout layout,LayoutCell layoutCell)
	{
		// The clone shares the same composite definition but is bound to the given layout and
		// cell; per-instance state such as _autoLogin starts at its default.
		Login l = new Login();
		l._daoADTComposite = _daoADTComposite;
		l._layout = layout;
		l._layoutCell = layoutCell;
		
		return l;
	}

    /**
     * Set by DoLogin and read when the server rejects the login, so that only an automatic attempt
     * re-renders the form.
     */
    boolean _autoLogin = false;
	@Override
	public void Render(Vector loadContext)
	{
		_group = (DAOADTGroup) _daoADTComposite.Meta;
		_daoADTComposite.Composite.CompositeActions = null;
		// Runs before the credential check so _showResetPassword is already set if the form has to
		// be drawn.
		LoadCompData();
		try {

            // After a "Failed" login status this returns null, so a rejected login leads to the
            // form being drawn instead of another automatic attempt.
            DAOInstanceData daoInst = GetLoginCredential();
            if (isCredentialPresent(daoInst))
             {
                 this.DoLogin(true);
             }
            else
                ReRender(null);

        } catch (Exception ex) {
            RenvoliaException.InnerException(ex);
        }
	}
	
    public void ReRender(Vector loadContext)
    {
        // The base render draws the fields first; the actions are then added and redrawn on top of
        // that view.
        super.Render(loadContext);
        
        // -5: login action, -7: reset password action
        _devComposite.addAction("Login", Constants.PredefAction.Login);
        if (_showResetPassword)
            _devComposite.addAction("Reset Password", Constants.PredefAction.ResetPwd);
        
		_devComposite.redrawActions();
		
		String alternateLink = getCDValue("MCAlternateLink","");
		if((alternateLink != null) && alternateLink.length()>0)
		{
			_devFormView.showAlternateLink(alternateLink);
		}
		// Load completion is signalled only on this form-drawing path; an automatic login that
		// succeeds ends in Application.didLogin instead.
		setLoadCompleted();
    }

      boolean _showResetPassword = false;

    @Override
    public void LoadCompData()
    {
      // Defaults to false when the composite data has no ResetPassword value.
      _showResetPassword = getCDValue("ResetPassword", false);
    }

    private boolean isCredentialPresent(DAOInstanceData daoInst)
    {
        // Only the first DataList entry is checked, which is the first mapped field in
        // group.Fields order; for example a stored user name of "  " trims to length 0, so no
        // automatic login happens.
        if (daoInst != null && daoInst.DataList != null) {
            DAOPropertyData daoPropData = (DAOPropertyData)daoInst.DataList.elementAt(0);
            if (daoPropData != null &&  daoPropData.Value != null && daoPropData.Value.trim().length() > 0)
             return true;
            else
                return false;
        }
        else
            return false;
    }

	
	@Override
	public void Notify(ExecutionContext ctx, Response res)
    {
		// Only replies whose cookie method is the login call are handled; any other reply is
		// ignored.
		Cookie cookieObj = (Cookie) ctx.getCookie();
		if(cookieObj.getMethod().equals("EZREADER_LOGIN"))
		{
			handleLogin(res,cookieObj);
		}
		
		
	}
	
	@Override
	public void notifyAction(int actionId, Object param)
    {
		// Reset Password opens its own layout; every other action id is treated as Login and goes
		// through mandatory-field validation first.
		if (actionId == Constants.PredefAction.ResetPwd) {

            try {
                Application.getTheLM().Load(Constants.Layout.LAYOUT_MC_RESET_PASSWORD,null);
            } catch (RenvoliaException be) {
                RenvoliaException.InnerException(be);
                be.printStackTrace();
            }
        }
        else
        {
		if (validateMandatoryFields())
			DoLogin(false);
        }
	}

    @Override
    protected boolean validateMandatoryFields()
        {
            return super.validateMandatoryFields();
    }
	
	public void DoLogin(boolean relog)
	{
		_autoLogin = relog;
		if (!relog)
		{
            // For a manual login the typed values are stored first and the status is cleared to
            // "", so the GetLoginCredential call below does not return null after an earlier
            // "Failed" and reads back these same values.
            int lsid = _daoADTComposite.Composite.DataSource;
            DAOInstanceData daoInstanceData = getInstanceData(true);
            daoInstanceData.InstanceId = lsid;

            PersistCredential(daoInstanceData);

            StoreMgr.CredentialStore.StoreLoginStatus("");
		}

		DAOInstanceData dataLogin = GetLoginCredential();
		
		String url = "app";
		// The instance data put in the cookie is what handleLogin later reads through getContext2
		// and saves as the login data JSON.
		Cookie cookie = new Cookie("EZREADER_LOGIN" , null, dataLogin);
		
		try {
			// The call returns without a result; the reply arrives later in Notify.
			CommMgr.execute(true, cookie,"EZREADER_LOGIN" ,this ,new Object[] {dataLogin, url});
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
			e.printStackTrace();
		}
	}
	
	private void handleLogin(Response res,Cookie cookie)
	{
		ErrorObject err = res.getError();
		// A transport-level error only shows a status and leaves the stored credentials alone,
		// unlike a rejection from the server below.
		if(err.getErrorCode() != 0)
		{
            Confirmation.showStatus("Login failed");
		}
		else
		{
			final DAOAuthResult result = (DAOAuthResult) res.getRetObject();
			if(result.ErrorCode != 0)
			{
				Confirmation.showStatus(result.ErrorMsg);
	                 // resetCredentials sets the status to "Failed", so the Render that follows
	                 // gets null credentials and draws the form rather than retrying in a loop.
	                 Login.resetCredentials();
	                 if (_autoLogin)
				Render(null);
			}
			else
			{
				//terms and conditions are handled unless config value 9 is "1"
				String tncEnabledStr = Application.getTheConfigMgr().getValue(9);
				// Terms and conditions are handled unless config value 9 is exactly "1".
				if (tncEnabledStr == null ||  tncEnabledStr == "" || !tncEnabledStr.equals("1") )
				{
					final String tncMessage = Constants.GlobalConfig.GetTnCMessage();
                    // An empty message skips the dialog and completes the login directly.
                    if(tncMessage != "" && tncMessage.length()>0)
					{
					//clear user name and password
					StoreMgr.CredentialStore.Reset();
					// Credentials were cleared just above, so on acceptance the callback re-reads
					// the form through getInstanceData rather than GetLoginCredential, whose store
					// lookups would now come back empty.
					IDevTAndC tnc = Application.getTheApp().GetDeviceFactory().GetTermsnConditions();
					tnc.setCallback(new MyCallBack()
					{
						@Override
						public void Call(CallContext ctx, Object data)
						{
							// A data value of 0 means acceptance; any other number clears the
							// token, and a non-numeric value makes parseInt throw.
							if(Integer.parseInt(data.toString())==0)
							{
								handleLogin(result, cookie, getInstanceData(true));
							}
							else
							{
								Application.setUserToken("");
							}
					
						}
					});
					// The token is set before the dialog opens and is cleared again if the terms
					// are declined.
					Application.setUserToken(result.Token);
					tnc.show();
					}
					else handleLogin(result, cookie, GetLoginCredential());
				}
				else handleLogin(result, cookie, GetLoginCredential());
			}
		}
	}
	/**
	 * Adds nothing to ICallBack; it only serves as the base type for the anonymous callback above.
	 */
	abstract class MyCallBack implements ICallBack
	{
	
	};

    /**
     * Completes a successful login: the credentials are stored and the status becomes "Success",
     * and a failure there is only logged, so the login still goes on. The session values are set
     * before didLogin, which comes last.
     */
    void handleLogin(DAOAuthResult result, Cookie cookie, DAOInstanceData daoInst)
    {
        try {
                PersistCredential(daoInst);
                StoreMgr.CredentialStore.StoreLoginStatus("Success");
            } catch (Exception ex) {
                RenvoliaException.InnerException(ex);
            }
        // This is the snapshot taken in DoLogin, not daoInst, so the saved login data is always
        // what was sent to the server.
        DAOInstanceData loginData = (DAOInstanceData)cookie.getContext2();
        String loginDataJson = loginData.toJSONString();
        Application.getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_LOGIN_DATA, loginDataJson);
        //SetLoginParams
        Application.setUserToken(result.Token);
        Application.setUserId(result.UserId);
        Application.getTheLM().setData(Constants.Property.PROP_USERID, Integer.toString(result.UserId));
        Application.setAttendeeType("11");
                Application.setHomeLayoutId(result.NextLayoutId);
        Application.didLogin();
    }

    public DAOInstanceData GetLoginCredential()
     {
        DAOInstanceData daoInstData = null;
        // Only a status of exactly "Failed" suppresses the credentials; "" or "Success" lets them
        // be built.
        boolean isLoginFailed = (StoreMgr.CredentialStore.LastLoginStatus().compareTo("Failed") == 0)?true:false ;
        if(!isLoginFailed)
        {
            daoInstData = new DAOInstanceData();
            daoInstData.InstanceId = _daoADTComposite.Composite.DataSource;
            daoInstData.DataList = new Vector();
            
            DAOADTGroup group = (DAOADTGroup) _daoADTComposite.Meta;
            DAOLoginSchemeMapping[] loginSchemeMappings = group.LoginSchemeMapping;
            if( group != null && group.Fields != null)
            {
                // Each field gets one DataList entry per mapping whose PropertyId equals its Id,
                // so an unmapped field adds nothing and a field matched twice adds two entries.
                // Usage types other than the ones handled here add an entry with a null value.
                int count = group.Fields.length;
                for(int i=0; i<count; i++)
                {
                    DAOADTGroupProperty grpProp = group.Fields[i];
                    for(int j=0; j< loginSchemeMappings.length; j++)
                    {
                        String propValue = null;
                        if(grpProp.Id == loginSchemeMappings[j].PropertyId)
                        {
                            // usage type 1: user name
                            if(loginSchemeMappings[j].PropUsageType == Constants.PropertyUsageType.USERNAME)
                            {
                                // The stored user name wins; the layout manager's data for the
                                // same property id is only a fallback when it is null or empty.
                                propValue = StoreMgr.CredentialStore.GetUser();
                                if(propValue==null || "".equals(propValue))
                                   propValue = Application.getTheLM().getData(grpProp.Id);
                            }
                            // usage types 2 and 4: password / token
                            else if( loginSchemeMappings[j].PropUsageType == Constants.PropertyUsageType.PASSWORD ||
                                    loginSchemeMappings[j].PropUsageType == Constants.PropertyUsageType.EXTERNAL_PASSWORD)
                            {
                                propValue = StoreMgr.CredentialStore.GetPassword();
                                if(propValue==null || "".equals(propValue))
                                   propValue = Application.getTheLM().getData(grpProp.Id);
                            }
                            // usage type 5: device id
                            else if( loginSchemeMappings[j].PropUsageType == 5 )
                            {
                                // Only the IMEI property is filled with the device id; any other
                                // type-5 field gets a null value.
                                if(grpProp.Id == Constants.Property.PROPID_CONF_REGISTRATION_DEVICE_IMEI) {
                                    propValue = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
                                }
                            }

                            daoInstData.DataList.addElement(new DAOPropertyData(grpProp.Id,
                                        grpProp.Path, propValue));
                        }

                    }
                }
            }
        }
        return daoInstData;
     }

    /**
     * Marks the login as "Failed", which makes GetLoginCredential return null and so stops
     * automatic login on the next render; any exception from clearing the user id property is
     * ignored.
     */
    public static void resetCredentials()
    {
            try {
                Application.getTheLM().setData(Constants.Property.PROP_USERID, Integer.toString(0));
            } catch (Exception be) {
            }

            StoreMgr.CredentialStore.StoreLoginStatus("Failed");
            Application.setUserToken("");
            Application.setUserId(0);
            StoreMgr.CredentialStore.StoreUser("");
            StoreMgr.CredentialStore.UpdatePassword(null);
    }

    /**
     * Unlike resetCredentials, this sets the token to null rather than "", leaves the user id
     * untouched and also clears the saved login data config value.
     */
    public static void invalidateUser()
    {
            Application.setUserToken(null);

            StoreMgr.CredentialStore.StoreLoginStatus("Failed");
            StoreMgr.CredentialStore.StoreUser("");
            StoreMgr.CredentialStore.UpdatePassword(null);
            Application.getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_LOGIN_DATA,null);
    }

    @Override
    public void PersistCredential(DAOInstanceData daoInstanceData)
    {
        DAOADTGroup group = (DAOADTGroup) _daoADTComposite.Meta;
        DAOLoginSchemeMapping[] loginSchemeMappings = group.LoginSchemeMapping;
        // Null data or a null list stores nothing; entries whose ids match no mapping, or that map
        // to other usage types such as the device id, are skipped.
        if(daoInstanceData == null || daoInstanceData.DataList == null) return;

        int count = daoInstanceData.DataList.size();
        for(int i=0; i<count; i++)
        {
            DAOPropertyData propData = (DAOPropertyData) daoInstanceData.DataList.elementAt(i);
            for (int j = 0; j < loginSchemeMappings.length; j++) {
                if (propData.Id == loginSchemeMappings[j].PropertyId) {
                    if (loginSchemeMappings[j].PropUsageType == Constants.PropertyUsageType.USERNAME) {
                        StoreMgr.CredentialStore.StoreUser(propData.Value);
                    } else if (loginSchemeMappings[j].PropUsageType == Constants.PropertyUsageType.PASSWORD ||
                            loginSchemeMappings[j].PropUsageType == Constants.PropertyUsageType.EXTERNAL_PASSWORD) {
                        StoreMgr.CredentialStore.UpdatePassword(propData.Value);
                    }
                }
            }
            
        }
    }

}
