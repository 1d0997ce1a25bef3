/*
 * Declares the device services the framework calls: HTTP requests whose outcome comes back in a
 * CommResponse, file, date and text helpers, logging, and launching mail, browser, video and
 * camera screens. ImageMgr uses getImageStream and reads errorCode and byteContent from its
 * result.
 */
package renvolia.mobile.framework;

import java.util.Date;

public interface IDevUtil {
    public static class ConnectStatus {
        public boolean isConnected;
        public String msg;

        public ConnectStatus(boolean isConnected, String msg) {
            this.isConnected = isConnected;
            this.msg = msg;
        }
    }

    /** errorCode 0 means success. */
    public static class CommResponse {
        /**
         * ImageMgr caches the image only when this is 0, but hands byteContent on in either case.
         */
        public int errorCode;
        public String errorMessage;
        public String contentType;
        public String content;
        public byte[] byteContent;
    }

    public CommResponse getCommunicationStream(String url, String data);

    public CommResponse getImageStream(String url);

    public Response downloadFile(String serviceGroupName, Object[] serviceParms);

    public void openPdf(String destFile) throws Exception;

    public void saveFile(String fileLocation, String fileName, String content) throws Exception;

    public boolean SDCardMounted();

    public int CompareDates(Date date1, Date date2);

    public int getImageMode();

    public Object getBitmap(byte[] imageByteArray);

    public Object getBitmapResource(String resourceName);

    public String getDateTimeString(String format, Date date);

    public String getUUID();

    public String[] stringToWords(String text);

    public void emailContent(String recipientinfo, String body);

    public void launchBrowser(String url);

    public void launchEmailClient(String recipient, String subject, String message);

    public void launchVideoPlayer(String videoURI);

    public void showCamera(int cameraHandle, String title, String path);

    public void WriteInfo(String tag, String message);

    public void WriteError(String tag, String message);
}
