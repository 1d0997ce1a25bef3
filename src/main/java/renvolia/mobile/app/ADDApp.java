/*
 * Application subclass that holds process-wide state for the framework. onCreate stores the
 * singleton and registers it with the framework Application, and setActivity runs Init. The first
 * Init builds the device info, class factory, main handler, framework Application and custom
 * screen stack, then sets the static init flag. Later calls only reset the home screen and active
 * layout and call Application.init2. The remaining IDevApp methods mostly post to the main handler
 * or act on ADDScreenActivity._currentActivity.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.KeyEvent;

import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.ICustomRunnable;
import renvolia.mobile.framework.IDevApp;
import renvolia.mobile.framework.IDevFactory;
import renvolia.mobile.framework.IDevUtil.ConnectStatus;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.common.IDevInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Vector;

public class ADDApp extends android.app.Application implements IDevApp {

	
	/**
	 * Set in onCreate, which Android runs before any activity is created, so getTheApp returns it
	 * for the rest of the process.
	 */
	private static ADDApp theApp;
	/**
	 * Screen stack created by the first Init; RemoveScreen pops its last element.
	 */
	private static Vector customStack;
	/**
	 * Created by Init, or lazily by Enqueue or EnqueueAndWait, on whichever thread gets there
	 * first; every posted Runnable runs on that thread's looper.
	 */
	private static Handler mainHandler;
	/**
	 * Set to -1 by Init and changed only through setHomeScreenId.
	 */
	private static int homeScreenId;
	private IDevInfo deviceInfo;
	private IDevFactory classFactory;
	private Activity activity;
	
	/** Holds the image path */
	private Hashtable<String, String> imagePath = new Hashtable<String, String>();
	
	/**
	 * Stores the activity used for dialogs and package lookups, then initialises. If Init fails,
	 * the error goes to RenvoliaException and ADDUtil.EndApp is queued to run 3000 ms later.
	 */
	public void setActivity(Activity activity)
	{
		this.activity = activity;
		try {
			Init();
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
			ADDApp.getTheApp().EnqueueAndWait(new Runnable() { 
				public void run() { 
					ADDUtil.EndApp();
				}
			});
		}
	}
	/**
	 * Clearing init makes Init rebuild every field as on first start. ADDMainScreen.ctr is reset
	 * to 0 first, and exceptions from Init reach the caller.
	 */
	public void setActivityAndReinit(Activity activity) throws Exception
	{
		this.activity = activity;
		init=false;
		ADDMainScreen.ctr=0;
		Init();
	}
	public Activity getActivity()
	{
		return this.activity;
	}
		
	public void onCreate()
	{
		theApp = this;
		Application.setTheApp(this);
		super.onCreate();
	}
	public void UnInit()
	{
	}
	/**
	 * Static, so it stays true across setActivity calls for the life of the process.
	 */
	private static boolean init = false;
	private void Init() throws Exception
	{
		if(!init)
		{
        deviceInfo = new ADDInfo();
		classFactory = new ADDFactory();
		mainHandler = new Handler();
        Application app = new Application();
        app.init(this);
        customStack = new Vector();
        
        homeScreenId = -1;
        init=true;
		}
        
        else{
         	// Repeat initialisation: clears the home screen info, clears the active layout when a
         	// layout manager exists, and calls init2. A failure here ends the app at once rather
         	// than through the delayed queue.
         	try{
         		Application.setHomeScreenInfo(null);
         		if(Application.getTheLM()!=null)
         		Application.getTheLM().setActiveLayout(null);
         	     Application.init2();
         	 }catch(Exception e){
         		 ADDUtil.EndApp();
         		 
         	 }
		}
	}
	
	public void setImagePath(Hashtable<String, String> appImagePath) {
		imagePath = appImagePath;

	}
	
	public Hashtable<String, String> getImagePath() {
		return imagePath;
	}
	
	public String get_ImagePath(String source) {
		return imagePath.get(source);
	}

	/**
	 * Reads the app label through the current activity's package manager, so setActivity must
	 * already have run. If the package lookup fails, it returns "New Folder".
	 */
	public static String getAppName(){
		String appName="New Folder";
		PackageManager pm=getTheApp().getActivity().getPackageManager();
        try {
			appName = pm.getApplicationLabel(pm.getApplicationInfo(getTheApp().getPackageName(), PackageManager.GET_META_DATA)).toString();
			return appName;
		} catch (PackageManager.NameNotFoundException e) {
			RenvoliaException.InnerException(e);
			e.printStackTrace();
			appName="New Folder";
			return appName;
		}
         
	}
	
	public static ADDApp getTheApp() {
		return theApp;
	}
	
	public static Handler getMainHandler() {
		return mainHandler;
	}
	public static Vector getcustomStack() {
		return customStack;
	}
	
	public static int getHomeScreenId() {
		return homeScreenId;
	}
	
	public static void setHomeScreenId(int screenId) {
		homeScreenId = screenId;
	}
	
	public IDevInfo getDeviceInfo()	{
		return deviceInfo;
	}
	
	public IDevFactory GetDeviceFactory() {
		return classFactory;
	}
	
	public void Display(Object Obj){
		
	}
	
	/**
	 * Pops the last element of customStack; an empty stack is left as it is.
	 */
	protected static void RemoveScreen(Object currentScreen) {
		if (getcustomStack().size() != 0)
		{
			int indexOfVectorElement = getcustomStack().size() - 1;
			getcustomStack().elementAt(indexOfVectorElement);
			getcustomStack().removeElementAt(indexOfVectorElement);
		}
	}
	
	protected static void PopAndRemoveScreen(Object currentScreen)
	{
        RemoveScreen(currentScreen);
    }
	
	/**
	 * Finishes the given activity, or the current ADDScreenActivity when the argument is null; if
	 * neither exists, nothing happens.
	 */
	public void End(Object Obj){
			if(Obj!=null){
		((Activity)Obj).finish();}
			else{
				if(ADDScreenActivity._currentActivity!=null)
					ADDScreenActivity._currentActivity.finish();
			}
	}
	public void End1(Object Obj){
	
	}
	
	
	public Object getCurrentScreen() {
		return ADDScreenActivity._currentActivity;
	}
	
	public void showProgress()
	{
		ADDScreenActivity.showProgress();
	}
	
	public void hideProgress()
	{
		ADDScreenActivity.stopProgress();
	}
	
	/**
	 * Posts to the main handler, creating it on the calling thread if Init has not run yet.
	 */
	public void Enqueue(Runnable r) {
		if (getMainHandler() == null) {
			ADDApp.mainHandler = new Handler();
		}
		getMainHandler().post(r);
	}

	/**
	 * The call does not block: the Runnable is posted with a 3000 ms delay and the method returns
	 * immediately.
	 */
	public void EnqueueAndWait(Runnable r) {
		if (getMainHandler() == null) {
			ADDApp.mainHandler = new Handler();
		}
		getMainHandler().postDelayed(r, 3000);
	}
	
	/**
	 * Calls runTask with the current thread id only while the runnable still reports -1, so each
	 * runnable is started once. A failure is logged under "Scheduler.run" and not rethrown.
	 */
	public void runTask(ICustomRunnable runnable) {
		try
		{
			if(runnable.getSchdeulerThrdId() == -1) {
				long id = Thread.currentThread().getId();
				runnable.runTask(id);
			}
		}
		catch(Exception ex) {
			Trace.WriteInfo("Scheduler.run", ex.getMessage());
		}
		finally
		{
		}
	}
	
	/**
	 * Checks in order: framework offline mode, then whether Android reports an active network,
	 * then whether that network is connected. Only when all three pass is the status true, with an
	 * empty message. Example: with offline mode on, the disable-offline message is returned even
	 * if a network is connected.
	 */
	public ConnectStatus isConnected() {
		ConnectStatus status;
		if(!Application.WorkConnected())
		{
			status = new ConnectStatus(false, "Please disable offline mode and try again");
		}
		else
		{
			ConnectivityManager cm = (ConnectivityManager)ADDApp.getTheApp().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni == null)
				status = new ConnectStatus(false, "Unable to connect to the server. Please try again when there is network coverage");
			else
			{
				if (!ni.isConnected())
					status = new ConnectStatus(false, "Unable to connect to the server. Please try again when there is network coverage");
				else
					status = new ConnectStatus(true, "");
			}
		}
		return status;
	}
	private static int lookupHost(String hostname) {
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(hostname);
		} catch (UnknownHostException e) {
			return -1;
		}
		byte[] addrBytes = inetAddress.getAddress();
		return ((addrBytes[3] & 0xff) << 24)
				| ((addrBytes[2] & 0xff) << 16) | ((addrBytes[1] & 0xff) << 8)
				| (addrBytes[0] & 0xff);
	}
	
	public boolean isStackableScreen(Object screen) {
		return screen instanceof ADDScreenActivity || screen instanceof ADDHomeScreenActivity;
	}
	
	/**
	 * Kills this process directly, without running lifecycle callbacks.
	 */
	public void KillTheApp() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	

	/**
	 * Builds the dialog on the current activity rather than the application context. It cannot be
	 * cancelled, so it closes only through Ok, which calls cb.Call(null, 0).
	 */
	public void ShowDilog(String Message, final ICallBack cb) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getTheApp().getActivity());
				builder.setMessage(Message)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {							
						cb.Call(null, 0);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Copies the back-key down event with event time 0 and repeat count 0 and hands it straight to
	 * the current screen's onKeyDown. If there is no current screen, nothing happens.
	 */
	public void SimulateBack() {
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent copiedEvent = new KeyEvent(keyEvent,0,0);	
		if (ADDScreenActivity._currentActivity != null) {
			ADDScreenActivity._currentActivity.onKeyDown(KeyEvent.KEYCODE_BACK, copiedEvent);
		}
	}

	/**
	 * Searches the framework's custom stack for the screen's container layout id and returns the
	 * first matching index. Anything that is not an ADDScreenActivity, or has no match, gives -1.
	 */
	public int getStackIndex(Object obj) {
		int id = -1;
		if(obj instanceof ADDScreenActivity) {
			int lytId = ((ADDScreenActivity)obj).get_screen().getADDContainer().getLayout().getId();

			Vector stack = Application.getCustomStack();
			for(int i=0;i<stack.size();i++) {
				if(lytId == ((ADDScreenActivity)stack.elementAt(i)).get_screen().getADDContainer().getLayout().getId()) {
					id = i;
					break;
				}
			}
		}
		return id;
	}
}
