/*
 * Builds a settings panel with buttons to end the application and to reset the local store, plus a
 * URL field with a Set button that writes the configured URL. Each button carries an id in its
 * tag, and onClick switches on that id; Reset and Set report a status message through
 * ADDConfirmation. The controls are built in the constructor but shown only once Show adds them to
 * a panel.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.IDevStore;

public class ADDSettings extends LinearLayout implements  View.OnClickListener {
	/**
	 * Captured once at construction from the static current activity, which creates every button
	 * and layout here.
	 */
	Activity act = ADDScreenActivity._currentActivity;
	private Button 	_btnResetCache; 
	private Button	_btnEndTask;
	private Button 	_set;
	private EditText urlBox;
	LinearLayout layout;
	public ADDSettings() {
		this(null);
	}
	
	public ADDSettings(AttributeSet attribSet) {
		super(ADDScreenActivity._currentActivity, attribSet);
		LinearLayout.LayoutParams lp = 	   new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
		LinearLayout.LayoutParams lpsmall = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
		// The URL box width is a dp setting converted to pixels for this device.
		int urlBoxWidth =  ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.TEXTVIEW_WIDTH); 
		LinearLayout.LayoutParams lpsmaller = new LinearLayout.LayoutParams(urlBoxWidth, LayoutParams.WRAP_CONTENT, 0);
		_btnResetCache = CreateButton(act, "Reset cache", Constants.IdNumber.RESETCACHE, lp);
		_btnEndTask = CreateButton(act, "End Application", Constants.IdNumber.ENDTASK, lp);
		layout = new LinearLayout(act);
		LinearLayout UrlLayout = new LinearLayout(act);
		UrlLayout.setOrientation(LinearLayout.HORIZONTAL);
		urlBox = new EditText(act);
		urlBox.setText(Application.getTheConfig().getUrl());
		urlBox.setLayoutParams(lpsmaller);
		// The Set button uses MATCH_PARENT width, so it fills what the fixed-width URL box leaves
		// on its row.
		_set = CreateButton(act, "Set", Constants.IdNumber.SET, lp);
		layout.setOrientation(LinearLayout.VERTICAL);
		UrlLayout.addView(urlBox);
		UrlLayout.addView(_set);
		layout.addView(_btnEndTask);
		layout.addView(_btnResetCache);
		layout.addView(UrlLayout);
			
	}

	/**
	 * Each button's tag is its id, which onClick reads to choose the action; this view listens to
	 * all of them.
	 */
	private Button CreateButton(Activity act, String text, Integer tag, LayoutParams lp) {
		Button btn = new Button(act);
		btn.setText(text);
		btn.setOnClickListener(this);
		btn.setTag(tag);
		btn.setLayoutParams(lp);
		return btn;
	}
	
	@Override
	public void onClick(View v) {
		Integer key = (Integer)v.getTag();
		ADDConfirmation addconf = new ADDConfirmation();
		String message = null; 
		switch(key){
		case Constants.IdNumber.RESETCACHE:
			try {
				// Any exception from resetting the store is reported as "Reset Failed" instead of
				// propagating.
				IDevStore _devStore = Application.getTheApp().GetDeviceFactory().GetStore();
				_devStore.Reset();
				message = "Reset Successful";
			} catch (Exception e) {
				e.printStackTrace();
				message = "Reset Failed";
			} 
			break;
		case Constants.IdNumber.ENDTASK:
			ActivityManager activityManager = (ActivityManager)ADDScreenActivity._currentActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	        activityManager.restartPackage(ADDScreenActivity._currentActivity.getApplicationContext().getPackageName());
	        // No message is set for this case, so no status is shown before the process ends.
	        ADDScreenActivity._currentActivity.finish();
	        activityManager.restartPackage(ADDScreenActivity._currentActivity.getApplicationContext().getPackageName());
	        // restartPackage no longer ends an app's own process, so the process is ended here.
	        Application.getTheApp().KillTheApp();
			break;
		case Constants.IdNumber.SET:										
			// The entered text is stored as typed; the message reads the URL back from the config
			// after it is set.
			Application.getTheConfig().setUrl(urlBox.getText().toString());
			message = "Now your URL is :" + Application.getTheConfig().getUrl();
			break;
		default:
			break;
		}
		if (message!=null)
			addconf.showStatus(message);
		
	}
	
	/**
	 * The controls live in the inner layout, not in this view, so they appear only after Show adds
	 * that layout to a panel.
	 */
	public void Show(ADDPanel panel){
		panel.add(layout);
	}

	
		

}
