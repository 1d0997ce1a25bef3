/*
 * Web method names as string constants, one per remote operation, grouped under comments by area:
 * instance create/update/delete, login and metadata, and device, ad and sync calls.
 */
package renvolia.mobile.framework;

public class WebMethod
{

    // Service Related Web Methods
    public static final String EZSERVICE_CREATE_INSTANCE = "EZSERVICE_CREATE_INSTANCE";
    /**
     * Each value is the text a caller passes as the method name, so only the value matters on the
     * wire.
     */
    public static final String EZSERVICE_DELETE_INSTANCE = "EZSERVICE_DELETE_INSTANCE";
    public static final String EZSERVICE_UPDATE_INSTANCE = "EZSERVICE_UPDATE_INSTANCE";

    // Web Methods related to Runtime 
    public static final String META_GET_LOGINSCHEME_PROPERTIES ="META_GET_LOGINSCHEME_PROPERTIES";
    /**
     * Most values equal their constant names exactly.
     */
    public static final String META_GET_LAYOUT_COMPOSITES = "META_GET_LAYOUT_COMPOSITES";
    public static final String META_GET_GROUP_FOR_FILTER = "META_GET_GROUP_FOR_FILTER"; 
    public static final String EZREADER_LOGIN = "EZREADER_LOGIN";
    public static final String EZREADER_LOGIN_ANONYMOUS = "EZREADER_LOGIN_ANONYMOUS";
    public static final String EZREADER_CHANGE_PASSWORD = "EZREADER_CHANGE_PASSWORD";
    public static final String EZREADER_RUN_FILTER = "EZREADER_RUN_FILTER";
    public static final String META_GET_MENU = "META_GET_MENU";
    
    // CU web methods
    public static final String CU_REGISTER_DOGGY_DEVICE = "CU_REGISTER_DOGGY_DEVICE";
    /**
     * The value has no extra spacing even though the declaration does.
     */
    public static final String CU_REGISTER_MOBILE_DEVICE  = "CU_REGISTER_MOBILE_DEVICE";
    public static final String CU_GET_ADCONFIG = "CU_GET_ADCONFIG";
    public static final String CU_GET_ADS = "CU_GET_ADS";
    public static final String CU_GET_ADIMG = "CU_GET_ADIMG";
    /**
     * The value here is "CU_GET_MODIFIEDOBJECTS", so it does not match the constant's name.
     */
    public static final String CU_GET_MOBJECTS= "CU_GET_MODIFIEDOBJECTS";
    public static final String CU_GET_MOBJECTS_ID= "CU_GET_MOBJECTS_ID";
    /**
     * The value likewise spells out "MODIFIEDOBJECTS" and ends in "_TS".
     */
    public static final String CU_GET_MOBJECTS_TS= "CU_GET_MODIFIEDOBJECTS_TS";
    public static final String CU_SAVE_TANDC_STATUS= "CU_SAVE_TANDC_STATUS";
    public static final String CU_GET_MODIFIED_OBJECTS_INFO= "CU_GET_MODIFIED_OBJECTS_INFO";
    public static final String CU_SUBMIT_FEEDBACK= "CU_SUBMIT_FEEDBACK";
    public static final String CU_VERIFY_PURCHASE_ANDROID= "CU_VERIFY_PURCHASE_ANDROID";
    /**
     * Although declared in the CU group, the value carries the "EZREADER_" prefix.
     */
    public static final String EZREADER_REGISTER_LOGIN ="EZREADER_REGISTER_LOGIN";
}
