/*
 * Keeps a table from logical web-method keys to a relative service path, an array of parameter
 * names and a return-type name. init must run before the key-based getters, because webMethods
 * stays null until then. A key not in the table makes get return null, and reading a field of that
 * null throws NullPointerException. The overloads that take a DAOCompositeAction or a DAOAction do
 * not use the table; they derive their answers from the action.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOCompositeAction;

import java.util.Hashtable;

public class ServiceHelper {

	public final static String CONTENTTYPE_APPJSON = "application/json";
	public final static String HEADER_CONTENTTYPE  = "content-type";
	public final static String CONTENTTYPE_TEXTHTML = "text/html";
	
	/**
	 * Left null until init builds it, and each init call replaces it with a new table. Entries are
	 * stored raw, so every getter casts back to WebMethodObj.
	 */
	static Hashtable webMethods;
	/**
	 * WebMethodObj is a non-static inner class, so each entry needs an enclosing instance; this
	 * shared one is used for all of them.
	 */
	final static ServiceHelper sh = new ServiceHelper();
	public ServiceHelper() {
	
	}
	
	public static void init(){
		webMethods = new Hashtable();
		// Each entry holds the path, the parameter names in array order and the result type name.
		// For example, this key yields "MetaManager.asmx/GetLayoutAndComposites2", {"LayoutIds"}
		// and "DAOADTLayout".
		webMethods.put("META_GET_LAYOUT_COMPOSITES", sh.new WebMethodObj("MetaManager.asmx/GetLayoutAndComposites2",new String[]{"LayoutIds"}, "DAOADTLayout"));
		webMethods.put("META_GET_LOGINSCHEME_PROPERTIES", sh.new WebMethodObj("MetaManager.asmx/GetLoginSchemeProperties",new String[]{"loginSchemeId"}, "DAOADTGroup"));
		webMethods.put("META_GET_GROUP_FOR_FILTER", sh.new WebMethodObj("MetaManager.asmx/GetGroupForFilter",new String[]{"id"}, "DAOADTGroup"));
		webMethods.put("META_GET_MENU", sh.new WebMethodObj("MetaManager.asmx/GetMenu",new String[]{"menuId"}, "DAOADTMenu"));

		webMethods.put("EZREADER_LOGIN", sh.new WebMethodObj("Reader.asmx/Login",new String[]{"instanceData", "appKey"}, "DAOAuthResult"));
		webMethods.put("EZREADER_LOGIN_ANONYMOUS", sh.new WebMethodObj("Reader.asmx/LoginAnonymous",new String[]{"loginLayoutId", "appKey", "imei"}, "DAOAuthResult"));
		webMethods.put("EZREADER_RUN_FILTER", sh.new WebMethodObj("Reader.asmx/RunFilter2",new String[]{"runInfo"}, "DAOIDM"));
		webMethods.put("EZREADER_CHANGE_PASSWORD", sh.new WebMethodObj("Reader.asmx/ChangePassword", new String[]{"instanceData","appKey"}, "DAOAuthResult"));
		webMethods.put("EZREADER_REGISTER_LOGIN", sh.new WebMethodObj("Reader.asmx/RegisterAndLogin", new String[]{"instData", "loginLayoutId", "appKey", "deviceId"}, "DAOAuthResult"));
		
		webMethods.put("EZSERVICE_CREATE_INSTANCE", sh.new WebMethodObj("Service.asmx/CreateInstance", new String[]{"instanceData", "rowMapping"}, "DAOOpResult"));
		webMethods.put("EZSERVICE_UPDATE_INSTANCE", sh.new WebMethodObj("Service.asmx/UpdateInstance", new String[]{"instanceData", "rowMapping"}, "DAOOpResult"));
		// Return type names are not all DAO classes: this entry uses "int" and others use
		// "Integer", so callers must handle plain type names as well.
		webMethods.put("EZSERVICE_DELETE_INSTANCE", sh.new WebMethodObj("Service.asmx/DeleteInstance", new String[]{"objectType", "instanceId"}, "int"));
		
		// An empty array means the method takes no parameters, so getServiceParamList returns a
		// zero-length array here, not null.
		webMethods.put("CU_GET_ADCONFIG", sh.new WebMethodObj("CommunityUser.asmx/GetAdConfig",new String[]{}, "DAOAdConfig"));
		webMethods.put("CU_GET_ADS", sh.new WebMethodObj("CommunityUser.asmx/GetAds",new String[]{"adRequest"}, "DAOAdResponse"));
		webMethods.put("CU_GET_MODIFIEDOBJECTS", sh.new WebMethodObj("CommunityUser.asmx/GetModifiedObjects",new String[]{"instanceData"}, "DAOADTLayout"));
		webMethods.put("CU_GET_MODIFIEDOBJECTS_TS", sh.new WebMethodObj("CommunityUser.asmx/GetModifiedObjectsAfterTS",new String[]{"ot","ts"}, "DAOIDM"));
		webMethods.put("CU_GET_MODIFIED_OBJECTS_INFO", sh.new WebMethodObj("CommunityUser.asmx/GetModifiedObjectsInfo",new String[]{"ot","ts"}, "Integer"));
		webMethods.put("CU_SUBMIT_FEEDBACK",sh.new WebMethodObj("CommunityUser.asmx/SubmitFeedback",new String[]{"pollId", "questionnaireId", "voteType", "endTime", "votes", "voter" }, "DAOADTPollResult"));
		webMethods.put("CU_GET_MOBJECTS_ID",sh.new WebMethodObj("CommunityUser.asmx/GetModifiedObjectsWithId",new String[]{"ot","id","id2"}, "DAOIDM"));
		webMethods.put("CU_REGISTER_DOGGY_DEVICE",sh.new WebMethodObj("CommunityUser.asmx/RegisterDoggyDevice",new String[]{"deviceId"}, "Integer"));
		webMethods.put("CU_VERIFY_PURCHASE_ANDROID",sh.new WebMethodObj("CommunityUser.asmx/VerifyPurchaseAndroid",new String[]{"userId","deviceId", "providerId", "transactionId", "productId", "receiptData", "receiptJson", "purchaseTime", "payload", "restored"}, "Integer"));		
		webMethods.put("CU_REGISTER_MOBILE_DEVICE",sh.new WebMethodObj("CommunityUser.asmx/RegisterMobileDevice",new String[]{"deviceId"}, "Integer"));
	}
		
	static public String[] getServiceParamList(String webMethod){
		return ((WebMethodObj)(webMethods.get(webMethod))).paramList;
	}

	public  static String getServiceName(String webMethod){
		return ((WebMethodObj)(webMethods.get(webMethod))).name;
	}
	
	public  static String getServiceReturnType(String webMethod){
		return ((WebMethodObj)(webMethods.get(webMethod))).retType;
	}
	
	public  static String[] getServiceParamList(DAOCompositeAction compAction){
		// Chooses one parameter name from the action's context: Default gives "instanceId",
		// MultiselectDefault gives "instanceIds", and any other context falls through to
		// "instanceData".
		if(compAction.Context == Constants.ADT_CONTEXT.Default)		
			return new String[]{"instanceId"};
		else if(compAction.Context == Constants.ADT_CONTEXT.MultiselectDefault)
			return new String[]{"instanceIds"};
		else
			return new String[]{"instanceData"};
	}

	public  static String getServiceName(DAOAction action){
		// Joins the action's own URL and method with a slash, so "Reader.asmx" and "Login" give
		// "Reader.asmx/Login", the same shape as the table's paths.
		return action.ServiceUrl+"/"+action.MethodName;
	}
	
	public  static String getServiceReturnType(DAOCompositeAction compAction){
		// Every composite action reports "DAOOpResult", whatever its context.
		return "DAOOpResult";
	}


	
	/**
	 * Stays non-static because init builds entries through the shared enclosing instance sh. The
	 * private retType is still readable by ServiceHelper's static getters, since Java lets an
	 * outer class access its nested classes' private members.
	 */
	class WebMethodObj {
		String name;
		String[] paramList;
		private String retType;

		public WebMethodObj(String name, String[] paramList,String retType) {
			this.name = name;
			this.paramList = paramList;
			this.retType = retType;
		}	
	}

}
