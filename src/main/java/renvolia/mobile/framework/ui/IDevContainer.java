package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.ICallBack;

/**
 * This is an interface which Sets the User Interface dialog container for render view
 * 
 * 
 */
public interface IDevContainer
{
	/** create Dev container **/
	public void create(ICallBack icallback);

	/** create Dev container **/
	public void createMainPanel();

	/** Sets navigational layout **/
	public void setLayout(Layout layout);

	/** Sets title of the container dialog **/
	public void setTitle(String title);

	/**
	 * Shows the container
	 * 
	 * 
	 */
	public void show();

	/**
	 * Shows Sync
	 * 
	 * 
	 */
	public void showSync(boolean flag);

	/** Ends the dialog **/
	public void endDialog(int type);

	/**
	 * Shows the previous screen/composite
	 * 
	 * 
	 */
	public void showPreviousScreen();

	/**
	 * Displays a notification
	 * 
	 */
	public void showNotification(boolean notify, String scannedText);
}
