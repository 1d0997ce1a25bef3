/*
 * Shows modal confirmation dialogs and toast messages. The composite and container overloads only
 * find the screen activity and pass it to the activity overload. That overload builds the
 * AlertDialog, stores it on the activity and asks the activity to show it under the dialog type as
 * id. Toasts can be shown at once or posted through the app queue.
 */
package renvolia.mobile.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.ui.IDevContainer;

public class ADDConfirmation implements IDevConfirmation
{
	public int show(String UIMessage, int type, ICallBack callback,  IDevComposite devComposite)
	{
		ADDComposite adComposite = (ADDComposite)devComposite;
		// The composite's own activity must be an ADDScreenActivity.
		return show(UIMessage,type, callback,(ADDScreenActivity)adComposite._activity);
	}
	
	public int show(String UIMessage, int type, ICallBack callBack,  IDevContainer deviceContainer)
	{
		ADDContainer adContainer = (ADDContainer)deviceContainer;
		// Uses the activity of the container's screen, so the container must be an ADDContainer.
		return show(UIMessage,type, callBack,(ADDScreenActivity)adContainer.screen.getScreenActivity());
	}
	
	/**
	 * Always returns 0. The user's choice arrives through the callback handlers, built with 0 for
	 * OK and 1 for Cancel. Exceptions go to RenvoliaException.InnerException and are not rethrown.
	 */
	public int show(String UIMessage, int type, ICallBack callBack, ADDScreenActivity activity)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			MessageBoxHandler mbok = new MessageBoxHandler(callBack,Constants.ConfirmationResponse.OK);
			MessageBoxHandler mbcancel = new MessageBoxHandler(callBack,Constants.ConfirmationResponse.CANCEL);
			// Any other type builds no dialog and still returns 0.
			if ((type == Constants.Dialog.OKCANCEL) || (type == Constants.Dialog.OK))
			{
				builder.setMessage(UIMessage)
			            .setCancelable(false)
			            .setPositiveButton("OK",mbok);
			    if(type == Constants.Dialog.OKCANCEL)
			    	builder.setNegativeButton("Cancel",mbcancel);
			    AlertDialog alert = builder.create();
			    // The dialog is stored on the activity before showDialog asks for it by the type
			    // id.
			    alert.setOwnerActivity(activity);
			    activity.setCurrentDialog(alert);
			    activity.showDialog(type);
			}
			
		}
		catch(Exception ex)
		{
			RenvoliaException.InnerException(ex);
		}
		return 0;
	}

	public boolean showPopUp(String message, final IDevContainer container)
	{
		// OK drops the cached type-6 dialog, so the next pop-up shows its own message
		show(message, Constants.Dialog.OK, new ICallBack() {
			public void Call(CallContext ctx, Object data) {
				container.endDialog(Constants.Dialog.OK);
			}
		}, container);
		return true;
	}

	public void showStatus(String message)
	{
		// Uses the application as context, so no activity is needed.
		Toast toast = Toast.makeText(ADDApp.getTheApp(), message, Toast.LENGTH_LONG);
	 
		toast.show();
	}
	
	// Show a status toast through the app queue
	public static void postStatus(final String message)
	{
		// The toast is built inside the queued Runnable, not when postStatus is called.
		ADDApp.getTheApp().Enqueue(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(ADDApp.getTheApp(), message, Toast.LENGTH_LONG);
			 
				toast.show();} });
	}
	
	public void ShowDilog(String message, ICallBack cb)
	{
		
	}
	
	
	/**
	 * Uses the app's current activity, not a passed one, and shows the dialog itself. Ok calls cb
	 * with a null context and 0.
	 */
	public void ShowDialog(String message, final ICallBack cb)
	{
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ADDApp.getTheApp().getActivity());
		builder.setMessage(message)
			       .setCancelable(false)
			       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							 
							 cb.Call(null,0);
						}
			       });
				AlertDialog alert = builder.create();
				
				alert.show();
				
		
	}
}
