/*
 * Runs a DevThread's runnable on a new thread that has its own Looper. The thread optionally shows
 * progress around the work and posts the Response to the DevThread's notifier on the main handler.
 * run posts runAndNotify once and then quits the looper, ending the thread.
 */
package renvolia.mobile.app;

import android.os.Handler;
import android.os.Looper;

import renvolia.mobile.framework.DevThread;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.Response;

class MyADDThread extends Thread  {
	DevThread _DevThread;
	private final boolean _showProgress;
	MyADDThread(DevThread dev,boolean showProgress)
	{
		_DevThread=dev;
		_showProgress=showProgress;
	}

	Handler mHandler = null;
	boolean oneMessageProcessed = false;
	public void run() {
		if(oneMessageProcessed) 
			Looper.myLooper().quit();
		Looper.prepare();

		mHandler = new Handler();

		mHandler.post(new Runnable() {
			public void run() {
				runAndNotify();
				mHandler.getLooper().quit();

			}});

		Looper.loop();
	}


	public void runAndNotify()
	{
		final ExecutionContext ctx = _DevThread.getExecutionContext();
		Response res;
		try{
			if(_showProgress) 
				ADDApp.getMainHandler().post(new Runnable(){
				public void run() {
					try
					{
						ADDScreenActivity.showProgress();
					}catch(Exception ex)
					{
					ex.printStackTrace();
					}
				}});
			
			res=_DevThread.getRunable().Run();
		}catch(Exception e){
			// Any exception becomes a general error Response.
			res=new Response(new ErrorObject(renvolia.mobile.framework.Error.ERROR_GENERAL,""),null);
		}finally{
			// Posted in finally, so every showProgress is matched even when Run fails.
			if(_showProgress) ADDApp.getMainHandler().post(new Runnable(){
				public void run() {
					try{
					ADDScreenActivity.stopProgress();
					}catch(Exception ex){
					ex.printStackTrace();
				}
					}});
		}
		final Response result=res;
		

		// Posted after the stop request, so the main thread stops progress before notifying.
		ADDApp.getMainHandler().post(new Runnable(){
			public void run() {
				try
				{
					if (_DevThread.getNotify() != null)
					_DevThread.getNotify().Notify(ctx, result);
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}});
	}

}
