/*
 * Holds the app's shared managers and session values in static fields and drives startup. init
 * builds the managers in dependency order while a launch delay scheduler counts down. If the delay
 * fires first, runTask cancels it and init carries on when done; otherwise runTask carries on,
 * syncing through VersionMgr when connected or calling init2 when not. init2 restores the user
 * token, user id and home layout from config, tries a stored context login, then picks anonymous
 * login, the first screen, device registration or didLogin. didLogin and didRegister restart the
 * periodic sync scheduler and load the home layout.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.serialization.DAOAuthResult;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.LayoutManager;
import renvolia.mobile.framework.ui.Login;

import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Application implements ICustomRunnable{

    public static boolean WorkConnected() {
        // True when no offline-mode value is stored or the value is "1"; any other value gives
        // false.
        String val=getTheConfigMgr().getValue(Constants.ConfigId.CONFIG_ID_OFFLINE_MODE);
        if(val==null||val.compareTo("1")==0)
            return true;
        
        return false;
    }

    public static boolean AllowOffline(String vd) {
        String filters=Constants.GlobalConfig.GetMCOnlineFilters();
        // This is a plain substring test on the filter string: vd is refused offline if it appears
        // anywhere in it, so "12" is found inside "x123".
        int index=filters.indexOf(vd);
        if(index==-1)
            return true;
        
       return false;     
    }
 
    public static String getUserToken() {
        // With appNeedsLogin false, no token is reported, whatever is stored.
        if(!appNeedsLogin)
            return null;
        return userToken;
    }

    public static void setUserToken(String token) {
        // Kept in the static and persisted to config, so LoadUserIDHomeLayoutUserToken can restore
        // it on a later launch.
        userToken = token;
        Application.getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_SESSION_TOKEN, userToken);
    }

    public static String getAttendeeType() {
        return Application.attendeeType;
    }

    public static void setAttendeeType(String attendeeType) {
        Application.attendeeType = attendeeType;
        getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_ATTENDEETYPE, Application.attendeeType);
    }
    
    public static int getUserId() {
        return userId;
    }
    
    public static Scheduler getScheduler(int type)
    {
        Scheduler scheduler = null;
        // Only type 1 maps to a scheduler, the sync scheduler made by didLogin or didRegister; any
        // other type gives null, as does type 1 before either has run.
        switch(type)
        {
            case 1:
                scheduler = VMScheduler;
                break;
        }
        return scheduler;
    }
    
    public static void setUserId(int id) {
        userId = id;
        Application.getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_SESSION_USERID, Integer.toString(userId));
    }
    
    public static int getHomeLayoutId() {
        if(!appNeedsLogin)
            return Constants.Layout.LAYOUT_ID_NO_LOGIN_HOME_LAYOUT;
        
        // Zero means not yet known: the value is read lazily from config and stays 0 if none is
        // stored; a non-numeric value makes parseInt throw.
        if (homeLayoutId == 0){
            String strHomeLayoutId = Application.getTheConfigMgr().getValue(Constants.ConfigId.CONFIG_ID_HOME_LAYOUT_ID);
            if (strHomeLayoutId != null){
                homeLayoutId = Integer.parseInt(strHomeLayoutId);
            }
        }
        return homeLayoutId;
    }
    
    public static void LoadUserIDHomeLayoutUserToken()
    {
       // The store is queried only when one of the three session values is missing, and then every
       // row found overwrites its field, even one already set.
       if(homeLayoutId==0 ||userId==0 ||(userToken==null||userToken.length()==0))
       {
           DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(CONFIGSELECT, null);
           if (idata.RecordList != null) {
               int size = idata.RecordList.size();
               for (int i = 0; i < size; i++) {
                   DAOInstanceData row = (DAOInstanceData) idata.RecordList.elementAt(i);
                   // Column 0 is the config id and column 1 its value, as selected by
                   // CONFIGSELECT.
                   DAOPropertyData propdata = (DAOPropertyData) row.DataList.elementAt(0);
                   String id = propdata.Value;
                   propdata = (DAOPropertyData) row.DataList.elementAt(1);
                   int nid = Integer.parseInt(id);
                   String val = propdata.Value;
                   if (nid == Constants.ConfigId.CONFIG_ID_HOME_LAYOUT_ID)
                       homeLayoutId = Integer.parseInt(val);
                   else  if (nid == Constants.ConfigId.CONFIG_ID_SESSION_USERID)
                       userId = Integer.parseInt(val);
                   else  if (nid == Constants.ConfigId.CONFIG_ID_SESSION_TOKEN)
                   {
                      userToken = val;  
                   }
               }
           }
       }
    }
    
    public static void setHomeLayoutId(int layoutId) {
        homeLayoutId = layoutId;
        Application.getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_HOME_LAYOUT_ID, Integer.toString(homeLayoutId));
    }

    public static Config getTheConfig() {
        return _Config;
    }
    
    public static IDevApp getTheApp() {
        return devApp;
    }

    /** The device app is known from its start, before init, so that its Scheduler can run the splash task. */
    public static void setTheApp(IDevApp app) {
        devApp = app;
    }
    
    public static  IDevConfig getTheConfigMgr() {
        return configMgr;
    }
    
    public static LayoutManager getTheLM() {
        return lm;
    }
    public static AdMgr getTheAM() {
        return am;
    }
    public static NotifyMgr getTheNM(){
        return nm;
    }

    public static VersionMgr getTheVM() {
        return vMgr;
    }

    
    public static OfflineHelper getTheOfflineHelper(){
        return offlinehelper;
    }

    /**
     * @param enabled the autoSyncEnabled to set
     */
    public static void setAutoSyncEnabled(boolean enabled) {
        _autoSyncEnabled = enabled;
    }

    /**
     * @return the autoSyncEnabled
     */
    public static boolean isAutoSyncEnabled() {
        return _autoSyncEnabled;
    }
    
    public static PurchaseManager getThePurchaseManager(){
        return purchaseManager;
    }

    static Config _Config;

    static IDevConfig configMgr = null;
    static IDevApp devApp;
    static LayoutManager lm = null;
    static AdMgr am = null;
    static NotifyMgr nm = null;
    static VersionMgr vMgr = null;
    static OfflineHelper offlinehelper = null;
    static PurchaseManager purchaseManager = null;
  
    private static Object homeScreenInfo = null;

    /**
     * Session values cached from config; 0 or null means not loaded or not logged in.
     */
    static int homeLayoutId;
    static int userId;
    static String userToken;
    static String attendeeType;
    private static Vector customStack;
    public static Object _syncCustomStack = new Object();

    public static boolean showSplash = false;
    private static boolean _autoSyncEnabled = true;
    /**
     * Periodic sync scheduler that runs vMgr; didLogin, didRegister and resetSchedulers cancel it
     * before replacing it.
     */
    private static Scheduler VMScheduler = null;
    /**
     * One-shot launch delay started by init; also the monitor for the init and runTask handshake
     * on _init1Done.
     */
    private static Scheduler _launchDelayScheduler = null;
    /**
     * On-demand login makes shouldLogin false, so startup skips the first screen.
     */
    public static boolean onDemandLogin = false;
    /**
     * When false, getUserToken returns null and the no-login home layout is used.
     */
    public static boolean appNeedsLogin = true;

    // config ids: 3 = user token, 4 = user id, 6 = home layout id
    private static String CONFIGSELECT = "select id, value from config where id in (3, 4, 6) ";
    
    /**
     * Stays -1 because nothing in this class assigns it; getSchdeulerThrdId returns it.
     */
    private long _schedulerThrdId = -1;

    static boolean _init1Done=false;
    /**
     * Must run once at startup, before the other static accessors are used. Order matters: devApp
     * comes first because configMgr is taken from its device factory. CommMgr and StoreMgr start
     * before AdMgr.Init, which queries the store. The launch scheduler is created first so that
     * its delay overlaps this work.
     */
    public void init(IDevApp app) throws Exception {
       
        devApp = app;
        _launchDelayScheduler = new Scheduler(this, Constants.Global.LaunchDelayMsec);
        customStack= new Vector();
        
        Trace.Init();
        configMgr = getTheApp().GetDeviceFactory().GetConfig();
        
        // Reads the device type as an int and stores it back as its decimal string.
        configMgr.setValue(Constants.ConfigId.CONFIG_ID_DEVICETYPE, Integer.toString(configMgr.getIntValue(Constants.ConfigId.CONFIG_ID_DEVICETYPE)));

        _Config = new Config();

        CommMgr.init();
        StoreMgr.init();
        
        lm = new LayoutManager();
        Constants.GlobalConfig.Init();

        am = new AdMgr();
        nm = new NotifyMgr();
        nm.init();
        offlinehelper=new OfflineHelper();
        vMgr = new VersionMgr();
        am.Init();
        getTheApp().GetDeviceFactory().GetPurchaseManager().init();
        IDevUtil.ConnectStatus cs = getTheApp().isConnected();
        // Same monitor as runTask. If the delay fired while init was running, runTask cancelled
        // the scheduler and returned, so the next step (sync or init2) is taken here; otherwise
        // runTask takes it later.
        synchronized (_launchDelayScheduler) {
            setInit1Done(true);
           // the launch delay already fired before init finished, so continue here
           if (_launchDelayScheduler.isCancelled() && _init1Done)
           {

               if (cs.isConnected) {
                   vMgr.getModifiedObjects();
               } else {
                   init2();

               }
           }
       }
       
    }
    
    static void setInit1Done(boolean val)
    {
        //to make sure init is called only after init1 is done.
        synchronized (_launchDelayScheduler) {
            _init1Done=val;
            
        }
    }
    
    static boolean isFirstRun(){
        return StoreMgr.isFirstRun();
    }
    
    static void onFirstRun(){
        lm.fillStoreManager();
    }
    @Override
    public void runTask(long l) {
        
        synchronized (_launchDelayScheduler) {
            if (!_init1Done) {
                _launchDelayScheduler.cancel();
                return;
            }
        }

        Runnable R = new Runnable(){
            
        public void run(){
        	IDevUtil.ConnectStatus cs = getTheApp().isConnected();
        	if (cs.isConnected) {
            	vMgr.getModifiedObjects();
            }
            else {
            	init2();
            }
        }
        };

        getTheApp().Enqueue(R);
     
    }

    public static boolean showLoginScreen()
    {
        // True only in on-demand mode with no token; an empty token counts as none.
        return onDemandLogin && (getUserToken() == null || getUserToken().length() == 0);
    }

    public static boolean showFirstScreen()
    {
        return appNeedsLogin && !onDemandLogin && shouldLogin();
    }

    /**
     * The branches are tried in order and the first match wins. Without a complete session and
     * outside on-demand mode, it does auto anonymous login or shows the first screen; next comes
     * anonymous login if allowed; then registration when no user id is stored; otherwise didLogin.
     * Example: a stored token, user id 12 and home layout 5 lead to didLogin.
     */
    public static void init2()
    {
        showSplash = false;
        Trace.WriteInfo("App", "init2");
        LoadUserIDHomeLayoutUserToken();
        // A successful context login saves a fresh token before shouldLogin checks the session.
        doContextLogin();
        if (shouldLogin() && showFirstScreen())
        {
            showSplash = true;
            if (Constants.GlobalConfig.GetAnonymousLoginValue() == Constants.Login.Anonymous.AnonymousAuto)
                doAnonymousLogin();
            else
                loadFirstScreen();
        }
        else if (Constants.GlobalConfig.GetAnonymousLoginValue() == Constants.Login.Anonymous.AnonymousAllowed && shouldLogin())
        {
            doAnonymousLogin();
        }
        else if (shouldRegister())
        {
            getTheVM().registerDevice();
        }
        else
        {
            didLogin();
        }
    }
    
    /**
     * Reloads the session first. A complete session (non-empty token, positive user id and
     * positive home layout) or on-demand mode returns false and also publishes the user id to the
     * layout manager.
     */
    private static boolean shouldLogin ()
    {
        LoadUserIDHomeLayoutUserToken();
        String token = getUserToken();
        int user = getUserId();
        int homeLayout = getHomeLayoutId();
        
        if ((token != null && token.length() != 0 && user > 0 && homeLayout > 0) || onDemandLogin) 
        {
            getTheLM().setData(Constants.Property.PROP_USERID, Integer.toString(user));
            return false;
        }
        
        return true;
    }

    /**
     * Works from the login-data JSON stored in config. Returns true only when both the call and
     * the auth result report error 0, saving the new token; with no data, bad JSON or a failed
     * call it returns false.
     */
    private static boolean doContextLogin() {
        
        String authenticationCode = getTheConfigMgr().getValue(Constants.ConfigId.CONFIG_ID_LOGIN_DATA);
        if(authenticationCode!=null){
            try {
                JSONObject parms = new JSONObject(authenticationCode);
                try {
                    Response resp = CommMgr.executeSynchronous(true, "EZREADER_LOGIN", "EZREADER_LOGIN", new Object[]{parms, "app"});
                    if  (resp.getError().getErrorCode() == 0)
                    {
                        DAOAuthResult aresult = (DAOAuthResult) resp.getRetObject();
                        if (aresult.ErrorCode == 0) {
                            setUserToken(aresult.Token);
                            return true;
                        } else {
                            String userToken = getUserToken(); //preserve the token, to check if a valid login happened previously (so it could be invalidated)
                            // The user is invalidated, and the message is shown only if a token
                            // existed, once now and once more through the app queue.
                            Login.invalidateUser();
                            if (userToken != null) {
                                final IDevConfirmation confirmation = getTheApp().GetDeviceFactory().GetConfirmation();
                                confirmation.showStatus("Sorry, unrecognized username or password.");

                                Runnable runOnSuccess = new Runnable() {
                                    public void run()
                                    {
                                        confirmation.showStatus("Sorry, unrecognized username or password.");
                                    }
                                };
                                Application.getTheApp().Enqueue(runOnSuccess);
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    RenvoliaException.InnerException(ex);
                }            
            } catch (JSONException ex) {
                RenvoliaException.InnerException(ex);
            }
        }
        return false;
    }

   
    /**
     * No positive user id means the device must register; otherwise the user id is published to
     * the layout manager.
     */
    private static boolean shouldRegister () {
        int user = getUserId();
        
        if (user <= 0) {
            return true;
        }
        
        getTheLM().setData(Constants.Property.PROP_USERID, Integer.toString(user));
        return false;
    }

    public static void resetSchedulers(){
    	// Only an existing scheduler is replaced, and the new one waits a full interval before its
    	// first run: an interval of 300 gives 300000 as both delay and period.
    	if(VMScheduler!= null){
            VMScheduler.cancel();
            VMScheduler = new Scheduler(vMgr,Constants.GlobalConfig.GetMCAutoSyncInterval()*1000 , Constants.GlobalConfig.GetMCAutoSyncInterval()*1000);
    	}
    }
    
    /**
     * Called when login has occured
     */
    public static void didLogin() {
        Trace.WriteInfo("App", "didLogin");
        // The old scheduler is cancelled so only one periodic sync runs; the new one starts at
        // delay 0, so a sync begins at once.
        if (VMScheduler != null) {
            VMScheduler.cancel();
        }
        
        VMScheduler = new Scheduler(vMgr,0 , Constants.GlobalConfig.GetMCAutoSyncInterval()*1000 );
        IDevUtil.ConnectStatus cs = getTheApp().isConnected();
        // Both branches load the home screen; only a connected device also sets showSplash.
        if (cs.isConnected) {
            showSplash = true;
            loadHomeScreen();
        }
        else {
            loadHomeScreen();
        }
    }

    public static void doAnonymousLogin ()
    {
        int LoginlayoutId = Constants.Layout.LAYOUT_BB_CLIENT_LOGIN;
        String appkey = "app";
        String imei = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
        
        // The cookie's second context carries the login layout id; LoginHandler handles the
        // result.
        Cookie cookie = new Cookie("EZREADER_LOGIN_ANONYMOUS", null, Integer.toString(LoginlayoutId));
        
        ExecutionContext ec = null;
        try {
            LoginHandler cb = new LoginHandler();
            ec = CommMgr.execute(true,
                    cookie,
                    "EZREADER_LOGIN_ANONYMOUS",
                    cb,
                    new Object[]{Integer.toString(LoginlayoutId),appkey,imei});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
            
        // A null context, also left by a caught exception, means the request never started; the
        // app is killed on its queue while this call waits.
        if(ec== null)
        {
            // the login request could not be started; shut the app down
            getTheApp().EnqueueAndWait(new Runnable() {
                @Override
                public void run() {
                    getTheApp().KillTheApp();        
                }
            });
        }
    }
    
    /**
     * Called when register device has occurred
     */
    public static void didRegister(){
        
        // Same scheduler restart as didLogin, then the home screen loads without a connectivity
        // check.
        if (VMScheduler != null) {
            VMScheduler.cancel();
        }
        
        VMScheduler = new Scheduler(vMgr,0 , Constants.GlobalConfig.GetMCAutoSyncInterval()*1000);
        loadHomeScreen();
    }

    public static void didSyncData() {
        Trace.WriteInfo("App", "before didSyncData");
        // Marks the app as launched in config; the home screen loads here only while auto sync is
        // disabled.
        getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_APP_LAUNCHED, "1");
        if (isAutoSyncEnabled() == false) {
            
            loadHomeScreen();
        }
        
    }

    public static boolean isAlive(){
        return true;
    }

    public static Object getHomeScreenInfo(){
        return homeScreenInfo;
    }

    public static void setHomeScreenInfo(Object id){
        homeScreenInfo = id;
    }

    /**
     * Loads the first screen which is Registration/Pairing/Login Screen
     */
    private static void loadFirstScreen() {
        try {
            // Check if there is a username store and that it is not empty.
            String userName = StoreMgr.CredentialStore.GetUser();
            if (userName != null && !userName.equals("")) {
                 // Assume credentials exist and send the user to the Login Screen
                 lm.Load(Constants.Layout.LAYOUT_BB_CLIENT_LOGIN, null);
             } else {
                 // Credentials don't exist. Take the user to the initial Register Screen
                 lm.Load(Constants.Layout.LAYOUT_PRELOGIN, null);
             }
        } catch (RenvoliaException ex) {
            RenvoliaException.InnerException(ex);
            ex.printStackTrace();
        }

    }
    
    
    static void loadHomeScreen() {
    	try{
    		LayoutManager lm = getTheLM();
    		// In on-demand mode, a pending post-login layout (id above 0) wins over home and uses
    		// its saved context. Otherwise the home layout loads, which for apps without login is
    		// the fixed no-login one.
    		if (onDemandLogin && lm.getPostLoginLayout() > 0) {
    			lm.Load(lm.getPostLoginLayout(), lm.getPostLoginContext());
    		} else {
    			lm.Load(getHomeLayoutId(), null);
    		}
    	}catch(RenvoliaException ex){
    		RenvoliaException.InnerException(ex);
                ex.printStackTrace();
    	}
    	
    }
    
    public static Vector getCustomStack()
    {
        return customStack;
    }

    /**
     * The stack top is the Vector's last element; an empty stack gives null.
     */
    public static Object LastElementofCustomStack() {
        synchronized (Application._syncCustomStack) {
            int size = customStack.size() - 1;
            if (size < 0)
                return null;

            return customStack.elementAt(size);
        }
    }

    /**
     * Pops the top element, or returns null when the stack is empty.
     */
    public static Object RemoveFromCustomStack() {
        synchronized (Application._syncCustomStack) {
            int size = customStack.size() - 1;
            if (size < 0)
                return null;

            Object c = customStack.elementAt(size);
            customStack.removeElementAt(size);
            return c;
        }
    }

    public static Object RemoveFromCustomStack(int index) {
        synchronized (Application._syncCustomStack) {

            Object c = null;
            // An index at or past the end, or a null slot, returns null and removes nothing. The
            // index must not be negative, since a negative one passes the size check and elementAt
            // throws.
            if (customStack.size() > index && customStack.elementAt(index) != null) {
                c = customStack.elementAt(index);
                customStack.removeElementAt(index);
            }
            return c;
        }
    }
    
    public static void addToCustomStack(Object custom)
    {
        synchronized (Application._syncCustomStack) {
            customStack.addElement(custom);
        }   
    }
    
    @Override
    public long getSchdeulerThrdId() {
        
        return _schedulerThrdId;
    }

}
