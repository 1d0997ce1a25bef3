package renvolia.mobile.framework;

import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.serialization.DAOAuthResult;
import renvolia.mobile.framework.serialization.DAOOpResponse;
import renvolia.mobile.framework.serialization.JSONSerializer;
import renvolia.mobile.framework.ui.Login;

import org.json.me.JSONException;
import org.json.me.JSONObject;

// *************************************************************
// CommRequest
// Deals with the services of communicating with the server
// *************************************************************
public class CommRequest implements IRunnable
{
    // *************************************************************
    // public & overridden methods
    // *************************************************************

    // Run
    @Override
    public Response Run()
    {
        Response response = null;

        // Any exception, including one from the error checks below, is logged. The response
        // obtained so far is then returned, possibly null.
        try
        {
            // do the comm
            response = RunInternal();

            // Error -101 or the message "Session expired" triggers one re-login with the stored
            // login data and a single retry. Error -104 logs the user out.
            int errorCode = response.getError().getErrorCode();
            // check for failure to login or session expiration
            if ((Constants.ErrorCodes.SESSION_EXPIRED == errorCode) ||
                (response.getError().getErrorMsg().equals("Session expired")))
            {
                // get LoginData
                String loginDataJson = Application.getTheConfigMgr().getValue(Constants.ConfigId.CONFIG_ID_LOGIN_DATA);
                // Without stored login data, the original error response is returned.
                if (loginDataJson != null)
                {
                    // convert JSON to JSONObject
                    JSONObject loginData;
                    try
                    {
                        loginData = new JSONObject(loginDataJson);

                        // login
                        Response loginResponse;
                        try
                        {
                            // The re-login is synchronous on this thread. Its String cookie is not
                            // a Cookie, so the offline dialog would be shown.
                            loginResponse = CommMgr.executeSynchronous(
                                true, "EZREADER_LOGIN", "EZREADER_LOGIN", new Object[] {loginData, "app"});

                            // reset contextToken
                            if (handleLoginRetryResponse(loginResponse))
                            {
                                // retry web request with new context token
                                response = RunInternal();
                            }
                        }
                        catch (Exception e)
                        {
                            RenvoliaException.InnerException(e);
                        }
                    }
                    catch (JSONException e)
                    {
                        RenvoliaException.InnerException(e);
                    }
                }
            }
            else if (Constants.ErrorCodes.INVALIDLOGINDETAILS == errorCode)
            {
                // unrecognized credentials: log the user out
                synchronized(SyncloginFailed)
                {
                    // The token is read before invalidation. Navigation and the message happen
                    // only if a user was signed in.
                    String currentToken = Application.getUserToken();

                    // 1) invalidate the current user
                    Login.invalidateUser();

                    if (currentToken != null)
                    {
                        // 2) send the user to the home screen
                        Application.getTheLM().setPostLoginLayout(-1);
                        Application.loadHomeScreen();

                        // 3) show message letting user know that their
                        // username or password was not recognized.
                        final IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
                        Application.getTheApp().Enqueue(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                confirmation.showStatus("Sorry, unrecognized username or password.");
                            }
                        });
                    }
                }
            }
        }
        catch (Exception ex)
        {
            RenvoliaException.InnerException(ex);
        }

        return response;
    }

    // *************************************************************
    // Constructors
    // *************************************************************
    CommRequest(String url, String retType, JSONObject requestData, INotify notify)
    {
        this.url = url;
        this.retType = retType;
        this.requestData = requestData;
        this.notify = notify;
    }

    // *************************************************************
    // Other methods
    // *************************************************************
    public Response RunInternal()
    {
        // convert json to a string
        String encodedData = requestData.toString();
        Object retObject = null;

        // initiate the connection and get the response
        Trace.WriteInfo("CommRequest.Run", "Before getCommunicationStream for " + url);
        IDevUtil.CommResponse cr = Application.getTheApp().GetDeviceFactory().GetUtil().getCommunicationStream(url, encodedData);
        Trace.WriteInfo("CommRequest.Run", "After getCommunicationStream");

        // determine the type of response returned
        boolean isJSON;
        // A prefix match also accepts values such as "application/json; charset=utf-8". A missing
        // content type counts as non-JSON.
        if (cr.contentType != null && cr.contentType.startsWith("application/json"))
            isJSON = true;
        else
            isJSON = false;

        // default the error values
        int errorCode = cr.errorCode;
        // A nonzero transport error is kept, and the body is not parsed.
        String errorMessage = cr.errorMessage;

        // if no error then process the response
        if (errorCode == 0 && isJSON)
        {
            // construct object from json
            DAOOpResponse opResponse = (DAOOpResponse)JSONSerializer.constructObjectFromWebResponse(cr.content, retType);
            if (opResponse != null)
            {
                // The server's own result code and message override the transport values.
                errorCode = opResponse.Ret;
                errorMessage = opResponse.Msg;
                retObject = opResponse.Obj;
            }
            else
            {
                errorCode = Error.ERROR_GENERAL;
                errorMessage = "No response";
            }
        }

        // build the response from the error values and the returned object
        ErrorObject errorObject = new ErrorObject(errorCode, errorMessage);

        // With a transport error or a non-JSON body, the returned object is null. A non-JSON body
        // with transport code 0 still reports code 0.
        return new Response(errorObject, retObject);
    }

    /**
     * Returns true only when both the transport code and the authentication code are 0 and the
     * context was rewritten.
     */
    private boolean handleLoginRetryResponse(Response resp)
    {
        boolean ok = false;
        if (resp.getError().getErrorCode() == 0)
        {
            // The login call must return a DAOAuthResult. A cast failure propagates to the catch
            // in Run, and no retry happens.
            DAOAuthResult result = (DAOAuthResult)resp.getRetObject();
            if (result.ErrorCode == 0)
            {
                // record the token
                String newToken = result.Token;
                // The token is stored globally, so requests built later carry it too. The
                // SessionGUID in this request's own body is also rewritten, so the retry uses the
                // new token.
                Application.setUserToken(newToken);

                // modify the request data
                try
                {
                    // get the DAORenvoliaContext parm
                    JSONObject contextJson = (JSONObject)requestData.get("context");
                    // update the SessionGUID 
                    contextJson.put("SessionGUID", newToken);
                    // put context back into requestData
                    requestData.put("context", contextJson);

                    // reissue the request
                    ok = true;
                }
                catch (JSONException e)
                {
                    RenvoliaException.InnerException(e);
                }
            }
        }

        return ok;
    }

    // *************************************************************
    // Data members
    // *************************************************************
    String url;
    String retType;
    JSONObject requestData;
    INotify notify;

    /**
     * Static, so handling of -104 is serialized across every CommRequest instance.
     */
    static Object SyncloginFailed = new Object();
}
