/*
 * Routes web-service calls either to the server, as a JSON request run by CommRequest, or to local
 * handlers (FilterRequestLocal, ActionRequestLocal) for filters that may run offline and for local
 * actions. A webMethod key is resolved through ServiceHelper into a full method name, a
 * parameter-name list and a return type, and the argument count must match that list. Asynchronous
 * paths hand the resulting IRunnable to ThreadMgr.Execute and return its ExecutionContext, while
 * synchronous paths call Run on the caller's thread and return the Response. init sets up
 * ServiceHelper, which every webMethod-based overload queries. When the device is offline
 * getRequest builds nothing and null flows back to the caller.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAORenvoliaContext;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

// *************************************************************
// CommMgr -- communications manager
// Manages the communication operations
// *************************************************************
public class CommMgr
{
    // *************************************************************
    // Public interface
    // *************************************************************
    public static void init()
    {
        // initialize the Service Helper class
        ServiceHelper.init();
    }

    /**
     * Convenience overload that passes a null invoke call context and a non-secure flag, so the
     * RunFilter2 local shortcut still applies.
     */
    public static ExecutionContext execute(
        boolean showProgress,
        Object cookie,
        String webMethod,
        INotify notify,
        Object[] params)
        throws Exception
    {
        return execute(showProgress, cookie, null, webMethod, notify, false, params);
    }

    /**
     * Here the caller supplies the parameter names and return type, so no ServiceHelper lookup and
     * no local-filter check take place; only the count check guards the call.
     */
    public static ExecutionContext execute(
        boolean showProgress,
        Object cookie,
        String invokeCallContext,
        String methodName,
        String[] pmList,
        String retType,
        INotify notify,
        boolean secure,
        Object[] params)
        throws Exception
    {
        // validate parameter list
        if (pmList.length != params.length)
            throw new Exception("Incorrect number of WebParams");

        return executeInternal(
            showProgress,
            cookie,
            invokeCallContext,
            methodName,
            pmList,
            retType,
            notify,
            secure,
            params);
    }

    public static ExecutionContext execute(
        boolean showProgress,
        Object cookie,
        String invokeCallContext,
        String webMethod,
        INotify notify,
        boolean secure,
        Object[] params)
        throws Exception
    {
        // The RunFilter2 comparison below is made against this resolved name, not against the raw
        // webMethod key.
        String methodName = ServiceHelper.getServiceName(webMethod);

        // is this a RunFilter2 request that can be handled locally?
        if (methodName.compareTo("Reader.asmx/RunFilter2") == 0)
        {
            // get the filter id
            DAOFilterRunInfo ri = (DAOFilterRunInfo)params[0];
            // For RunFilter2 calls, params[0] must be a DAOFilterRunInfo; anything else throws
            // ClassCastException, and an empty array throws ArrayIndexOutOfBoundsException.
            int filterid = ri.FilterId;
            // AllowOffline is keyed by the id as a string (filter 42 becomes "42") and IsLocal by
            // the int; because of short-circuiting, IsLocal is only consulted when AllowOffline
            // returns true.
            if (Application.AllowOffline(Integer.toString(filterid)) && Application.getTheOfflineHelper().IsLocal(filterid))
            {
                // handle locally
                String rettype = ServiceHelper.getServiceReturnType(webMethod);
                // The local path skips the parameter-count check and passes params in both the
                // pmList and params slots.
                return executeLocalFilterInternal(
                    showProgress,
                    cookie,
                    invokeCallContext,
                    methodName,
                    params,
                    rettype,
                    notify,
                    secure,
                    params);
            }
        }

        // get the parameter list
        String[] pmList = ServiceHelper.getServiceParamList(webMethod);

        // get the return type
        String rettype = ServiceHelper.getServiceReturnType(webMethod);

        // validate the parameter list
        if (pmList.length != params.length)
            throw new Exception("Incorrect number of WebParams");

        return executeInternal(
            showProgress,
            cookie,
            invokeCallContext,
            methodName,
            pmList,
            rettype,
            notify,
            secure,
            params);
    }

    // update the profile-specific data from server for the
    // object specified by the objectID parameter
    //
    private static ExecutionContext updateFromServer(
        boolean showProgress,
        Object cookie,
        String invokeCallContext,
        String webMethod,
        INotify notify,
        boolean secure,
        Object[] params,
        int objectID)
        throws Exception
    {
        // The sync request goes through the VM, so no ExecutionContext is produced by this method.
        ExecutionContext ret = null;

        // only do this if device is online
        IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
        // When offline nothing is synced and no request is queued.
        if (cs.isConnected)
        {
            // get the full method name
            String methodName = ServiceHelper.getServiceName(webMethod);

            // get the parameter list
            String[] pmList = ServiceHelper.getServiceParamList(webMethod);

            // get the return type
            String rettype = ServiceHelper.getServiceReturnType(webMethod);

            // validate the parameter list
            if (pmList.length != params.length)
                throw new Exception("Incorrect number of WebParams");

            // add an extra to cookie arg to let user know we're requesting
            // a server update -- we could use this to suppress showing the
            // modal progress dialog.
            Cookie updateCookie = new Cookie((Cookie)cookie);
            // The copied cookie carries this extra so receivers of the notification can tell a
            // server-update sync from an ordinary request; the cast requires cookie to be a
            // Cookie.
            updateCookie.addExtra("server update", "server update");
            // syncDataOnAction takes an array of ids, so the single objectID is wrapped in a
            // one-element array.
            Integer[] syncObjects = new Integer[1];
            syncObjects[0] = new Integer(objectID);
            Application.getTheVM().syncDataOnAction(syncObjects, notify, updateCookie);
        }

        return ret;
    }

    // execute a filter from the controller-framework
    public static ExecutionContext executeCF(
        boolean showProgress,
        Object cookie,
        String invokeCallContext,
        String[] pmList,
        INotify notify,
        boolean secure,
        Object[] params)
        throws Exception
    {
        // The method name and DAOIDM return type are fixed, and no connectivity or AllowOffline
        // check is made before running locally.
        String methodName = "Reader.asmx/RunFilter2";

        // get the filter id
        int filterid = Integer.parseInt(pmList[0]);

        // hardcode the return type
        String rettype = "DAOIDM";

        // The filter id comes from pmList[0]: "17" becomes 17, while a non-numeric or missing
        // first entry throws before any request is created.
        return executeInternalLocalFilterById(
            showProgress,
            cookie,
            invokeCallContext,
            methodName,
            filterid,
            params,
            rettype,
            notify,
            secure,
            params);
    }

    /**
     * Runs a local action through ActionRequestLocal on ThreadMgr, with no ServiceHelper lookup
     * and no parameter-count check.
     */
    public static ExecutionContext executeCL(
        boolean showProgress,
        Object cookie,
        String invokeCallContext,
        String methodName,
        String[] pmList,
        String rettype,
        INotify notify,
        boolean secure,
        Object[] params)
        throws Exception
    {
        return executeInternalCL(
            showProgress,
            cookie,
            invokeCallContext,
            methodName,
            params,
            rettype,
            notify,
            secure,
            params);
    }

    // execute synchronously for use by the framework
    public static Response executeSynchronous(
        boolean showProgress,
        Object cookie,
        String webMethod,
        Object[] params)
        throws Exception
    {
        // Same defaults as the asynchronous short overload: null invoke call context, not secure.
        return executeSynchronous(showProgress, cookie, null, webMethod, false, params);
    }

    public static Response executeSynchronous(
        boolean showProgress,
        Object cookie,
        String invokeCallContext,
        String webMethod,
        boolean secure,
        Object[] params)
        throws Exception
    {
        // Mirrors the asynchronous execute, but each branch returns a finished Response instead of
        // an ExecutionContext.
        String methodName = ServiceHelper.getServiceName(webMethod);

        // is this a RunFilter2 request that can be handled locally?
        if (methodName.compareTo("Reader.asmx/RunFilter2") == 0)
        {
            // get the filter id
            DAOFilterRunInfo ri = (DAOFilterRunInfo)params[0];
            int filterid = ri.FilterId;
            // Same two-stage test as the asynchronous path: the string-keyed AllowOffline check
            // first, then IsLocal.
            if (Application.AllowOffline(Integer.toString(filterid)) && Application.getTheOfflineHelper().IsLocal(filterid))
            {
                // handle locally
                String rettype = ServiceHelper.getServiceReturnType(webMethod);
                return executeLocalFilterSynchronousInternal(
                    showProgress,
                    cookie,
                    invokeCallContext,
                    methodName,
                    params,
                    rettype,
                    secure,
                    params);
            }
        }

        // get the parameter list
        String[] pmList = ServiceHelper.getServiceParamList(webMethod);
        // The return type names the class that JSONSerializer builds from the response body.
        String rettype = ServiceHelper.getServiceReturnType(webMethod);

        // validate the parameter list
        if (pmList.length != params.length)
            throw new Exception("Incorrect number of WebParams");

        return executeSynchronousInternal(
            showProgress,
            cookie,
            invokeCallContext,
            methodName,
            pmList,
            rettype,
            secure,
            params);
    }

    /**
     * Returns null when getRequest returns null, for example when offline, so callers must handle
     * a missing ExecutionContext.
     */
    private static ExecutionContext executeInternal(
        boolean showProgress,
        Object cookie,
        String invokeCallContext,
        String methodName,
        String[] pmList,
        String retType,
        INotify notify,
        boolean secure,
        Object[] params)
        throws Exception
    {
        ExecutionContext ret = null;

        CommRequest commRequest = getRequest(cookie, invokeCallContext, methodName, pmList, retType, notify, secure, params);
        if (commRequest != null)
            ret = ThreadMgr.Execute(showProgress, cookie, notify, commRequest);

        return ret;
    }

    /**
     * Blocks the calling thread until Run returns, and passes a null notify because the caller
     * receives the Response directly.
     */
    static Response executeSynchronousInternal(
        boolean showProgress,
        Object cookie,
        String invokeCallContext,
        String methodName,
        String[] pmList,
        String retType,
        boolean secure,
        Object[] params)
        throws Exception
    {
        Response ret = null;

        CommRequest commRequest = getRequest(cookie, invokeCallContext, methodName, pmList, retType, null, secure, params);
        if (commRequest != null)
            ret = commRequest.Run();

        return ret;
    }

    /**
     * Builds a CommRequest whose JSON body holds a "context" entry followed by one entry per
     * parameter name, in pmList order.
     */
    private static CommRequest getRequest(
        Object cookie,
        String invokeCallContext,
        String methodName,
        String[] pmList,
        String retType,
        INotify notify,
        boolean secure,
        Object[] params)
        throws Exception
    {
        JSONObject jsonObject;

        // is the app currently online?
        IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
        // Offline requests never reach the network; returning null here makes both execute paths
        // return null.
        if (cs.isConnected == false)
        {
            // requests whose cookie has context 5 are dropped silently
            try
            {
                // A cookie that is not a Cookie throws ClassCastException, and a non-numeric
                // context throws NumberFormatException; both are caught below and the dialog is
                // shown instead.
                Cookie c = (Cookie)cookie;
                // Only a context of exactly 5 suppresses the offline message.
                if (Integer.parseInt(c.getContext1()) == 5)
                    return null;
            }
            catch (Exception e)
            {
                // the cookie is not a renvolia.mobile.framework.Cookie or has no numeric context
            }

            // tell user what's going on
            Utilities.showDialogOrToast(cs.msg);
            return null;
        }

        // create URI path
        String baseUrl = Application.getTheConfig().getUrl();
        // A base URL B and method Reader.asmx/RunFilter2 give B/Reader.asmx/RunFilter2.
        String url = baseUrl + "/" + methodName;

        // create JSON string for DAORenvoliaContext
        DAORenvoliaContext context = new DAORenvoliaContext();
        // The current user token becomes the SessionGUID; CommRequest rewrites this field after a
        // re-login retry.
        context.SessionGUID = Application.getUserToken();
        // The profile is always sent as "0".
        context.ProfileGUID = "0";
        context.InvokeCallContext = invokeCallContext;

        // add action-specific parameteres to commRequest 
        try
        {
            // create JSON object and add DAORenvoliaContext first.
            jsonObject = new JSONObject();
            // add DAORenvoliaContext parameter
            jsonObject.put("context", context.toJSON());

            // add other params
            Object value;
            // Indexes params by pmList position, so params must be at least as long as pmList or
            // ArrayIndexOutOfBoundsException escapes, since only JSONException is caught.
            for (int i = 0; i < pmList.length; i++)
            {
                // JSONObject.NULL keeps the key in the body as JSON null.
                if (params[i] == null)
                    value = JSONObject.NULL;
                else
                {
                    // Single IWebRequestParam values serialize themselves and are tested before
                    // the array cases.
                    if (params[i] instanceof IWebRequestParam)
                        value = ((IWebRequestParam)params[i]).toJSON();
                    else if (params[i] instanceof IWebRequestParam[])
                    {
                        // Each element's toJSON result becomes one array item, in the original
                        // order.
                        JSONArray ja = new JSONArray();
                        IWebRequestParam[] paramArray = (IWebRequestParam[])params[i];
                        for (int j = 0; j < paramArray.length; j++)
                            ja.put(paramArray[j].toJSON());
                        value = ja;
                    }
                    else if (params[i] instanceof Object[])
                    {
                        // this could be an array of JSONObject's or just an array of primitives
                        JSONArray ja = new JSONArray();
                        // Array covariance makes any reference array, such as String[], match
                        // Object[]; IWebRequestParam[] was tested first, and primitive arrays such
                        // as int[] fall through to the raw-value branch.
                        Object[] objArray = (Object[])params[i];
                        // Elements go in unconverted, so they must be values JSONArray accepts
                        // directly.
                        for (int j = 0; j < objArray.length; j++)
                            ja.put(objArray[j]);
                        value = ja;
                    }
                    else
                        value = params[i];
                }

                // add the parameter to the JSONObject we've been building up
                jsonObject.put(pmList[i], value);
            }
        }
        catch (JSONException e)
        {
            // The JSON error is logged first, because the rethrown exception carries only a
            // generic message.
            RenvoliaException.InnerException(e);
            // an invalid parameter was passed in
            throw new Exception("Invalid parameter");
        }

        // Only the URL, return type, JSON body and notify reach the request.
        return new CommRequest(url, retType, jsonObject, notify);
    }

    /**
     * Runs the local filter on the calling thread; pmList here holds the raw call arguments, not
     * parameter names.
     */
    private static Response executeLocalFilterSynchronousInternal(
        boolean showProgress,
        Object cookie,
        String invokeCallContext,
        String methodName,
        Object[] pmList,
        String retType,
        boolean secure,
        Object[] params)
        throws Exception
    {
        Response ret = null;

        // A null notify is passed because the result is returned directly rather than through a
        // callback.
        IRunnable filterRequest = new FilterRequestLocal(cookie, methodName, retType, pmList, null);
        if (filterRequest != null)
            ret = filterRequest.Run();

        return ret;
    }

    /**
     * The asynchronous counterpart: the same FilterRequestLocal, but run by ThreadMgr with the
     * caller's notify.
     */
    private static ExecutionContext executeLocalFilterInternal(
        boolean showProgress,
        Object cookie,
        String invokeCallContext,
        String methodName,
        Object[] pmList,
        String retType,
        INotify notify,
        boolean secure,
        Object[] params)
        throws Exception
    {
        IRunnable filterRequest = new FilterRequestLocal(cookie, methodName, retType, pmList, notify);
        return ThreadMgr.Execute(showProgress, cookie, notify, filterRequest);
    }

    /**
     * Builds FilterRequestLocal from an explicit filter id instead of a cookie, and is the path
     * executeCF uses.
     */
    public static ExecutionContext executeInternalLocalFilterById(
        boolean showProgress,
        Object cookie,
        String invokeCallContext,
        String methodName,
        int filterid,
        Object[] pmList,
        String retType,
        INotify notify,
        boolean secure,
        Object[] params)
        throws Exception
    {
        IRunnable filterRequest = new FilterRequestLocal(methodName, retType, pmList, notify, filterid);
        return ThreadMgr.Execute(showProgress, cookie, notify, filterRequest);
    }

    public static ExecutionContext executeInternalCL(
            boolean showProgress,
            Object cookie,
            String invokeCallContext,
            String methodName,
            Object[] pmList,
            String retType,
            INotify notify,
            boolean secure,
            Object[] params)
        throws Exception
    {
        // The ActionRequestLocal receives the method name, return type, arguments and notify, but
        // not the cookie; the cookie goes only to ThreadMgr.Execute.
        IRunnable actionRequest = new ActionRequestLocal(methodName, retType, pmList, notify);
        return ThreadMgr.Execute(showProgress, cookie, notify, actionRequest);
    }
}
