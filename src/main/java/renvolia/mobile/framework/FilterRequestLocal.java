/*
 * Runs filters through Application.getTheOfflineHelper().GetResult, which turns a
 * DAOFilterRunInfo, whose condition values are numbered from 1, into a DAOInstanceData. The static
 * RunFilter methods build the run info and let any exception propagate. Run, the IRunnable entry
 * point, wraps the result in a Response; a failing GetResult there is logged and yields an empty
 * DAOInstanceData, while other failures go to RenvoliaException and make it return null. The
 * constructor decides the input: the cookie form expects a ready run info in pmList[0], and the
 * filter-id form expects a DAOInstanceData there and builds the run info itself.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Vector;

public class FilterRequestLocal implements IRunnable { 

	/**
	 * Set only by the filter-id constructor; it selects which branch Run takes.
	 */
	boolean createRunInfo = false;
	int filterid = -1;
	
	/**
	 * Cookie form: pmList[0] must be a DAOFilterRunInfo, and the cookie is read in Run only when
	 * that run info carries the one filter id checked there.
	 */
	FilterRequestLocal(Object cookie,
			String methodName, String retType, Object[] pmList, INotify notify) {
		this.methodName = methodName;
		this.retType = retType;
		this.pmList = pmList;
		this.notify = notify;
		this.cookie = cookie;
	}
	
	String methodName;
	String retType;
	Object[] pmList;
	INotify notify;
	Object cookie = null;
	
	/**
	 * Filter-id form: pmList[0] must be a DAOInstanceData; the cookie stays null, and Run never
	 * reads it in this branch.
	 */
	FilterRequestLocal(String methodName, String retType, Object[] pmList, INotify notify, int filterid) {
		this.methodName = methodName;
		this.retType = retType;
		this.pmList = pmList;
		this.notify = notify;
		createRunInfo = true;
		this.filterid = filterid;
	}
	
	/**
	 * value is cast to String, so passing any other type, such as an Integer, throws
	 * ClassCastException; the DAOInstanceData overload of createRunInfo converts the instance id
	 * with Integer.toString first.
	 */
	public static DAOFilterConditionValue createCondition(int ordinal, Object value )
    {

        DAOFilterConditionValue cv = new DAOFilterConditionValue();
        cv.Ordinal = ordinal;
        cv.Value = (String)value;
        return cv;

    }

	/*
	 * Creating a runinfo and run the filter on the passed object
	 */
	public static DAOInstanceData RunFilter(int filterid, DAOInstanceData data) throws Exception {
			Trace.WriteInfo("CommRequestLocal.Run", "Before getCommunicationStream");	
			// Unlike Run, any failure from building the run info or from GetResult propagates to
			// the caller.
			DAOFilterRunInfo ri = createRunInfo(data,filterid);
			DAOInstanceData idata = Application.getTheOfflineHelper().GetResult(ri);
			Trace.WriteInfo("CommRequestLocal.Run", "After getCommunicationStream");				
			return idata;
	}

	/*
	 * Creating a runinfo and run the filter on the passed objects
	 */
	public static DAOInstanceData RunFilter(int filterid, Vector args) throws Exception {
			Trace.WriteInfo("CommRequestLocal.Run", "Before getCommunicationStream");	
			DAOFilterRunInfo ri = createRunInfo(args,filterid);
			DAOInstanceData idata = Application.getTheOfflineHelper().GetResult(ri);
			Trace.WriteInfo("CommRequestLocal.Run", "After getCommunicationStream");				
			return idata;
	}

	/**
	 * Uses -1 as the filter id, the same value the filterid field starts with.
	 */
	public static DAOFilterRunInfo createRunInfo(Vector args){
		return createRunInfo(args,-1);
	}
	
	public static DAOFilterRunInfo createRunInfo(Vector args, int filterid){
		DAOFilterRunInfo runInfo = new DAOFilterRunInfo();
		runInfo.FilterId = filterid;			

		Vector v = new Vector();
		
		// A null or empty args gives an empty condition list, not null. Each element becomes a
		// condition with ordinal i+1, so args ["a","b"] give ordinals 1 and 2; elements must be
		// Strings or null because of the cast in createCondition.
		if (args != null && args.size() > 0) {			
			for (int i = 0; i < args.size(); i++) {
				v.addElement(FilterRequestLocal.createCondition(i+1, args.elementAt(i)));
			}			
		}
		

		runInfo.ConditionValues = v;
		return runInfo;
	}
	
	public static DAOFilterRunInfo createRunInfo(DAOInstanceData data, int filterid){
		DAOFilterRunInfo runInfo = new DAOFilterRunInfo();
		runInfo.FilterId = filterid;					
		
		Vector v = new Vector();
		// Ordinal 1 is always the instance id as text, so property values start at ordinal 2. For
		// example, InstanceId 42 with two properties gives condition 1 = "42", and conditions 2
		// and 3 hold the property values in list order.
		v.addElement(FilterRequestLocal.createCondition(1, Integer.toString(data.InstanceId)));
		if (data.DataList != null && data.DataList.size() > 0) {			
			for (int i = 0; i < data.DataList.size(); i++) {
				DAOPropertyData propdata = (DAOPropertyData)data.DataList.elementAt(i);
				// Writes "" back into the caller's property object, so a null Value is changed in
				// the passed data itself and not only in the condition.
				if (propdata.Value == null) propdata.Value = "";
				
				v.addElement(FilterRequestLocal.createCondition(i+2, propdata.Value));
			}			
		}

		runInfo.ConditionValues = v;
		return runInfo;
	}
	
	/**
	 * Returns the first property Value of the first record, or "" when there is no record or the
	 * record has no properties. Any exception inside is swallowed and the value reached so far is
	 * returned, which is null only if that property's Value was null.
	 */
	public static String GetReturnValue(DAOInstanceData idata){
		String s = null;		
		try{
			s = "";			
			if (idata != null && idata.RecordList != null && idata.RecordList.size() > 0) {
				DAOInstanceData row = (DAOInstanceData)idata.RecordList.elementAt(0);
				if (row != null && row.DataList != null && row.DataList.size() > 0) {
					DAOPropertyData propdata = (DAOPropertyData)row.DataList.elementAt(0);
					s = propdata.Value;
				}				
			}
		}
		catch (Exception e){
		}		
		return s;
	}
	
	/**
	 * errorCode and errorMessage are never changed below, so every non-null Response carries error
	 * code 0 and an empty message, even when the lookup failed.
	 */
	public Response Run() {
		Response response;
		try {
			int errorCode = 0;
			String errorMessage = "";
			Trace.WriteInfo("CommRequestLocal.Run", "Before getCommunicationStream");
			if (createRunInfo){
				DAOFilterRunInfo ri = createRunInfo((DAOInstanceData)pmList[0],filterid);
				DAOInstanceData idata = new DAOInstanceData();
				// If the lookup throws, idata stays the empty DAOInstanceData created above, so
				// the caller receives an empty result rather than an error.
				try{
					idata = Application.getTheOfflineHelper().GetResult(ri);
				}
				catch(Exception e){
					e.printStackTrace();
					Trace.WriteInfo("FilterRequestLocal.Run", e.getMessage());
				}
				Trace.WriteInfo("CommRequestLocal.Run", "After getCommunicationStream");
				
				ErrorObject errorObject = new ErrorObject(errorCode, errorMessage);
				DAOOpResult result = new DAOOpResult();
				result.Error = errorObject._ErrorCode;
				result.Data = idata;
				result.Msg = "";
				result.EventData = FilterRequestLocal.GetReturnValue(idata);
				response = new Response(errorObject, result);
			}
			else{		
				DAOFilterRunInfo ri = (DAOFilterRunInfo)pmList[0];
				DAOInstanceData idata = new DAOInstanceData();
				try{
					idata = Application.getTheOfflineHelper().GetResult(ri);
				}
				catch(Exception e){
					e.printStackTrace();
				}
				Trace.WriteInfo("CommRequestLocal.Run", "After getCommunicationStream");
				
				// Only this one filter id triggers the follow-up download check; every other id
				// goes straight to building the Response.
				if (ri.FilterId == 12001619){
					// Requires cookie to be a Cookie; a null or other type raises an exception
					// that the outer catch turns into a null response.
					String isrefresh = (String)((Cookie)cookie).getExtra("is refresh");
					// Proceeds when the extra is missing or is exactly "false"; any other value,
					// such as "true", skips the check.
					if (isrefresh == null || ((isrefresh != null)&&(isrefresh.equals("false")))){
				  // Assumes at least one record: an empty RecordList throws here, and Run then
				  // returns null through the outer catch.
				  DAOPropertyData propdata = Utilities.FindData(((DAOInstanceData)idata.RecordList.elementAt(0)).DataList ,1200011803 , null);
				  
				  // A null Value throws on toString before the comparison is made.
				  if (propdata != null && propdata.Value.toString().equalsIgnoreCase(ConstantString.Misc.TO_BE_DOWNLOADED) ){
        boolean async = false;
        // The copy keeps the method and contexts of the incoming cookie but starts without its
        // extras, so only the two extras added below travel with the new request.
        Cookie syncCookie = new Cookie((Cookie) cookie);
        syncCookie.setMethod("DATASYNC_CUSTOMACTION");
        syncCookie.addExtra("server update", "server update");
        syncCookie.addExtra("active layoutid", new Integer(Application.getTheLM().getActiveLayout().getId()));
        try {
        	// Skipped without any message when not connected; the request passes async as false
        	// and reports to the same notify target as this runnable.
        	if (Application.getTheApp().isConnected().isConnected)
   						CommMgr.execute(async, syncCookie, "CU_GET_MOBJECTS_ID", notify,
   								new Object[]{Integer.toString(Constants.ObjectIds.OBJID_AGRO_ABSTRACTS), 
   								Integer.toString(((DAOInstanceData)idata.RecordList.elementAt(0)).InstanceId), "0"});
   					} catch (Exception e) {
   						// A failure in the follow-up request makes Run return null even though the
   						// filter itself succeeded.
   						RenvoliaException.InnerException(e);
   						return null;
   					}
			  }	
				}
			 	
					
				}				
				ErrorObject errorObject = new ErrorObject(errorCode, errorMessage);				
				response = new Response(errorObject, idata);		

			}
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
			response = null;
		}
		return response;
	}	
}
