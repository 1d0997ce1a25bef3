/*
 * Scans a QR code on behalf of an ADDCustomView and reports the result back to it. onCreate looks
 * up the view from the "id" extra through ADDMainScreen.get and posts the launch of the external
 * scanner activity to the main handler. The scanner's result arrives in onActivityResult. There it
 * either goes to the view's Notify or, when the scanner package is not installed, triggers a
 * prompt to install it. Both paths end by finishing this activity.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import renvolia.mobile.app.ui.ADDCustomView;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.composite.IDevConfirmation;

public class ADDCamera extends Activity{
	
	ADDCustomView _cv;
	
    /**
     * The container argument is not read. Request code 0 is the value onActivityResult treats as a
     * scan.
     */
    public void show(final ViewGroup container)
    {
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        startActivityForResult(intent, 0);
    }  
	
    /**
     * True only when package info can be read for the given name.
     */
    private boolean isAppInstalled(String packageName) {  
        PackageManager pm = getPackageManager();  
        boolean installed = false;  
         try {  
           pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);  
           installed = true;  
          } catch (PackageManager.NameNotFoundException e) {  
           installed = false;  
         }  
         return installed;  
    } 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data=getIntent();
		// Expects an extras bundle holding an int "id"; getInt returns 0 when the key is absent.
		int id=data.getExtras().getInt("id");
   	 _cv=(ADDCustomView)ADDMainScreen.get(id);
		// Needs ADDApp.Init to have created the main handler. The scanner launch is queued on it
		// rather than started inside onCreate.
		ADDApp.getMainHandler().post(new Runnable() {
			public void run() {
		       try
		       {	
		          show(null);
		       }
		       catch (Exception ex)
		       {
		    	   ex.printStackTrace();
		    	   // The scan could not start: report it as a cancelled scan, which prompts for the
		    	   // scanner when it is missing and finishes this activity.
		    	   onActivityResult(0, RESULT_CANCELED, null);
		       }
			}
		});
	}
	
	    public void onActivityResult(int requestCode, int resultCode, Intent intent) {	    
	    	// The installed check comes first, so without the scanner package every result,
	    	// successful or not, leads to the install prompt.
	    	if (!isAppInstalled(ConstantString.STR_ZXING_PACKAGE))
	        {
	        	IDevConfirmation confirmation = ADDApp.getTheApp().GetDeviceFactory().GetConfirmation();
	        	ICallBack callBack = new ICallBack(){
	        		// data is parsed as an int. On OK, the store page for the scanner package
	        		// opens through the app's current activity. After any answer, the dialog is
	        		// closed and the view is notified with request code 0 and empty strings.
	        		public void Call(CallContext callContext, Object data) {
	        			if (Integer.parseInt(data.toString()) == Constants.ConfirmationResponse.OK) {
	        	            String strURL = "market://details?id=" + ConstantString.STR_ZXING_PACKAGE;	        	
	        	             Intent viewMarket = new Intent(Intent.ACTION_VIEW);
	        	             Uri url = Uri.parse(strURL);	        	            
	        	             viewMarket.setData(url);
	        	             ADDApp.getTheApp().getActivity().startActivity(Intent.createChooser(viewMarket, ""));
	        	         }
	        			// Uses the same dialog id that was passed to confirmation.show.
	        			_cv.getComposite().get_container().endDialog(Constants.Dialog.OKCANCEL);
	        			_cv.Notify(0,"","");
	        		}
	        	};
	        	confirmation.show("Error encountered during the scan. Please check the code you " +
	        			"are scanning or install the Barcode Scanner Application or use the Lookup Exhibitor function.", Constants.Dialog.OKCANCEL, callBack,_cv);	    
	        }
	    	else
	    	{
		        String contents = "";
		        String format = "";
		        // Only request code 0 with RESULT_OK fills contents and format; any other code or
		        // result notifies with empty strings.
		        switch (requestCode) {
		        case 0:
		            if (resultCode == RESULT_OK) {
		                // Handle successful scan
		                contents = intent.getStringExtra("SCAN_RESULT");
		                format = intent.getStringExtra("SCAN_RESULT_FORMAT");
		            } else if (resultCode == RESULT_CANCELED) {
		                // Scan cancelled: report empty contents
		            }
		        }
		        if(_cv != null)
		        	_cv.Notify(requestCode, contents, format);
	    	}
	        // Runs on both paths, including right after the install prompt is shown. The prompt's
	        // callback works through _cv and the app's current activity, not through this one.
	        finish();
	    }  
}
