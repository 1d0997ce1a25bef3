/*
 * Declares what the framework needs from the host app: screen display and stack handling, queued
 * or run work, connection state, progress indication, device factory and device info, and ending
 * screens or the app itself.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.common.IDevInfo;

public interface IDevApp {
	public boolean isStackableScreen(Object screen);
	public int  getStackIndex(Object screen);
	public void runTask(final ICustomRunnable r);

	public void Enqueue(final Runnable r);
	public void EnqueueAndWait(final Runnable r);
	public void Display(Object screen);
	public Object getCurrentScreen();
	public IDevUtil.ConnectStatus isConnected();
	public void showProgress();
	public void hideProgress();
	public IDevFactory GetDeviceFactory();
	public IDevInfo getDeviceInfo();
	public void End(Object screenToRemove);
	public void End1(Object screenToRemove);
	public void KillTheApp();
	public void SimulateBack();
	public void ShowDilog(String message, ICallBack cb);

}
