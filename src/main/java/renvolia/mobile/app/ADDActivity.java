/*
 * Shows a splash screen as the launch activity, then hands this activity to the application once
 * the SD card is confirmed. Each onResume rebuilds the splash layout and creates a Scheduler with
 * this object as its ICustomRunnable. runTask stores the thread id it is given, registers the two
 * SD card receivers and posts the mount check onto this activity's handler. When the card is
 * missing, a status message is posted and ADDUtil.EndApp is queued to run three seconds later;
 * otherwise ADDApp.setActivity runs application initialisation. onDestroy releases the receivers
 * that runTask registered.
 */
package renvolia.mobile.app;

import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ICustomRunnable;
import renvolia.mobile.framework.Scheduler;

public class ADDActivity extends android.app.Activity implements
		ICustomRunnable {
	/**
	 * Receivers returned by ADDUtil when runTask registers them; they stay null until then and are
	 * handed back to ADDUtil in onDestroy.
	 */
	private BroadcastReceiver _SDCardStateChangeLstnrAdded = null;
	private BroadcastReceiver _SDCardStateChangeLstnrRemoved = null;
	ViewGroup splashHolder = null;
	/**
	 * Thread id passed to runTask; -1 means runTask has not run yet, and ADDApp.runTask calls
	 * runTask only while getSchdeulerThrdId still returns -1.
	 */
	private long _schedulerThrdId = -1;
	/**
	 * Created along with the activity, so it posts to the looper of the thread that constructs the
	 * activity.
	 */
	Handler _ADDActHandler = new Handler(); 
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	public void onResume(){
		super.onResume();
		// The theme is set before setWelcomeScreen creates any views.
		setTheme(android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen);
		setWelcomeScreen();				
		// onResume runs on every return to the foreground, so a new splash layout and a new
		// Scheduler are created each time.
		new Scheduler(this, 0);
	}

	/**
	 * Builds a vertical layout: a holder with weight 0.5 holding the splash image stretched
	 * (FIT_XY) to full width, then a centred status line, all on a dark blue background. The
	 * holder is kept in splashHolder so onConfigurationChanged can swap the image.
	 */
	private void setWelcomeScreen() {
		ViewGroup vg = new LinearLayout(this);
		((LinearLayout) vg).setOrientation(LinearLayout.VERTICAL);
		ImageView iv = new ImageView(this);
		splashHolder = new LinearLayout(this);
		Drawable drwable = getResources().getDrawable(ADDUtil.getResource("splash"));
		iv.setImageDrawable(drwable);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams lpimg = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);
		lpimg.gravity = Gravity.CENTER;
		iv.setLayoutParams(lpimg);
		LinearLayout.LayoutParams splashHolderParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
		splashHolderParams.gravity = Gravity.CENTER;
		splashHolder.setLayoutParams(splashHolderParams);
		splashHolder.addView(iv);
		vg.setLayoutParams(lpimg);
		vg.addView(splashHolder);
		vg.setBackgroundColor(Color.rgb(0, 0, 139));
		// To add a status textview to the splash screen.
		TextView statusView = new TextView(this);
		statusView.setText("Please wait while the application loads...");
		LinearLayout statusLayout = new LinearLayout(this);
		statusLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		statusLayout.addView(statusView);
		vg.addView(statusLayout);
		setContentView(vg);

	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	 public void onRestoreInstanceState(Bundle savedInstanceState) {
	         super.onRestoreInstanceState(savedInstanceState); 
	                  // Uses the application object, not this activity, as the toast context.
	                  Toast.makeText(ADDApp.getTheApp(), "Restoring the Application", Toast.LENGTH_LONG).show();
	                  
	       }
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// This method is called when the orientation changes for this activity;
		// the splash image is reloaded for the new configuration.
		super.onConfigurationChanged(newConfig);
		// Before the first onResume, splashHolder is null and there is no splash image to reload.
		if (splashHolder != null
				&& (splashHolder.getChildAt(0)) instanceof ImageView) {
			Drawable drwable = getResources().getDrawable(ADDUtil.getResource("splash"));
			((ImageView) splashHolder.getChildAt(0)).setImageDrawable(drwable);
		}
		return;
	}
	
	/**
	 * The receivers are registered on the calling thread, but the mount check and the UI work that
	 * follows are posted to _ADDActHandler, so they run on that handler's looper.
	 */
	public void runTask(long id) {
		_schedulerThrdId = id;

		_SDCardStateChangeLstnrAdded = ADDUtil.regSDCardStateChangeLstnrAdded(this);
		_SDCardStateChangeLstnrRemoved = ADDUtil.regSDCardStateChangeLstnrRemoved(this);
		Runnable rnbl = new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// Card missing: the layout stack is closed with the home layout id reset to 0, and
				// any failure there is ignored. Card present: ADDApp.setActivity stores this
				// activity and runs Init.
				if (!ADDUtil.isSDCardMounted()) {
					ADDConfirmation.postStatus("Could not open Database. Please check if SDCard is present. Exiting application...");
					
					try {
						Application.getTheLM().setHomeLayoutId(0);
						Application.getTheLM().manageStackForClose(null);
					}catch(Exception ex){}
					// EnqueueAndWait posts with a 3000 ms delay and returns at once, so this
					// runnable finishes before EndApp runs.
					ADDApp.getTheApp().EnqueueAndWait(new Runnable() {
						public void run() {
							ADDUtil.EndApp();
							
						}
					});
					
				} else
					ADDApp.getTheApp().setActivity(ADDActivity.this);
			}
		};
		_ADDActHandler.post(rnbl);
	}

	public long getSchdeulerThrdId() {
		return _schedulerThrdId;
	}
	protected void onDestroy()
	{
		// Releases the receivers registered in runTask before the activity is torn down.
		ADDUtil.unRegisterSDCardStateChangeListener(this, _SDCardStateChangeLstnrAdded);
		ADDUtil.unRegisterSDCardStateChangeListener(this, _SDCardStateChangeLstnrRemoved);

		super.onDestroy();
	}
}
