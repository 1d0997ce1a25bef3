/*
 * Gathers the app's shared numeric and string codes as static constants in nested classes, and
 * keeps a runtime cache of global settings in GlobalConfig. Most nested classes hold only
 * compile-time constants that other code compares against; a few (Image, Alignment, AdDimension,
 * Screens) hold mutable statics that any caller can reassign. GlobalConfig.Init reads every row of
 * the globalconfig table through StoreMgr.FilterResultStore, copies known ids into typed private
 * fields under one lock, and keeps every row in a string map for GetValue. Until Init has run, the
 * getters return the field defaults. Init can call back into Application to toggle auto sync,
 * reset schedulers or refresh notifications, and it writes id 2066 back through SetGlobalConfig
 * when no row carries it.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;

/**
 * Used only as a namespace. The inner classes declared without static can hold static fields only
 * because each is a compile-time constant; every mutable static below sits in a class declared
 * static.
 */
public class Constants
{
	/**
	 * Plain int ids with no ordering or shared range to rely on; LAYOUT and OBJID_GLOBAL_CONFIG
	 * are far smaller than the rest but live in the same group.
	 */
	public class ObjectIds
	{
		public static final int OBJID_INSIGHTPROVIDER = 10024;
		public static final int OBJID_PROVIDERRATE = 10055;
		public static final int OBJID_APPOINTMENT = 10058;
		public static final int OBJID_CAMERA = 10040;
		public static final int OBJID_WEBCAMSERVER = 10052;
		public static final int OBJID_CAMERASCHEDULE = 10053;
		public static final int OBJID_VENDOR = 10062;
		public static final int OBJID_SUBSCRIBER = 20004;
		public static final int OBJID_ADVERTISEMENT = 20012;
		public static final int OBJID_GENERALINFORMATION = 12000091;
		public static final int OBJID_CEALERT=23016;
		public static final int OBJID_ATTENDEE=23001;
		public static final int OBJID_CONFERENCE_EVENT=23003;
		public static final int OBJID_CONFERENCE=23002;
		public static final int OBJID_CONF_MESSAGE=23006;
		public static final int OBJID_ATTENDEE_MSG=23007;
		public static final int OBJID_CONFERENCE_TRACK=23012;
		public static final int OBJID_CONFERENCE_DATES=23013;
		public static final int OBJID_ATTENDEETOODO=12000099;
		public static final int OBJID_COMPANY=12000052;
		public static final int OBJID_TEAM=12000087;
		public static final int OBJID_CALENDAREVENT=12000043;
		
		public static final int OBJID_CONFEX_ABSTRACT=12000116;
		
		public static final int OBJID_AGROJOURNALS=12000118;
		public static final int OBJID_AGROPUBS=12000123;
		
		public static final int OBJID_AGROARTICLES=12000119;
		public static final int OBJID_ADVANCED_SEARCH=12000120;
		public static final int OBJID_MCSYNCOBJECTEXT = 12000104;
		public static final int OBJID_AGROMYFAV=12000122;
		
		public static final int OBJID_ABSTRACT=12000107;
		
		public static final int OBJID_AGRO_ABSTRACTS=12000124;
		
		public static final int LAYOUT=17;
		
		public static final int OBJID_GLOBAL_CONFIG=30;
	}

	public class Layout
	{
		public static final int LAYOUT_ID_NO_LOGIN_HOME_LAYOUT=12000747;
		public static final int LAYOUT_SETTINGS=12000622;
		public static final int LAYOUT_BB_CLIENT_LOGIN=12000584;
		public static final int LAYOUT_BB_CLIENT_ACTIVATION=12000592;
		public static final int LAYOUT_MC_RESET_PASSWORD=12000834;
		public static final int LAYOUT_MC_CHANGE_PASSWORD=12000835;
		public static final int LAYOUT_MOBILE_CLIENT_NOTIFICATIONS=12000610;
		public static final int LAYOUT_PRELOGIN=12001154;
		public static final int LAYOUT_MCAAV_DISGUISE_LOGIN=12001551;
	}
	
	public class ActionId
	{
		public static final int ACTION_NCLIENT_REQUEST_APPOINTMENT=12000227;
		public static final int ACTION_NCLIENT_SEND_MESSAGE=12000226;
		public static final int ACTION_NCLIENT_CANCEL_APPOINTMENT=12000234;
		public static final int ACTION_ASH_VIEW_ABSTRACT=12000438;
		
		public static final int ACTION_MCLIENT_ACCEPT_APPOINTMENT=12000236;
		public static final int ACTION_MCLIENT_REJECT_APPOINTMENT=12000237;
		
		public static final int ACTION_M_INSIGHT_PROVIDER_SEARCH=12000353;
		public static final int ACTION_M_INSIGHT_RENEW_SUBSCRIPTION=12000350;
		public static final int ACTION_M_INSIGHT_VIEW_PET=12000349;
		public static final int ACTION_M_CONNECT_SAVE_APPT_DETAILS = 12000346;
		public static final int ACTION_M_CONNECT_EVENT_ADD_TO_SCHEDULE = 21029;
		public static final int ACTION_M_CONNECT_EVENT_REMOVE_FROM_SCHEDULE = 21030;
		public static final int ACTION_M_CONNECT_GENEVENT_ADD_TO_SCHEDULE = 21034;
		public static final int ACTION_M_CONNECT_GENEVENT_REMOVE_FROM_SCHEDULE = 21035;
		public static final int ACTION_M_CONNECT_VENDOR_ADD_TO_SCHEDULE= 21031;
		public static final int ACTION_M_CONNECT_VENDOR_REMOVE_FROM_SCHEDULE= 21032;
		public static final int ACTION_M_INSIGHT_PURCHASE_SUBSCRIPTION_WITH_TNC=12000358;
	}
	
	/**
	 * Consecutive values from 1 to 14, one per predefined action kind.
	 */
	public class PredefActionType
	{
		public static final int Load = 1;
		public static final int Delete = 2;
		public static final int Save = 3;
		public static final int New = 4;
		public static final int Cancel = 5;
		public static final int Search = 6;
		public static final int Previous = 7;
		public static final int Next = 8;
		public static final int Set = 9;
		public static final int ModalRet = 10;
		public static final int ModalClose = 11;
		public static final int CustomAction = 12;
		public static final int Back = 13;
		public static final int AddRecord = 14;
	}

	/**
	 * All values are negative, from -1 to -8, so none of them equals any of the positive ids in
	 * ActionId.
	 */
	public class PredefAction
	{
		public static final int New = -1;
		public static final int Save = -2;
		public static final int Cancel = -3;
		public static final int Delete = -4;
		public static final int Login = -5;
		public static final int Open = -6;
		public static final int ResetPwd = -7;
		public static final int ChangePwd = -8;
	}

	public class ActionMode
	{
		public static final int None = 1;
		public static final int WebSvc = 2;
		public static final int WebPage = 3;
		public static final int JS = 4;
		public static final int ClFilterAction = 5;
		public static final int ClAction = 6;
	}

    public class ActionsUi
    {
        /**
         * Caps how many predefined action buttons are counted, at 2.
         */
        public static final int MAX_PREDEF_ACTIONS_BUTTONS = 2;
    }
    public class ActionDisplayLocation
    {
        /**
         * The values act as bits: TopAndBottom is 3, which equals Top | Bottom (1 | 2), so a test
         * with & on either bit matches it.
         */
        public static final int Top         = 1;
        public static final int Bottom      = 2;
        public static final int TopAndBottom = 3;
    }
    
    public class ADT_CONTEXT
	{
	    public static final int All = 1;
	    public static final int Changed = 2;
	    public static final int Default = 3;
	    public static final int None = 4;
	    public static final int MultiselectDefault = 5;
	    public static final int FilterActionDefault = 6;
    }
	
	public class Property
	{
		public static final int PROPID_CAMERA_NAME=1003902;
		public static final int PROPID_CAMERA_ID=1003901;
		public static final int PROPID_CAMERA_IMAGE_NAME=1003904;
		public static final int PROPID_PROVIDER_ID=1002301;
		
		public static final int PROPID_PROVIDER_RATE_DAYS=1005402;
		public static final int PROPID_PROVIDER_RATE_PRICE=1005403;
		public static final int PROPID_PROVIDER_RATE_APPLE_PRODUCT_ID=1005405;
		public static final int PROPID_PROVIDER_RATE_NAME=1005406;
		public static final int PROPID_PROVIDER_RATE_DESCRIPTION=1005407;
		public static final int PROPID_PROVIDER_RATE_PRICE_STRING=1005408;
		public static final int PROPID_CONDITIONSET_ID=2101;
		public static final int PROPID_CONDITIONSET_CONDITION = 2106;
		public static final int PROPID_DUMMY_IS_INSTANT_ON = 2001825;
		public static final int PROPID_DUMMY_ID = 2001801;
		
		public static final int PROPID_CONF_MESSAGE_SUBJECT=2300504;
		public static final int PROPID_CONF_MESSAGE_TEXT=2300505;
		public static final int PROPID_ATTENDEE_EMAIL=2300006;
		public static final int PROPID_ATTENDEE_ALIAS=2300014;
		public static final int PROPID_CONF_REG_CODE_DUMMY=2300305;
		public static final int PROPID_CONF_REGISTRATION_DEVICE_IMEI = 2300306;
		public static final int PROPID_CONF_MESSAGE_RCPTLIST=2300510;
		
		public static final int PROP_USERID = 3104;
		
		public static final int PROPID_GROUPID = 501;
		/**
		 * These ten-digit ids still fit in an int, whose maximum is 2147483647; for example,
		 * 1200011012 is below that limit.
		 */
		public static final int PROPID_CONFEX_PAPER_ABSTRACT=1200011012;
		public static final int PROPID_OBJECTID=1200007203;
		public static final int PROPID_MODIFIEDAT=1200007205;
		public static final int PROPID_INSTANCEID=1200007207;
		/**
		 * Nested under Property so that appointment field ids are reached as
		 * Property.Appointment.*. The six ids are not in declaration order (1005705 to 1005713,
		 * with gaps).
		 */
		public class Appointment
		{
			public static final int PROPID_APPOINTMENT_SUBJECT=1005706;
			public static final int PROPID_APPOINTMENT_LOCATION=1005705;
			public static final int PROPID_APPOINTMENT_START_DATE_TIME=1005712;
			public static final int PROPID_APPOINTMENT_END_DATE_TIME=1005713;
			public static final int PROPID_APPOINTMENT_COMMENTS=1005707;
			public static final int PROPID_APPOINTMENT_STATUS=1005709;
		}
	}

	public class Filter
	{
		public static final int FID_MOBILE_CLIENT_NOTIFICATIONS = 12000886;
		public static final int FID_CHECK_SUBSCRIPTION_STATUS=12001332;
		public static final int FID_IS_CAMERA_ON=10325;
	}

	public class Global
	{
		public static final int LaunchDelayMsec = 1000;
		public static final int SchedulerInitialRunmsec = 0;
		public static final int SchedulerRunIntervalmsec = 40000;
	}

	public class DISPLAYMESSAGE
	{
		public static final int MILLISECONDSTODISPLAYMESSAGE = 15000;
		public static final int MILLISECONDSTODISPLAYMESSAGE2 = 3000;
	}
	public class IdNumber
	{
		/**
		 * Each id here has a label of the same name in Text (RESETCACHE, ENDTASK, SET), so a new
		 * entry needs both.
		 */
		public final static int RESETCACHE = 1;
		public final static int ENDTASK = 2;
		public final static int SET = 3;
	}

    public static class Dialog 
    {
        /**
         * Values are 0, 1, 2, 4 and 6; 3 and 5 are unused, so new dialog ids must avoid the
         * existing ones.
         */
        public final static int TIME_DIALOG_ID = 0;
        public final static int DATE_DIALOG_ID = 1;
        public final static int PROGRESS = 2;
        public final static int OKCANCEL = 4;
        public final static int OK = 6;
    }
	
	public static class AppDimension
	{
		public static final int LogoWidth = 300;
		public static final int LytTitleWidth = 335;
		public static final int NotifyWidth = 25;
		public static final int SyncIconWidth = 20;
	}
	
	public class BBMis	
	{
		public class Keypad
		{
			public static final int HW_LAYOUT_TOUCHSCREEN_12 	=1414738226;
			public static final int HW_LAYOUT_TOUCHSCREEN_24 	=1414738484;
			public static final int HW_LAYOUT_TOUCHSCREEN_29 	=1414738489;
		}
	}
	
	public class Misc
	{
		/**
		 * A string, not an int; compare it with equals.
		 */
		public final static String  MenuItem_Counter_Default = "0";
	}
		
	public class Device
	{
        /**
         * GlobalConfig.Init compares the stored device type against these, choosing between rows
         * 2064 (ADD) and 2063 (BB) for the online filters.
         */
        public final static int ADD = 1;
        public final static int BB = 2;
	}

	/**
	 * Keys for Application.getTheConfigMgr(); Init reads CONFIG_ID_DEVICETYPE through getIntValue.
	 * CONFIG_ID_DB_VERSION (101) stands apart from the run from 2 to 11.
	 */
	public static class ConfigId
	{
		public static final int CONFIG_ID_APP_LAUNCHED = 2;
		public static final int CONFIG_ID_SESSION_TOKEN = 3;
		public static final int CONFIG_ID_SESSION_USERID = 4;
		public static final int CONFIG_ID_LOGIN_DATA = 5;
		public static final int CONFIG_ID_HOME_LAYOUT_ID = 6;
		public static final int CONFIG_ID_DEVICETYPE = 7;
		public static final int CONFIG_ID_DBTYPE = 8;
		public static final int CONFIG_ID_TERMSNCONDITION = 9;
		public static final int CONFIG_ID_ATTENDEETYPE = 10;
		public static final int CONFIG_ID_OFFLINE_MODE = 11;
		public static final int CONFIG_ID_DB_VERSION = 101;
		
		/**
		 * String codes rather than ints, so they must be compared with equals. By value, the order
		 * is NormalLogin "11", Anonymous "12", RegisteredLogin "13".
		 */
		public static class Config_Attendeetype
		{
			public static final String NormalLogin = "11";
			public static final String RegisteredLogin = "13";
			public static final String Anonymous = "12";
		}
	}
	
	public static class Image
	{
		public static final int dimX = 60;
		public static final int dimY = 60;
		/**
		 * Not final and not guarded by any lock; it starts false and any code may flip it for the
		 * whole process.
		 */
		public static boolean isImageCached = false;
	}
    
    public class Database 
	{
		public static final int Sqlite = 1;
		public static final int Ultralite = 2;
	}

    public class SyncKey {
        public final static int FIRSTLAUNCH = 1;
        public final static int EVERYLAUNCH = 2;
        public final static int USER = 3;
        public final static int CUSTOMACTION = 4;
        public final static int SYNC_CHECK_AUTO = 5;
	}
    
 	public class SecurityLevel
	{
		public static final int None = 1;
		public static final int Anonymous = 2;
		public static final int Identified = 3;
		public static final int Authenticated = 4;
	}

	/**
	 * Per-kind counts, each a separate int.
	 */
	public class StoreLimit
	{
		public static final int Advt = 10;
		public static final int Image = 50;
		public static final int Layout = 25;
	}

 	public static class Text
	{
		public static final String WELCOME_MESSAGE = "Please wait while the application loads...";
        public static final String RESETCACHE = "Reset cache";
        public static final String ENDTASK = "End Application";
        public static final String SET = "Set";
	}

	/**
	 * Each value is a distinct power of two (1 up to 2048, though not declared in order), so
	 * styles combine with | and are tested with &. For example, ReadOnly | AllowNavigate = 4 | 64
	 * = 68, and 68 & AllowEdit is 0.
	 */
	public class Style
	{
		public static final int Admin = 1;
		public static final int User = 2;
		public static final int ReadOnly = 4;
		public static final int AllowCreate = 8;
		public static final int AllowEdit = 16;
		public static final int AllowDelete = 32;	
		public static final int AllowClone = 1024;
		public static final int AllowNavigate = 64;
		public static final int Print = 256;
		public static final int ShowAll = 512;		
		public static final int FlowLayout = 128;
		public static final int LeftPaneHorizontal = 2048;
	}

	public class ActionStyle
	{
		public static final int Button = 1;
		public static final int Link = 2;
		public static final int Hidden = 3;
	}

	public class ListType
	{
		public static final int SIMPLE = 1;
		public static final int STYLE_LIST = 2;
	}

	public class Poll	
	{
		public class QuestionType
		{
			public static final int Regular = 1;
			public static final int Comment = 2;
			public static final int CommentOnly = 3;
		}
		
		public class PollType
		{
			public static final int Poll 					= 1;
			public static final int SessionFeedback 	    = 2;
			public static final int SpeakerFeedback 		= 3;
			public static final int ConferenceFeedback 		= 4;
			public static final int Trivia 				    = 5;
		}
		
		public class DisplayStyle
		{
			public static final int Radio = 1;
			public static final int DropDown = 2;
		}
		
		public class VoteType
		{
			public static final int Single = 1;
			public static final int Multiple = 2;
		}
		
		public class ResultType
		{
			public static final int PostCompletion = 1;
			public static final int Dynamic = 2;
		}
	}
	
	/**
	 * GENERAL_ERROR has the same value, -1, as PropertyFailure.GENERALERROR, so a -1 result cannot
	 * tell the two groups apart.
	 */
	public static class ErrorCodes
	{
		public static final int SESSION_EXPIRED 	= -101;
		public static final int INVALIDLOGINDETAILS = -104;
		public static final int GENERAL_ERROR 		= -1;
	}

	/**
	 * Each value except None has a string of the same name in SearchCmd: Free to "free", Global to
	 * "freeglobal", FreeWithTag to "freewithtag" and Structured to "structured".
	 */
	public class SearchType
		{
			public static final int None = 0;
			public static final int Free = 1;
			public static final int Global = 2;
			public static final int FreeWithTag = 3;
 			public static final int Structured = 4;
		}

	public class PageDirection
	{
		public static final String Prev = "P";
		public static final String Next = "N";
	}
	
    /**
     * The type ids are not declared in value order. 6 and 23 to 26 are unused, so a new id must be
     * checked against the whole list, not just the last line.
     */
    public class PropertyType  
	{
		public final static int PT_INTEGER = 1;
		public final static int PT_DECIMAL = 2;
		public final static int PT_FLOAT = 3;
		public final static int PT_STRING = 4;
		public final static int PT_DROPDOWN = 5;
        public final static int PT_DATETIME = 7;
        public final static int PT_OBJECT = 8;
        public final static int PT_OBJECTLIST = 9;
        public final static int PT_IDENTITY = 10;
        public final static int PT_TEXT = 11;
        public final static int PT_FILEBROWSE = 12;
        public final static int PT_EMAIL = 15;
        public final static int PT_URL = 17;
        public final static int PT_CHECKBOX = 16;
        public final static int PT_BINARY = 18;
        public final static int PT_DATE = 14;
        public final static int PT_TIME = 13;
        public final static int PT_INLINE = 19;
        public final static int PT_CATEGORY = 28;
        public static final int PT_INLINEATTACHMENTURL = 20;
        public static final int PT_ICONATTACHMENTURL = 21;
        public static final int PT_FSATTACHMENT = 22;
        public static final int PT_PASSWORD = 27;
        public static final int PT_HTML=31;
        public static final int PT_PERCENTAGE = 29;
        public static final int PT_PHONE = 30;
	}

    public static class PropertySize
	{
		/**
		 * A length of 2000, not a type id, although it shares the name PT_TEXT with PropertyType.
		 */
		public final static int PT_TEXT = 2000;
	}

    public class PropertyUsageType
	{
		public final static int USERNAME = 1;
		public final static int PASSWORD = 2;
		public final static int EXTERNAL_USERNAME = 3;
		public final static int EXTERNAL_PASSWORD = 4;
		public final static int INVISIBLE = 5;
	}

    /**
     * Failure codes run from -1001 to -1010 with -1009 unused; GENERALERROR stays at -1.
     */
    public static class PropertyFailure
	{
		public final static int MANDATORYPROPERTYFAILURE = -1001;
		public final static int UNIQUEPROPERTYFAILURE = -1002;
		public final static int PATTERNPROPERTYFAILURE = -1003;
		public final static int PROPERTYSIZEFAILURE = -1004;
		public final static int FORMATPROPERTYFAILURE = -1005;
		public final static int OUTOFRANGEPROPERTYFAILURE = -1006;
		public final static int OUTOFENUMPROPERTYFAILURE = -1007;
        public final static int PASSWORDMISMATCHFAILURE = -1008;
        public final static int INSTANCEDATAINVALID = -1010;
		public final static int GENERALERROR = -1;
	}

	/**
	 * 4 is skipped between YESNO and ACCEPTCANCEL.
	 */
	public class ConfirmationMode
	{
		public static final int SAVE = 1;
		public static final int DELETE = 2;
		public static final int YESNO = 3;
        public static final int ACCEPTCANCEL = 5;
	}

	public class ConfirmationResponse
	{
		/**
		 * OK is 0, so a zeroed int reads as OK.
		 */
		public static final int OK = 0;
		public static final int CANCEL = 1;
        public static final int CLOSE = 2;
    }
	
	public class ConfirmationFor
	{
		public static final int ACTION_UNSAVED_CONFIRMATION = 2;
	}
	
	public class SearchCmd
    {
    	public static final String Structured = "structured";
		public static final String Free = "free";
		public static final String Global = "freeglobal";
		public static final String FreeWithTag = "freewithtag";
    }

	public class ConstraintType
    {
        /**
         * 2 is unused between CT_INTRANGE and CT_ENUM.
         */
        public static final int CT_INTRANGE = 1;
        public static final int CT_ENUM = 3;
        public static final int CT_DIMENSION = 4;
    }

	/**
	 * Holds settings loaded from the database. The typed fields are reached only through getters
	 * that lock _syncobj, and every row as loaded is also kept in _globalconfig for GetValue.
	 */
	public static class GlobalConfig
	{
		/**
		 * Maps the decimal id string (for example "2046") to the raw value string. Only Init fills
		 * it, so it is empty before the first Init.
		 */
		private static Hashtable 	_globalconfig			= new Hashtable();
	
		/**
		 * Each field keeps the default written here until Init sees a row whose id sets it.
		 */
		private static String 		_MCDateFormat 			= "EEEE, dd MMMM yyyy";
		private static String 		_MCTimeFormat 			= "HH:mm";
		private static int 			_MCCopyApptToCal 		= 1;
		private static int 			_MCApptReminder 		= 0;
		private static int 			_MCApptReminderInterval = 300;
		private static int 			_MCAutoSync				= 1;
		private static int 			_MCAutoSyncInterval		= 180;
		private static String 		_MCAppName              = "MCApp";
		private static int 			_MCSplashDuration=500;
		private static int          _MCDefaultPageSize=25;
		private static String 		_MCTnCMessage="";
		private static String 		_MCTnCUrl="";
		private static String 		_MCTnCTitle="";
		private static int			_MCAppointmentsActive=1;
		private static String		_MCiPhoneConfTZ="America/Chicago";
		private static int 			_MCAllowOffline=3;
		private static int 			_MCSleepModulo=25;
		private static int 			_MCSleepInterval=0;
		private static String 		_MCOnlineFilters 		= "";
		private static String 		_MCNotifications 		= "";
		private static int 			_MCFwdSyncInterval		= 180;
		private static int          _AnonymousLogin = 1;
		/**
		 * The one lock for the typed fields: every getter, SetMCAutoSync and the whole Init loop
		 * synchronize on it.
		 */
		private static Object		_syncobj				= new Object();
		
		/**
		 * INSERT OR REPLACE binds id, name and value in that order and replaces an existing row
		 * that conflicts on a unique key instead of failing.
		 */
		private static String SETCONFIGSQL = "INSERT OR REPLACE INTO GlobalConfig(cGlobalConfigId, cName,cValue) VALUES (?,?, ?)";
		/**
		 * Column order matters: Init reads column 0 as the id and column 1 as the value.
		 */
		private static String GLOBOBJSELECT = "SELECT cGlobalConfigID, cValue from globalconfig";
	
		/**
		 * Writes to the table only. Neither the typed fields nor _globalconfig change, so the new
		 * value is seen only after a later Init. The id is bound as its decimal string, for
		 * example 2066 becomes "2066".
		 */
		public static void SetGlobalConfig(int id, String name, String value)
		{
			String [] param = new String[] {Integer.toString(id),name,value};
			StoreMgr.FilterResultStore.GetRowsForRawSQL(SETCONFIGSQL, param);
		}
		
		public static String GetMCiPhoneConfTZ()
		{
			synchronized (_syncobj)
			{
				return _MCiPhoneConfTZ;
			}
		}
		public static String GetMCDateFormat()
		{
			synchronized (_syncobj)
			{
				return _MCDateFormat;
			}
		}

		public static String GetTnCMessage()
		{
			synchronized (_syncobj)
			{
				return _MCTnCMessage;
			}
		}

		public static String GetTnCUrl()
		{
			synchronized (_syncobj)
			{
				return _MCTnCUrl;
			}
		}

		public static String GetTnCTitle()
		{
			synchronized (_syncobj)
			{
				return _MCTnCTitle;
			}
		}

		/**
		 * Widens the stored int to long, so the default of 500 comes back as 500L.
		 */
		public static long GetMCSplashDuration()
		{
			synchronized (_syncobj)
			{
				return _MCSplashDuration;
			}
		}

		public static int GetMCDefaultPageSize()
		{
			synchronized (_syncobj)
			{
				return _MCDefaultPageSize;
			}
		}

		public static String GetMCAppName()
		{
			synchronized (_syncobj)
			{
				return _MCAppName;
			}
		}

		public static String GetMCTimeFormat()
		{
			synchronized (_syncobj)
			{
				return _MCTimeFormat;
			}
		}

		/**
		 * Any non-zero value counts as true: 1 and 2 both give true, and only 0 gives false.
		 */
		public static boolean CopyApptToCal()
		{
			synchronized (_syncobj)
			{
				return (_MCCopyApptToCal==0?false:true);
			}
		}

		/**
		 * Despite its name, this only reads. It returns true for any non-zero _MCApptReminder, the
		 * same field that GetMCApptReminder returns raw.
		 */
		public static boolean SetApptReminder()
		{
			synchronized (_syncobj)
			{
				return (_MCApptReminder==0?false:true);
			}
		}

		public static int GetMCApptReminder()
		{
			synchronized (_syncobj)
			{
				return _MCApptReminder;
			}
		}

		public static int GetMCApptReminderInterval()
		{
			synchronized (_syncobj)
			{
				return _MCApptReminderInterval;
			}
		}

		public static int GetMCAutoSync()
		{
			synchronized (_syncobj)
			{
				return _MCAutoSync;
			}
		}

		/**
		 * Changes the field alone. Unlike id 2042 in Init, it neither calls
		 * Application.setAutoSyncEnabled nor stores the value in the table or _globalconfig.
		 */
		public static void SetMCAutoSync(int val)
		{
			synchronized (_syncobj)
			{
				_MCAutoSync = val;
			}
		}

		public static int GetMCAutoSyncInterval()
		{
			synchronized (_syncobj)
			{
				return _MCAutoSyncInterval;
			}
		}

		/**
		 * Returns the value that id 2093 sets in Init, default 180.
		 */
		public static int GetMCFSyncInterval()
		{
			synchronized (_syncobj)
			{
				return _MCFwdSyncInterval;
			}
		}
		

		public static int GetMCAllowOffline()
		{
			synchronized (_syncobj)
			{
				return _MCAllowOffline;
			}
		}
		

		public static int GetMCSleepModulo()
		{
			synchronized (_syncobj)
			{
				return _MCSleepModulo;
			}
		}

		public static int GetMCSleepInterval()
		{
			synchronized (_syncobj)
			{
				return _MCSleepInterval;
			}
		}

		public static String GetMCOnlineFilters()
		{
			synchronized (_syncobj)
			{
				return _MCOnlineFilters;
			}
		}

		public static String GetMCNotifications()
		{
			synchronized (_syncobj)
			{
				return _MCNotifications;
			}
		}
		
		/**
		 * Looks up the id as a decimal string, for example GetValue("2046"); a missing key, or any
		 * call before Init, gives "".
		 */
		public static String GetValue(String key)
		{
			String retval = "";
			if (_globalconfig.containsKey(key))
				retval = (String)_globalconfig.get(key);
			return retval;
		}
		
		public static int GetAnonymousLoginValue()
		{

			synchronized (_syncobj)
			{
				return _AnonymousLogin;
			}
		}
		
	  /**
	   * Loads every row, applies the known ids to the fields, and records all rows in
	   * _globalconfig. A value that Integer.parseInt rejects throws NumberFormatException out of
	   * Init, leaving the earlier rows applied and the later ones unread.
	   */
	  public static void Init()
	  {
		    DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(GLOBOBJSELECT, null);
			// With no record list, Init returns before taking the lock: all defaults stay,
			// _globalconfig stays empty and id 2066 is not written back.
			if (idata.RecordList == null)
				return;
			int size = idata.RecordList.size();
			

			// The whole loop runs under the lock, so getters block until every row has been
			// applied. The Application callbacks in the switch also run while the lock is held.
			synchronized (_syncobj)
			{
				// Set only by a row with id 2066; it decides whether the device type is written
				// back after the loop.
				boolean devicetypeset = false;
				for (int i = 0; i < size; i++)
				{
				  DAOInstanceData	row = (DAOInstanceData)idata.RecordList.elementAt(i);
					DAOPropertyData	idProp = (DAOPropertyData)row.DataList.elementAt(0);
					// The id column must hold a decimal integer; anything else throws before the
					// row is applied.
					int id = Integer.parseInt(idProp.Value);
				DAOPropertyData valueProp = (DAOPropertyData)row.DataList.elementAt(1);
		        String Value = valueProp.Value;
				// An id with no case changes no field, but the row still reaches _globalconfig
				// below.
				switch (id)
				{
					// These integer cases parse without a null check, so a null value throws here,
					// whereas 2060 to 2062 below skip null and keep the default.
					case 2026: _AnonymousLogin = Integer.parseInt(Value); break;
					case 2037: _MCDateFormat = Value; break;
				    case 2038: _MCTimeFormat = Value; break;
				    case 2039: _MCCopyApptToCal = Integer.parseInt(Value); break;
				    case 2040: _MCApptReminder = Integer.parseInt(Value); break;
				    case 2041: _MCApptReminderInterval = Integer.parseInt(Value); break;
				    // Auto sync is enabled only when the value is exactly 1: a row of "2" stores 2
				    // but passes false to setAutoSyncEnabled.
				    case 2042: _MCAutoSync = Integer.parseInt(Value);
					Application.setAutoSyncEnabled((_MCAutoSync==1));
					break;
				    case 2043: 
				    	// Schedulers reset only on a change. With the default of 180, a row of
				    	// "300" sets 300 and calls resetSchedulers, while a row of "180" leaves
				    	// them alone.
				    	int syncIntrValue = Integer.parseInt(Value);
				    	if(_MCAutoSyncInterval != syncIntrValue )
				    	{
				    		_MCAutoSyncInterval = syncIntrValue;
				    		Application.resetSchedulers();
				    	}
				    	else
				    		_MCAutoSyncInterval = syncIntrValue;
				    	break;
				    case 2093: 
				    	// Parsed without a null check, like the integer cases above.
				    	_MCFwdSyncInterval=Integer.parseInt(Value);
				    	break;
					case 2044: _MCAppointmentsActive =   Integer.parseInt(Value); break;
					// For these four text settings, null becomes "", so their getters never return
					// null.
					case 2045: if (Value == null) Value = ""; _MCTnCMessage = Value; break;
					case 2046: _MCDefaultPageSize = Integer.parseInt(Value); break;
					case 2047: if (Value == null) Value = ""; _MCTnCTitle = Value; break;
					case 2048: if (Value == null) Value = ""; _MCTnCUrl = Value; break;
					case 2049: if (Value == null) Value = ""; _MCiPhoneConfTZ = Value; break;
					// Null leaves the default in place; for example, _MCAllowOffline stays 3.
					case 2060: if (Value != null) _MCAllowOffline= Integer.parseInt(Value); break;
					case 2061: if (Value != null) _MCSleepModulo= Integer.parseInt(Value); break;
					case 2062: if (Value != null) _MCSleepInterval= Integer.parseInt(Value); break;
					// Rows 2064 and 2063 both target _MCOnlineFilters, but only the one matching
					// the stored device type applies, so row order does not matter. A null value
					// here is stored as null, unlike the text cases above.
					case 2064:
						if (Application.getTheConfigMgr().getIntValue(ConfigId.CONFIG_ID_DEVICETYPE) == Device.ADD)
							_MCOnlineFilters= Value;
						break;
					case 2063:
						if (Application.getTheConfigMgr().getIntValue(ConfigId.CONFIG_ID_DEVICETYPE) == Device.BB)
							_MCOnlineFilters= Value;
						break;
					// Only marks that the row exists; its value lands in _globalconfig alone.
					case 2066: 
						devicetypeset = true;
						break;
					// refresh is called on Application.getTheNM() only when that returns non-null,
					// so Init can run before that object exists. A null value is stored as null in
					// the field.
					case 2080: 
						_MCNotifications = Value;
						if(Application.getTheNM()!=null)
							Application.getTheNM().refresh();
						break;
				}

				// Every row is kept, including ids with no case above, under the id as a decimal
				// string, for example "2037". A null value is kept as "".
				_globalconfig.put(Integer.toString(id), (Value == null) ? "" : Value);
			}
			// Runs after the loop, still under the lock, and writes the current device type under
			// id 2066 named "MCDeviceType"; for example, device type 2 is stored as "2".
			// _globalconfig does not get it until the next Init.
			if (!devicetypeset)
			{
				SetGlobalConfig(2066, "MCDeviceType",Integer.toString(Application.getTheConfigMgr().getIntValue(ConfigId.CONFIG_ID_DEVICETYPE)));
			}
			}
	  }
	}

    public static class DateConstants
    {
        /**
         * Index 0 is "Jan", so a zero-based month number such as java.util.Calendar.MONTH indexes
         * it directly: 11 gives "Dec".
         */
        public final static String[] MONTHS = { "Jan", "Feb", "Mar", "Apr",
				"May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

        /**
         * Slot 0 is empty so that indexes run from 1 for "Sun" to 7 for "Sat", matching
         * java.util.Calendar.DAY_OF_WEEK: Calendar.MONDAY (2) gives "Mon".
         */
        public final static String[] DAYSOFWEEK = { "", "Sun", "Mon", "Tue",
				"Wed", "Thu", "Fri", "Sat" };

        public final static String NOON = "Noon";
    }

    public static class Alignment
	{
        /**
         * These strings are not final, so any code can reassign them for the whole process.
         */
        public static String LEFT = "left";
        public static String RIGHT = "right";
        public static String CENTER = "center";
        public static String TOP = "top";
        public static String BOTTOM = "bottom";
	}
    
    public class MenuStyle
	{
		public static final int HORIZONTAL = 1;
		public static final int VERTICAL = 2;
		public static final int GRID = 3;
		public static final int CONTEXT = 4;
	}

    public class LayoutType
	{
		public static final int Home = 1;
		public static final int Login = 2;
	}
    
    /**
     * Ids are not declared in order. INVALID is -1, and 10, 11, 17, 23 and 24 are unused.
     */
    public class CompositeType
	{
		public static final int INVALID = -1;
		public static final int TABLEVIEW = 1;
		public static final int FORMVIEW = 2;
		public static final int ITEMVIEW = 3;
		public static final int MENU = 4;
		public static final int LOGIN = 5;
		public static final int SEARCHVIEW = 6;
		public static final int HTMLVIEW = 7;
		public static final int REPORT = 8;
		public static final int GOTOVIEW = 9;
		public static final int CUSTOMWIZ = 15;
		public static final int LAYOUTMGR = 12;
		public static final int CATEGORYVIEW = 13;
					
		public static final int LISTVIEW = 14;
		public static final int POLL = 16;
		public static final int AD = 18;
    public static final int NOTIFICATION = 19;
		public static final int TAGCLOUD = 20;
		public static final int NWHEADER = 21;
		public static final int BREADCRUMBS = 22;
    public static final int CUSTOM = 25;
    
	}
    
    /**
     * Keys are case-sensitive strings. CD_TITLE_PROP uses "TP", the same string as NodeKey.Type.
     */
    public class CompositeData
	{
			public static final String CD_LAYOUT_TITLE 			= "LayoutTitle";
			public static final String CD_SEARCHCMD      		= "SearchCmd";
			public static final String CD_USECTXINFILTER 		= "UseCtxInFilter";
			public static final String CD_SHOWHEADER = "ShowHeader";
			public static final String CD_ALTFILTER 			= "AltFilter";
			public static final String CD_COUNTSQLFILTER 		= "CountSQLFilter";
			public static final String CD_ALTFILTER2 			= "AltFilter2";
			public static final String CD_FORMATSEARCHSTRING 	= "FormatSearchString";
			public static final String CD_NOINSTANCE 			= "NotTiedToInstance";	
			public static final String CD_NEVER_DIRTY 			= "NeverDirty";	
			public static final String CD_PAGESIZE 				= "PageSize";
			public static final String CD_LISTMULTISELECT		= "MultiSelect";
			public static final String CD_USEGFM				= "useGfm";
			public static final String CD_AUTOREFRESH			= "AutoRefresh";
			public static final String CD_FREESEARCH			= "FreeSearch";
			public static final String CD_LIST_FAST_SCROLL		= "ListFastScroll";
			public static final String CD_ACTION_ALIGN			= "ActionAlign";
			public static final String CD_COMPOSITE_TITLE		= "CompositeTitle";
			public static final String CD_PROP_COLORS			= "PropColors";
			public static final String CD_BUTTONWIDTH			= "ButtonWidth";
			public static final String CD_BASESIZE				= "BaseSize";
			public static final String CD_FONTSIZE              = "FontSize";
			public static final String CD_USE_CTX_TZ			= "UseCtxTZ";
			public static final String CD_MENU_COLORSCHEME 		= "MenuColorScheme";
			public static final String CD_TITLE_PROP			= "TP";
			public static final String CD_TITLE_IMAGE_PROP      = "TIP";
			public static final String CD_INSTANT_SEARCHFILTER	= "InstantSearchFilter";
			public static final String CD_RESETPASSWORD 		= "ResetPassword";
			public static final String CD_LIST_EVENT_DATA		= "ListEventData";
			public static final String CD_MCALTERNATELINK 		= "MCAlternateLink";
			public static final String CD_SHOW_CHANGEPWD        = "ShowChangePwd";
	}
	
	/**
	 * Ids are not contiguous or declared in order: BACK is 29 while SET_TITLE is 32, and
	 * SHOW_IMAGE (34) sits between HOME_REFRESH (35) and BACK_REFRESH (33).
	 */
	public class LAYOUTEVENT 
	{
		public static final int LAYOUT_EVENT_TYPE_MENUCLICK 	= 1;
		public static final int LAYOUT_EVENT_TYPE_ROWCLICK 	= 2;
		public static final int LAYOUT_EVENT_TYPE_SAVE 		= 3;
		public static final int LAYOUT_EVENT_TYPE_CANCEL 		= 4;
		public static final int LAYOUT_EVENT_TYPE_NEW 			= 5;
		public static final int LAYOUT_EVENT_TYPE_REFRESH 		= 7;
		public static final int LAYOUT_EVENT_TYPE_LOAD 		= 8;
		public static final int LAYOUT_EVENT_TYPE_RESET 		= 9;
		public static final int LAYOUT_EVENT_TYPE_OPEN 	= 20;
		public static final int LAYOUT_EVENT_TYPE_PERSIST = 16;
		public static final int LAYOUT_EVENT_TYPE_SET 	= 17;
		public static final int LAYOUT_EVENT_TYPE_SET_TITLE = 32;
		public static final int LAYOUT_EVENT_TYPE_BACK 	= 29;

		public static final int LAYOUT_EVENT_TYPE_BACK_REFRESH 	= 33;
		public static final int LAYOUT_EVENT_TYPE_HOME_REFRESH 	= 35;
		public static final int LAYOUT_EVENT_TYPE_SHOW_IMAGE 	= 34;
		public static final int LAYOUT_EVENT_TYPE_VOTE_POLL 		= 36;
		public static final int LAYOUT_EVENT_TYPE_OPEN_URL 		= 37;
		public static final int LAYOUT_EVENT_TYPE_OPEN_EMAILCLIENT 		= 38;
		public static final int LAYOUT_EVENT_TYPE_OPEN_VIDEO = 39;

	}

    public class PANELTYPE
	{
		public static final int ROOT = 0;
		public static final int BODY = 1;
		public static final int ACTION = 2;
    	public static final int ADS = 3;
    }

	public static class Padding
	{
		public static final int Bottom = 0;
		public static final int Left = 0;
		/**
		 * Right is 1 while the other three sides are 0.
		 */
		public static final int Right = 1;
		public static final int Top = 0;
	}

    public class COMPONENT
	{
		public static final int CAMERA = 1;
    	public static final int SETTINGS = 2;
    }

    public class COLOR
	{
		/**
		 * ACTIONBODYCOLOR and BODYCOLOR share a value, as do COMPOSITETITLEBGCOLOR and
		 * BORDERCOLOR, so changing one does not change its twin.
		 */
		public static final int ACTIONBODYCOLOR = 0xf8f8ff;
		public static final int QUICKSEARCHLABEL = 0xffffff;
		public static final int QUICKSEARCHLABELALT = 0xd3d3d3;
		public static final int ADS_BGCOLOR = 0x3701f72;
		public static final int APPFOOTERCOLOR = 0;
		public static final int TEXTCOLOR = 0x336699;
		public static final int APPTITLECOLOR = 0;
		public static final int COMPTITLECOLOR = 0xffffff;
        public static final int BODYCOLOR = 0xf8f8ff;
        public static final int COMPOSITETITLEBGCOLOR = 0x4682b4;
        public static final int APPFOOTERBGCOLOR = 0xb0c4de;
        public static final int APPTITLEBGCOLOR = 0xffffff;  
		public static final int BORDERCOLOR=0x4682b4;

    }

	public static class AdDimension
    {
    	/**
    	 * Mutable and starts at 0 until some code assigns it.
    	 */
    	public static int AdWidth	= 0;
    }
	
	public static class Login
	{
		/**
		 * Values are 0, 1 and 2. GlobalConfig's _AnonymousLogin starts at 1, the same value as
		 * AnonymousAllowed, until id 2026 sets it.
		 */
		public static class Anonymous
	    {
	    	public static final int AnonymousNotAllowed = 0;
	    	public static final int AnonymousAllowed = 1;
	    	public static final int AnonymousAuto = 2;
	    }
	}

	/**
	 * Short codes for node map keys, while the nested PaddingKeys uses full upper-case words.
	 */
	public class NodeKey
	{
		public static final String Node = "ND";
		public static final String Value = "VL";
		public static final String LeftOperand = "LO";
		public static final String RightOperand = "RO";
		public static final String Operator = "OP";
		public static final String Expression = "EX";
		public static final String Visible = "VI";
		/**
		 * Padding side names, reached as NodeKey.PaddingKeys.*.
		 */
		public class PaddingKeys
        {
            public static final String Left = "LEFT";
            public static final String Right = "RIGHT";
            public static final String Top = "TOP";
            public static final String Bottom = "BOTTOM";
        }
        public static final String AltForeground = "AFG";
        public static final String AltBackground = "ABG";
        public static final String Foreground = "FG";
        public static final String Background = "BG";
        public static final String Type = "TP";
        public static final String ID = "ID";
        public static final String Padding = "PD";
        public static final String DefaultStyle = "DF";
        public static final String VerticalAlignment = "VA";
        public static final String HorizontalAlignment = "HA";
        public static final String WidthPercent = "WP";
        public static final String HeightPercent = "HP";
        public static final String WidthPixels = "WX";
        public static final String HeightPixels = "HX";
        public static final String MinHeightLines = "HLMn";
        public static final String MaxHeightLines = "HLMx";
        public static final String Attribute = "AT";
        public static final String Bold = "BL";
        public static final String Italic = "IT";
        public static final String Underline = "UL";
        public static final String FontSize = "FS";
        public static final String Orientation = "OR";
    }

	public class NodeType
	{
		public static final int Group = 1;
		public static final int TextPropValue = 2;
		public static final int TextPropName = 3;
		public static final int TextStatic = 4;
		public static final int ImagePropValue = 5;
		public static final int ImageStatic = 6;
		public static final int Action = 7;
	}
	public class NodeOperators
	{
		/**
		 * Comparison operators numbered from 1 to 6.
		 */
		public static final int Equals = 1;
		public static final int NotEquals = 2;
		public static final int GreaterThan = 3;
		public static final int LessThan = 4;
		public static final int GreaterThanEquals = 5;
		public static final int LessThanEquals = 6;
	}

	public static class Screens
	{
		/**
		 * Not final; it starts at 2 and is shared for the whole process.
		 */
		public static int screenCount = 2;
	}

	public static class ColumnWidths
	{
		/**
		 * Fractions rather than pixels; Column1 and Column2 add up to 0.98.
		 */
		public static final double Column1 = 0.350;
		public static final double Column2 = 0.630;
		public static final double Column3 = 0.200;
		public static final double Column4 = 0.730;
		public static final double Column5 = 0.250;
		/**
		 * The three login fractions add up to 1.000: 0.900 + 0.050 + 0.050.
		 */
		public static class Login
		{
			public static final double Column1 = 0.900;
			public static final double Column2 = 0.050;
			public static final double Column3 = 0.050;
		}
	}

	public static class CompositeHeight{
		public static final int Header = 42;
		public static final int Footer = 50;
		public static final int Advt=35;
	}

	/**
	 * Each value is a distinct power of two from 1 to 64, so lead kinds combine with |: View |
	 * Message | Scanned = 1 | 2 | 32 = 35.
	 */
	public class VirtualLeadType
	{
		public static final int View = 1;
		public static final int Message = 2;
		public static final int Appointment = 4;
		public static final int AddedtoToDolist = 8;
		public static final int Contact = 16;
		public static final int Scanned = 32;
		public static final int Lookup = 64;
	}
}
