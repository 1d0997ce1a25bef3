/*
 * Hosts one ADDMainScreen per activity, taking the screen out of a static registry by the intent's
 * "id" extra, binding itself to it and putting its view on screen. onResume records the instance
 * in the static _currentActivity, which the static progress methods and the back-key confirmation
 * callback use. Back-key handling asks for confirmation when composites are dirty, kills the
 * process at the home layout, and otherwise finishes the activity and updates the layout stack.
 * The progress dialog is reference-counted through _progresscounter. onSaveInstanceState returns
 * the screen to the registry so that onCreate can take it again.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;

import renvolia.mobile.app.ui.ADDComposite;
import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.app.ui.ADDMenu;
import renvolia.mobile.app.ui.ADDTable;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.common.MenuCellItem;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.ui.AdView;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.LayoutCell;
import renvolia.mobile.framework.ui.Menu;

import java.util.Vector;

public class ADDScreenActivity extends Activity {	

	/**
	 * Set in onResume to the activity in front; static callers act on whichever activity resumed
	 * last.
	 */
	public static ADDScreenActivity _currentActivity;	
	private ADDMainScreen _screen;		
	private BroadcastReceiver _SDCardStateChangeLstnrAdded=null;
	private BroadcastReceiver  _SDCardStateChangeLstnrRemoved=null;	
	ProgressDialog _progressdialog;
	/**
	 * Number of showProgress calls not yet matched by stopProgress.
	 */
	int _progresscounter;
	/**
	 * Dialog given by setCurrentDialog and handed back by onCreateDialog for the non-progress ids.
	 */
	Dialog _dlg;
	int _index;
	/**
	 * Dev menu of the last menu composite found in onCreateOptionsMenu; onOptionsItemSelected
	 * forwards selections to it.
	 */
	ADDMenu _optMenu;
		
	public void setCurrentDialog(Dialog dlg)
	{
		_dlg=dlg;
	}
	
	protected void onPrepareDialog(int id, Dialog dialog)
	{
	}
	
	public void endDialog(int id)
	{
		// Dropping the cached dialog makes the next showDialog with this id call onCreateDialog
		// again, which picks up the current _dlg.
		removeDialog(id);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the two receivers that onCreate registers.
		ADDUtil.unRegisterSDCardStateChangeListener(this,_SDCardStateChangeLstnrAdded);
		ADDUtil.unRegisterSDCardStateChangeListener(this,_SDCardStateChangeLstnrRemoved);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{				
		boolean retrnValue= true, killerFlag=false;
		
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {			
			synchronized (Application._syncCustomStack) {
			// With no custom stack entry and no home layout there is no screen to go back to, so
			// the process ends at once.
			if(Application.LastElementofCustomStack()== null  && 	Application.getTheLM().getHomeLayoutId()==0){
			
			android.os.Process.killProcess(android.os.Process.myPid());
			
			return true;
			
		  }	}
			if (_screen == null) {
				return false;
			}
			Vector<LayoutCell> lyoutCells=get_screen().getADDContainer().getLayout().getLayoutCells();
			  boolean hasDirtyComposite =false;
			    int LastDirtyComp=0;
			    // The scan runs only when the active layout asks for it; LastDirtyComp keeps the
			    // highest dirty index, e.g. cells 1 and 3 dirty gives 3.
			    if(Application.getTheLM().getActiveLayout().getLookForDirtyComposites()==true)
				    for (int i = 0; i < lyoutCells.size(); i++) {
										
						if (lyoutCells.elementAt(i).getComposite()!=null) {
		
							if (lyoutCells.elementAt(i).getComposite().getDevComposite().isDirty()){
								hasDirtyComposite = true;
								LastDirtyComp=i;
							}
						}
					}
			  
			    if(hasDirtyComposite ==true)
			    {
					ICallBack callBck;
					final Composite comp = lyoutCells.elementAt(LastDirtyComp)
							.getComposite();
	
					callBck = new ICallBack() {

						@Override
						public void Call(CallContext callContext, Object data) {
							// Any answer other than 1 discards the changes and repeats the back key
							if (Constants.ConfirmationResponse.CANCEL != ((Integer) data).intValue()) {
								// Clears the dirty flag on every cell, then replays the back key
								// so the second pass finds nothing dirty and goes on. A cell
								// without a composite throws inside the try and is passed to
								// InnerException.
								for (int i = 0; i < lyoutCells.size(); i++) {
									try {
										lyoutCells.elementAt(i).getComposite()
												.getDevComposite()
												.setDirty(false);
									} catch (Exception e) {
										RenvoliaException.InnerException(e);
									}
								}
								ADDScreenActivity._currentActivity.onKeyDown(keyCode, event);
							}
	
						}
	
					};
					
							IDevConfirmation confirmation=Application.getTheApp().GetDeviceFactory().GetConfirmation();
							// With no composite no dialog is shown, but the key is still consumed
							// below.
							if(comp!=null){
							confirmation.show("This action will ignore all the changes made. Do you want to continue?",
												Constants.Dialog.OKCANCEL, callBck, comp.getDevComposite());
							}
				
					 // The key is consumed while the answer is pending; the callback does the
					 // actual back navigation.
					 return retrnValue;
			    }			    
					
			    // Outside the login layout, the sync control is shown only when no sync is
			    // running.
			    if (Constants.Layout.LAYOUT_BB_CLIENT_LOGIN != get_screen()
						.getADDContainer().getLayout().getId())				
				Application.getTheLM().getActiveLayout().getContainer().showSync(!Application.getTheVM().isSyncInProgress());
			    
		// True when no home layout is set, or when both this screen's layout and the active layout
		// are the home layout; the package is restarted and the process is killed after finishing.
		if ((Application.getTheLM().getHomeLayoutId() == get_screen()
				.getADDContainer().getLayout().getDAOLayout().Id || Application
				.getTheLM().getHomeLayoutId() == 0)
				&& (Application.getTheLM().getActiveLayout().getId() == Application
						.getTheLM().getHomeLayoutId() || Application
						.getTheLM().getHomeLayoutId() == 0)) {
			
			ActivityManager aM = (ActivityManager) _currentActivity
					.getApplicationContext().getSystemService(
							Context.ACTIVITY_SERVICE);
			aM.restartPackage(_currentActivity.getApplicationContext()
					.getPackageName());
			killerFlag=true;
		}

		} else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			event.getRepeatCount(); 
		}
		
		// A first back press finishes the activity and updates the layout stack; any other key
		// goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			BackPressed();
			retrnValue=true;
			Application.getTheLM().manageStackForClose(null);
		} else {
			retrnValue= super.onKeyDown(keyCode, event);
		}
		
		if(killerFlag){
			// The device store's database is closed before the process is killed.
			StoreMgr.getDevStore().CloseDB();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
				
		return retrnValue;
	}

	public void BackPressed() {
			super.finish();		
			}

	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		// The listener keeps the id, so dismissing the dialog calls endDialog with that same id.
		DialogInterface.OnDismissListener cListener=new DialogInterface.OnDismissListener(){
			public void onDismiss(DialogInterface dialog) {
				endDialog(id);
			}
	    };
		// Ids 0 and 1 remove themselves when dismissed, 4 and 6 reuse the current dialog, 2 is the progress dialog
		switch (id) {
	        case 0:
	        case 1:		        	
		            _dlg.setOnDismissListener(cListener);
		        dialog = _dlg;
		        break;
		 
	        case Constants.Dialog.OKCANCEL:
	        case Constants.Dialog.OK:
		        dialog = _dlg;
		        break;

			case Constants.Dialog.PROGRESS :
				dialog=_progressdialog;
		    	break;
            // Unknown ids return null.
            default :
		    	break;
		    }    
		    
		return dialog;

	}

	/**
	 * Only the first nested call sets up and shows the dialog. Later calls only raise the count.
	 */
	public static void showProgress() {

		if (_currentActivity != null && _currentActivity._progressdialog != null) {
			Trace.WriteInfo("Progress", String.format("showProgress %d", _currentActivity._progresscounter));
		_currentActivity._progresscounter++;
		if (_currentActivity._progresscounter == 1) {
			_currentActivity._progressdialog.setMessage("Loading...");
			_currentActivity._progressdialog.setIndeterminate(true);
			_currentActivity._progressdialog.setCancelable(false);
			_currentActivity.showDialog(Constants.Dialog.PROGRESS);
		}
		}
	}

	/**
	 * Example: after two showProgress calls the count is 2. The first stopProgress only lowers it
	 * to 1. The second sees 1, dismisses the dialog and lowers it to 0. At 0 the count stays at 0.
	 */
	public static void stopProgress() {
		if (_currentActivity != null && _currentActivity._progressdialog != null) {
			Trace.WriteInfo("Progress", String.format("stopProgress %d", _currentActivity._progresscounter));
			if (_currentActivity._progresscounter == 1) {
				Trace.WriteInfo("Progress", "Dismissing");
			_currentActivity._progressdialog.dismiss();
			}
		if (_currentActivity._progresscounter > 0) {
			_currentActivity._progresscounter--;
		}
	}
	}

	public void onCreateHome(Bundle savedInstanceState ) {
		
		setTheme(android.R.style.Theme_Black_NoTitleBar);				
		super.onCreate(savedInstanceState);

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
				
		// Needs an "id" extra. Removing the screen from the registry means no other activity can
		// take the same entry.
		_index = getIntent().getExtras().getInt("id");
		this.set_screen((ADDMainScreen)ADDMainScreen.remove(_index));
		// No screen is registered under this index, so the activity closes itself straight away.
		if (this.get_screen() == null) {
			// Do nothing, the activity will be disposed
			super.onCreate(savedInstanceState);
			finish();
		} else {
			Trace.WriteInfo("ADDScreenActivity.OnCreate","Recovering activity state for" + Integer.toString(_index));
			
			// The theme has to be set before super.onCreate to take effect; grid-style menu
			// screens get no title bar.
			if(get_screen().HasCompositeType(Constants.CompositeType.MENU, Constants.MenuStyle.GRID)){
				setTheme(android.R.style.Theme_Black_NoTitleBar);
			}
			super.onCreate(savedInstanceState);
			_SDCardStateChangeLstnrAdded = ADDUtil.regSDCardStateChangeLstnrAdded(this);
			_SDCardStateChangeLstnrRemoved = ADDUtil.regSDCardStateChangeLstnrRemoved(this);
			// Binds the activity to the screen
			get_screen().setScreenActivity(this);
			// Creates the progress dialog		
			_progressdialog = new ProgressDialog(this);
			// Shows the UI
			get_screen()._showCallback.Call(null, null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Puts the screen back under the same index so that a recreated activity's onCreate can
		// remove it again.
		if (this.get_screen() != null)
			ADDMainScreen.put(_index, this.get_screen());
		
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		
		super.onRestoreInstanceState(savedInstanceState);		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{	
		super.onConfigurationChanged(newConfig); 
	
		try {
	    	ADDContainer container = get_screen().getADDContainer();
	    	container.redrawHeader();
	    	if (container.getLayout() != null)
			{
				Vector lout = container.getLayout().getLayoutCells();
				// Each cell's composite is redrawn by type. Cells without a composite and other
				// types are skipped.
				for (int i = 0; i < lout.size(); i++) 
				{
					LayoutCell celllout = (LayoutCell) lout.elementAt(i);
					Composite composite = celllout.getComposite();
					if (composite==null)
					    continue;
					if (composite.getCompositeType() == Constants.CompositeType.TABLEVIEW) 
					{
						ADDTable tblView = (ADDTable)composite.getDevComposite();
						tblView.reDrawLstView();
					}
					else if(composite.getCompositeType() == Constants.CompositeType.MENU)
					{
						((Menu)composite).Refresh(null);
					}
					else if(composite.getCompositeType() == Constants.CompositeType.FORMVIEW || composite.getCompositeType() == Constants.CompositeType.LOGIN){
						((ADDComposite)composite.getDevComposite()).ReDrawComposites();
						((ADDComposite)composite.getDevComposite()).redrawActions();
					}
					else if(composite.getCompositeType() == Constants.CompositeType.AD)
					{
						((AdView)composite).Refresh(null);
					}
				}
			}
		} catch (Exception ex) {
		}
    }

	public void show() {
		// Hides the soft keyboard and pans the window instead of resizing it.
		setContentView(get_screen().getVG());		
		Application.getTheLM().setActiveLayout(get_screen().getADDContainer().getLayout());
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);		
	}

	void refresh(){
		try{
		if(get_screen() != null){ 
		        Layout currentLayout = get_screen().getADDContainer().getLayout();
		        
				Application.getTheLM().refreshLayout(currentLayout);				
			}
		}catch(Exception ex)
		{
			// Refresh failures are logged, not thrown, so onResume goes on.
			Trace.WriteInfo("ADDScreenActivity.refresh",ex.getMessage());
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if (get_screen() == null)
		{
			Trace.WriteInfo("ADDScreenActivity.OnResume", "Screen is null");
		}
		else
		{
			Application.getTheLM().setActiveLayout(get_screen().getADDContainer().getLayout());
			refresh();
			// Another activity still showing progress gets its dialog dismissed and its count
			// reset, because the static progress methods will now target this one.
			if (_currentActivity != null 
				&& _currentActivity._progressdialog != null
				&& _currentActivity._progressdialog.isShowing()
				&& _currentActivity != this)
			{
				_currentActivity._progressdialog.dismiss();
				_currentActivity._progresscounter	= 0;
			}
			_currentActivity = this;
			get_screen().setScreenActivity(this);
			
			get_screen().getADDContainer().showSync(!Application.getTheVM().isSyncInProgress());			
		}
	}

	protected void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();
		if (get_screen() != null
				&& get_screen().getADDContainer().getLayout().getDAOLayout().IsVolatile == 1) {
			finish();
		}
	}	

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu)
	{
		if (_screen != null)
		{
			ADDContainer container = _screen.getADDContainer();
			try
			{
				if (container.getLayout() != null)
				{
					Vector lout = container.getLayout().getLayoutCells();
					for (int i = 0; i < lout.size(); i++)
					{
						LayoutCell celllout = (LayoutCell) lout.elementAt(i);
						Composite composite = celllout.getComposite();
						if (composite==null)
						    continue;
						if (composite.getCompositeType() == Constants.CompositeType.MENU)
						{
							// Each menu composite overwrites _optMenu, so the last one in cell
							// order receives selections.
							_optMenu = (ADDMenu)((renvolia.mobile.framework.ui.Menu)composite).getDevMenu();
							if (_optMenu != null)
							{							
								Vector v = _optMenu.GetContextMenuItems();
								for (int j = 0; j < v.size(); j++)
								{
									MenuCellItem mitem = (MenuCellItem)v.elementAt(j);
									// _itemData must parse as an integer item id; a non-numeric
									// value throws, is logged, and stops adding items.
									MenuItem menuitem = menu.add(0, Integer.parseInt(mitem._itemData), mitem._cellOrder,mitem._itemName);
									if (mitem._image != null && mitem._image.length() > 0)
									{
										// An icon is set only when the resource lookup returns a
										// positive id.
										if (ADDUtil.getResource(mitem._image) > 0) 
										{
											menuitem.setIcon(ADDUtil.getResource(mitem._image));
										}
									}
								}								
							}
						}
					}
					
				}
			}
			catch (Exception ex)
			{
				Trace.WriteInfo("ADDScreenAcitivity.onCreateOptionsMenu", ex.getMessage());
			}
		}
	    // Returning true shows the menu even when no items were added.
	    return true;		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{	
		boolean returnFlag;
		if (_optMenu!=null)
		{			
			// The numeric item id is turned back into the string form it was parsed from.
			_optMenu.onContextMenuClick(Integer.toString(item.getItemId()));
			returnFlag=true;
		}
		else
		{
			returnFlag=false;
		}
		return returnFlag;
	}
	
     public void showPreviousScreen()
     {
    	 // The synthetic event has repeat count 0, so it takes the full first-press back path.
    	 KeyEvent  kEvent = new KeyEvent(KeyEvent.KEYCODE_BACK,KeyEvent.KEYCODE_BACK); 
    	 onKeyDown(KeyEvent.KEYCODE_BACK,kEvent);
     }

	public void set_screen(ADDMainScreen _screen) {
		this._screen = _screen;
	}

	public ADDMainScreen get_screen() {
		return _screen;
	}
}
