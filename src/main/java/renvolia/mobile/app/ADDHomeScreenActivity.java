/*
 * Shows the home screen. It starts through onCreateHome, registers two SD-card state receivers,
 * and then looks up its ADDMainScreen in the shared table by the "id" extra. If that screen is no
 * longer there, it reinitialises the app around this activity; otherwise it attaches itself to the
 * screen, makes a progress dialog and runs the screen's show callback. onDestroy unregisters both
 * receivers before the superclass teardown.
 */
package renvolia.mobile.app;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.os.Bundle;

import renvolia.mobile.framework.Trace;

public class ADDHomeScreenActivity extends ADDScreenActivity {

	   private BroadcastReceiver _SDCardStateChangeLstnrAdded = null;
	   private BroadcastReceiver _SDCardStateChangeLstnrRemoved = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreateHome(savedInstanceState);
		
		 _SDCardStateChangeLstnrAdded = ADDUtil.regSDCardStateChangeLstnrAdded(this);
		 _SDCardStateChangeLstnrRemoved = ADDUtil.regSDCardStateChangeLstnrRemoved(this);

		Bundle data = getIntent().getExtras();

		// The "id" extra is the key that ADDMainScreen.create stored the screen under, so this
		// finds the same screen object when it is still in the table.
		_index = data.getInt("id");

		set_screen((ADDMainScreen) ADDMainScreen.get(_index));

		// There are cases that the os will kill the background process for
                // resource reasons.
                // Later the user will bring the same screen from the task manager
                // or
                // some other app / screen.

		if (get_screen() == null) {
			try {

				Trace.WriteInfo("ADDHomeScreenActivity.OnCreate", "Recovering process state for" + Integer.toString(_index));

				// UnInit runs before setActivityAndReinit, so the app is rebuilt around this
				// activity instead of the one that started the lost screen.
				ADDApp.getTheApp().UnInit();
				ADDApp.getTheApp().setActivityAndReinit(this);
			} catch (Exception e) {

				e.printStackTrace();
				Trace.WriteInfo("ADDHomeScreenActivity.OnCreate", e.getMessage());
			}
		} else 
		{

			Trace.WriteInfo("ADDScreenActivity.OnCreate", "Recovering activity state for" + Integer.toString(_index));

			get_screen().setScreenActivity(this);
			_progressdialog = new ProgressDialog(this);
			get_screen()._showCallback.Call(null, null);

		}
		
	}	
	

    @Override
    protected void onDestroy() {
          
         ADDUtil.unRegisterSDCardStateChangeListener(this, _SDCardStateChangeLstnrAdded);
         ADDUtil.unRegisterSDCardStateChangeListener(this, _SDCardStateChangeLstnrRemoved);
         super.onDestroy();
        
    }
}
