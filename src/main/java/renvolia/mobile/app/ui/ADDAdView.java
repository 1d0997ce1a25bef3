/*
 * Shows an advertisement as a single image in the composite's panel. showAd clears the panel,
 * takes the bitmap the main panel picks for the ad and falls back to the ad's own bitmap. If the
 * ad has a link, a tap opens that link in the browser. Field state is not kept: dirty is always
 * false, values are null and validation fails.
 */
package renvolia.mobile.app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.composite.IDevAdView;
import renvolia.mobile.framework.serialization.DAOAdData;
import renvolia.mobile.framework.ui.IDevContainer;

import java.util.Hashtable;

public class ADDAdView extends ADDComposite implements IDevAdView
{
	private static Hashtable<Integer,Bitmap> _adBmp = new Hashtable<Integer,Bitmap>(); 
	
	public ADDAdView(IDevContainer container)
	{
		super(container,Constants.CompositeType.AD);
	}
	
	public boolean isDirty() {
		return false;
	}

	public void setDirty(boolean dirty) {
		
	}

	public String getValue(String prop) {
		return null;
	}

	public boolean validateFields() {
		return false;
	}
	
	public void addAction(String lbl, int cookie)
	{
	}
	
	 public void setValue(String prop, String data){}
	
	/**
	 * Replaces the shown ad with adData's image (chosen as for the header); a tap opens its link.
	 */
	public void showAd(DAOAdData adData) {
		// Clearing first means repeated calls swap the ad rather than stack images.
		_panel.removeAll();
		// Needs the container to be an ADDContainer whose main panel is already built.
		Bitmap bmp = ((ADDContainer) _composite.get_container()).getmainpanel().getImage(adData, 40);
		ImageView iv = new ImageView(_activity);
		iv.setImageBitmap(bmp != null ? bmp : (Bitmap) adData._imgBitmap);
		iv.setAdjustViewBounds(true);
		iv.setContentDescription(adData._AlternateText);
		// Copied into a final local so the click listener can capture it.
		final String link = adData._LinkURL;
		if (link != null && link.length() > 0)
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Application.getTheApp().GetDeviceFactory().GetUtil().launchBrowser(link);
				}
			});
		_panel.add(iv);
	}
}
