package renvolia.mobile.app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.composite.IDevHTMLView;
import renvolia.mobile.framework.ui.IDevContainer;

public class ADDHTMLView extends ADDComposite implements IDevHTMLView{

	public ADDHTMLView(IDevContainer container)
	{
		super(container,Constants.CompositeType.HTMLVIEW);
	}
	
	@Override
	public void Show()
	{
		WebView webView = new WebView(_activity);
		// The web view gets a weight of 0.
		ViewGroup.LayoutParams lp =new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		webView.setLayoutParams(lp);
		String url = this._composite.getDAOADTComposite().Composite.Name;

		//Do not append STR_URL, if name starts with http:// or https://
		if (!(url.startsWith("http://") || url.startsWith("https://"))){
			// Example: "help/page.html" becomes STR_URL + "/help/page.html".
			url = ConstantString.STR_URL + '/' + url;
		}
		
		// Added before the PDF check, so for a PDF the panel holds an empty web view.
		_panel.add(webView);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setAppCacheEnabled(false);
		// With no cache, each Show fetches the page again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		
        // Matches ".pdf" anywhere in the URL, including a query string.
        if(url.contains(".pdf"))
        {
        	// Relative names already carry STR_URL here, so the branch depends on that prefix as
        	// well.
        	if(url.startsWith("http"))
        	{
        		String googleDocsUrl = "https://docs.google.com/gview?url=";
        	    Intent intent =  new Intent(Intent.ACTION_VIEW);
                // Encoded, so that the PDF URL's own query stays in the viewer's url parameter.
                intent.setDataAndType(Uri.parse(googleDocsUrl+Uri.encode(url)), "text/html");
                ADDApp.getTheApp().getActivity().startActivity(intent);
                // Leaves this layout once the viewer is launched.
                Application.getTheLM().Invoke(null, -1, Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_BACK);
        	}
        	else
        	{
                try
                {
		 
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "application/pdf");
                    // The viewer intent is sent with FLAG_ACTIVITY_CLEAR_TOP.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // A chooser opens even with no app to list, so a missing viewer is found here.
                    if (intent.resolveActivity(ADDApp.getTheApp().getActivity().getPackageManager()) == null)
                        throw new ActivityNotFoundException();
                    ADDApp.getTheApp().getActivity().startActivity(Intent.createChooser(intent, ""));
                   
                }catch(ActivityNotFoundException anfe){
                    //user does not have a pdf viewer installed
                	ADDApp.getTheApp().GetDeviceFactory().GetConfirmation().showStatus("Please install application to read PDF files from Play Store.");
                }
                
        	}
        } else {
      	  
        	webView.loadUrl(url);
        }
	}
	
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void setDirty(boolean dirty) {
	}

	@Override
	public String getValue(String prop) {
		return null;
	}

	@Override
	public void setValue(String prop, String data) {
	}

	@Override
	public boolean validateFields() {
		return false;
	}

}
