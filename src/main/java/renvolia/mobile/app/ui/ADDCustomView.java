/*
 * Shows custom components for a composite: a camera scanner or a settings panel. For the camera,
 * the view registers itself with ADDMainScreen.put and starts ADDCamera with that handle as the
 * "id" extra. The scan comes back through Notify, which parses a QR payload into _id, runs local
 * filters and then finishes the activity. _id is the one value getValue returns, whatever property
 * is asked for.
 */
package renvolia.mobile.app.ui;

import android.content.Intent;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDCamera;
import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.composite.IDevCustomView;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.ui.CustomView;
import renvolia.mobile.framework.ui.IDevContainer;

import java.util.Vector;

public class ADDCustomView extends ADDComposite implements IDevCustomView
{
	public ADDCustomView(IDevContainer container, int compositeType)
	{
		super(container,compositeType);	
	}

	/**
	 * Filter ids passed to FilterRequestLocal.RunFilter: one looks up an external id, the other
	 * adds a lead.
	 */
	static  int FID_VENDOR_EXTID_EXISTS = 12001765;
	static  int FID_MC_ADD_VIRTUAL_LEAD = 12001766;
	
	/**
	 * An empty string means no usable scan result.
	 */
	private String _id = "";
	
	public String getValue(String prop) {
		
		return _id;
	}

	public boolean isDirty() {
		
		
		return false;
	}

	public void setDirty(boolean dirty) {
		
		
		
	}

	public void setValue(String prop, String data) {
		
		
		
		
	}

	public boolean validateFields() {
		
		
		return false;
	}
	@Override
	public void showView(CustomView cView) {
		if(cView.GetComponentId() == Constants.COMPONENT.CAMERA)
		{
			Intent intent = new Intent(ADDApp.getTheApp(),ADDCamera.class);
			// put returns an int handle, which travels to ADDCamera in the intent.
			int id = ADDMainScreen.put(this);
			intent.putExtra("id", id);
			ADDScreenActivity._currentActivity.startActivity(intent);
			// Cleared so an earlier scan is not reported for this one.
			_id = "";
		}
		else if(cView.GetComponentId() == Constants.COMPONENT.SETTINGS)
		{
			// Settings get a fresh panel, which replaces _panel and is added to the container's
			// main panel.
			_panel = new ADDPanel((ADDContainer)_container);
			ADDSettings addsettings = new ADDSettings();
		
			addsettings.Show(_panel);
			
			ADDContainer addContainer = (ADDContainer)_container;

			addContainer.addPanel(_panel);
			
			
			
		}
		
	}
	@Override
	public void createPanel(IDevContainer UIContainer) {
		
	}
	@Override
	public void createActionPanel(IDevContainer UIContainer) {
		
	}
	// showView draws the view, so there is no panel to add here
	@Override
	public void Render() {
	}

	@Override
	public void addHeader(String label, String color) {
		
	}

	@Override
	public void addAction(String actionname, int cookie) {
		
	}
	
	public void Notify(int callbacktype, String callbackdata, String headerdata)
	{
		// Only callback type 0 with header "QR_CODE" is parsed. Every other case still reaches
		// finish() below.
		if(callbacktype == 0)
		{
			if(headerdata.compareToIgnoreCase("QR_CODE") == 0)
			{
				try
				{
					int delim = callbackdata.indexOf("EMAIL:");
					if(delim != -1)
					{
						String email = callbackdata.substring(delim + "EMAIL:".length());
						email = email.substring(0, email.indexOf(";"));
						_id = email;
					}
					
					
					// Everything after this marker up to the end of the text is the external id. A
					// match overrides any email found above.
					delim = callbackdata.indexOf("ResolveExhibitor.aspx?l=");
					if(delim != -1)
					{
						String extID = callbackdata.substring(delim + "ResolveExhibitor.aspx?l=".length());
						Vector params = new Vector();
						params.add(extID);
						DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_VENDOR_EXTID_EXISTS, params);
						String val = FilterRequestLocal.GetReturnValue(idata);
						// An empty filter result clears _id, so the failure message below is
						// shown.
						if(val.compareTo("") == 0)
						{
							_id = "";
						}
						else
						{
							_id = val;
						}
					}
				}
				catch (Exception e) 
				{
				
				}
				if(_id.compareTo("") == 0)
				{
					ADDApp.getTheApp().GetDeviceFactory().GetConfirmation().showStatus("Unable to retrieve information. Please check the code you are scanning.");
				}
				else
				{
					// Add to Virtual Lead;
					AddToVirtualLead(_id);
					
					// Fires only after the lead filter has run for a non-empty id.
					_composite.notifyAction(17, "");
				}
			}
		}
		
		// Closes the activity whether or not the scan gave a result.
		_activity.finish();
	}
	
	/**
	 * Filter parameters are the id followed by "32" (scanned). Failures are logged and not
	 * rethrown.
	 */
	public void AddToVirtualLead(String id)
	{
		try
		{
			Vector param = new Vector();
			param = new Vector();
			param.add(id);
			// The lead filter gets the id and then the fixed value "32".
			param.add("32");
			FilterRequestLocal.RunFilter(FID_MC_ADD_VIRTUAL_LEAD, param);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Trace.WriteInfo("ADDCustomView.Notify", ex.getMessage());
		}
	}
}
