/*
 * Gives the framework the device's IMEI identifier as a string.
 */
package renvolia.mobile.framework.common;

public interface IDevInfo {
    public String getDeviceIMEIId();
}
