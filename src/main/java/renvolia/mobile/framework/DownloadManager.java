package renvolia.mobile.framework;

import renvolia.mobile.framework.composite.IDevConfirmation;

public class DownloadManager {

	DownloadManager() {
	}

	/**
	 * Checks run in order: SD card first, then connection. The download is queued only when both
	 * pass. Any exception is handed to RenvoliaException.InnerException instead of propagating.
	 */
	public static void Download(boolean background, Object cookie,
			String invokeCallContext, final String methodName,
			final String[] pmList, final String retType, final INotify notify,
			boolean isEndSection,  final Object[] params) throws Exception {

		try {		
			
			// Runs later on whatever thread ThreadMgr chooses, which is why the captured arguments
			// are final.
			IRunnable rnbl = new IRunnable() {						
				public Response Run() {
					return Application.getTheApp().GetDeviceFactory().GetUtil()
					.downloadFile(methodName,params);
				}
			};
			
			
			IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
			if (!Application.getTheApp().GetDeviceFactory().GetUtil().SDCardMounted()) {
				confirmation.showStatus(ConstantString.Message.SDCARD_TRY_AGAIN);				

		}
	else {
        //Show the error message and stop execution if not connected.
        IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
        if (!cs.isConnected) {
            Utilities.showDialogOrToast(ConstantString.Message.NO_CONNECTION);
        } else {
            ThreadMgr.Execute(background, cookie, notify, rnbl);
        }
    }
			
				
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
		}

	}

}
