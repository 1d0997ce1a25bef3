package renvolia.mobile.app.ui;

import android.graphics.Bitmap;

import renvolia.mobile.framework.composite.IDevAdView;
import renvolia.mobile.framework.serialization.DAOAdData;
import renvolia.mobile.framework.ui.IDevContainer;

import java.util.Hashtable;

/**
 * Ad composite whose value, dirty and validation methods are fixed stubs: never dirty, no value,
 * validation always false.
 */
public class ADDAdView extends ADDComposite implements IDevAdView
{
	/**
	 * Static, so one map is shared by every ad view instance.
	 */
	private static Hashtable<Integer,Bitmap> _adBmp = new Hashtable<Integer,Bitmap>(); 
	
	public ADDAdView(IDevContainer container)
	{
		super(container,18);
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
	
	public void showAd(DAOAdData adData) {
	}
}
