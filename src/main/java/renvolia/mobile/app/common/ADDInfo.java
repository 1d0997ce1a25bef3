/*
 * Gathers device identifiers and display density once, in the constructor, from the app's current
 * activity, and returns them through getters that never query the system again; the dp-to-pixel
 * conversion reads the stored density.
 */
package renvolia.mobile.app.common;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.framework.common.IDevInfo;

/**
 * Device information (ids, screen size and density) for the running device.
 *
 */
public class ADDInfo implements IDevInfo {
	
	int deviceType;
	int screenWidth;
	int screenHeight;
	int density;
	String btMacId;
	String deviceIMEIId;
	String deviceIMSIId;
	
	public int getDeviceDensity() 
	{
		return density;
	}
	
	/**
	 * Scales a dp value by the stored density over the 160 dpi baseline using integer division, so
	 * 10 at 240 dpi gives 15 and 10 at 213 dpi gives 13 after truncation.
	 */
	public int getPxlFromDpi(int xDpi)
	{
		return xDpi *getDeviceDensity()/DisplayMetrics.DENSITY_DEFAULT;
	}
	
	/**
	 * Needs the app's activity to exist before construction; device type is fixed at 2, and screen
	 * width and height stay 0.
	 */
	public ADDInfo() {
		deviceType = 2;
		btMacId = null;
		
		TelephonyManager tm = (TelephonyManager)ADDApp.getTheApp().getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		
		deviceIMEIId = tm.getDeviceId();
		if(deviceIMEIId == null){
			// fall back to the Android id when no IMEI is available
			deviceIMEIId = android.provider.Settings.System.getString(ADDApp.getTheApp().getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		}

		deviceIMSIId = tm.getSubscriberId();
		
		screenWidth = 0;
		screenHeight = 0;
		DisplayMetrics metrics = new DisplayMetrics(); 
		ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.densityDpi;
	
		
	}
	
	public String getBTMacId() {
		return btMacId;
	}

	public String getDeviceIMEIId() {
		return deviceIMEIId;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}
}
