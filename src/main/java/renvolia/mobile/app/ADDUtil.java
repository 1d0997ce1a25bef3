/*
 * Supplies the Android-side utilities for the client: HTTP POST and GET exchanges that fill
 * CommResponse objects, bitmap decoding and scaling, and launching of external activities for
 * camera, browser, mail, video and PDF viewing. PDF downloads go through downloadFile, which reads
 * and writes a Download table through shouldDownloadFile and updateFileDownloadStatus, so each
 * remote file has one status row. openPdf later resolves a remote URI back to its local path from
 * the same table. Static helpers register and unregister receivers for external-storage events,
 * and emailContent and saveFile serialize their file writes on one shared lock.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Error;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Login;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ADDUtil implements IDevUtil
{
	/**
	 * Held by both emailContent and saveFile, so only one of them writes a file at a time. It is
	 * static, so the serialization also holds across ADDUtil instances.
	 */
	private static Object ioLock = new Object();
	
	@SuppressWarnings("static-access")
	public Object getBitmapResource(String resourceName) {
		// getResource normalizes a missing drawable to 0, so this check returns null instead of
		// decoding with an invalid id.
		int resId=this.getResource(resourceName);
		return ((resId == 0) ? null : BitmapFactory.decodeResource(ADDApp.getTheApp().getActivity().getResources(), resId));
	}

	/**
	 * Posts data as a UTF-8 JSON body and returns the reply as text. A non-200 status sets
	 * ERROR_HTTPERROR with the status code as the message, for example "500". An IOException sets
	 * ERROR_GENERAL and puts the same connectivity message in errorMessage and content.
	 */
	public CommResponse getCommunicationStream(String url,String data)
	{
		CommResponse response=new CommResponse();
		InputStream is = null;
		try
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost;
			HttpEntity entity;
	
			httppost=new HttpPost(url);
			StringEntity se = new StringEntity(data, "UTF-8");
			httppost.setEntity(se);
			httppost.setHeader("User-Agent", "bravuramobile");
			httppost.setHeader("Content-Type", "application/json"); 
			// gzip is only requested here; the stream is wrapped below only when the server
			// declares that encoding, because otherwise compressed bytes would be read as text.
			httppost.addHeader("Accept-Encoding", "gzip");
			HttpResponse httpResponse = httpclient.execute(httppost);
		    entity = httpResponse.getEntity();
		    is = entity.getContent();
		    Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
		    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
		    	 is = new GZIPInputStream(is);
		    }

		    
		    int statusCode = httpResponse.getStatusLine().getStatusCode();
		    if (statusCode == HttpStatus.SC_OK)
		    {
		    	Header header = httpResponse.getFirstHeader("content-type");
				response.contentType = header.getValue();
			    if (entity != null)
			    {
				    // The whole body is collected as bytes and decoded once at the end, so a
				    // multi-byte UTF-8 character split across two 256-byte chunks still decodes
				    // correctly.
				    int maxSize = 256;
				    byte[] chunk = new byte[maxSize]; 
				    ByteArrayOutputStream buf = new ByteArrayOutputStream();
				    int len, size=0;
				    
				    while (-1 != (len = is.read(chunk)))
					{
				    	buf.write(chunk, 0, len);
				        size += len; 
					}
				    response.content=buf.toString("UTF-8");
			    }
		    }
		    else
		    {
		    	response.errorCode=Error.ERROR_HTTPERROR;
		    	response.errorMessage=Integer.toString(statusCode);
		    	response.content="";
		    }
		}
		catch(IOException ex) {
			response.errorCode=Error.ERROR_GENERAL;
			response.errorMessage="Unable to connect to the server. Please try again when there is network coverage";
			response.content="Unable to connect to the server. Please try again when there is network coverage";
		}
		finally
		{
			// Closing in finally releases the stream even when reading throws partway through.
			try
			{
				if(is!=null)
					is.close();
			}
			catch(IOException ex){}
		}
		
		return response;
	}
	
	/**
	 * Fetches raw bytes with a GET and no extra headers. A non-200 status is thrown as an
	 * IOException so that the generic handler reports it, giving ERROR_GENERAL with a message such
	 * as "java.io.IOException: HTTP response code: 404". On success errorCode stays 0 and
	 * errorMessage stays null.
	 */
	public CommResponse getImageStream(String url)
	{
		CommResponse response=new CommResponse();
		int errorCode = 0;
		String errorMessage = null;
		
		InputStream inputStream = null;
		try
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpclient.execute(httpGet);
		    int statusCode = httpResponse.getStatusLine().getStatusCode();
		    if (statusCode != HttpStatus.SC_OK)
		    {
		    	throw new IOException("HTTP response code: " + statusCode);
		    }
		    HttpEntity entity = httpResponse.getEntity();
		    inputStream = entity.getContent();
		    Header header = httpResponse.getFirstHeader("content-type");
			response.contentType = header.getValue();
			
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			ByteArrayOutputStream barray = new ByteArrayOutputStream(100);
			int buf;
			// Bytes are copied one at a time; the BufferedInputStream keeps this from becoming one
			// underlying read per byte.
			while ((buf = bis.read()) != -1)
			{
				barray.write(buf);
			}
			byte[] result = barray.toByteArray();
			if (result == null)
			{
				
				errorCode = Error.ERROR_NOIMAGEBYTECODES;
				errorMessage = "Could not get the bytecodes for the image";
			}
			response.byteContent = result;
		}
		catch (Exception ex)
		{
			errorCode = Error.ERROR_GENERAL;
			errorMessage = ex.toString();
		}
		finally
		{
			try
			{
				if(inputStream!=null)
				inputStream.close();
			}
			catch(IOException ex){}
		}
		// The error fields are copied here, after the finally block, so they are set on both the
		// success path and the failure path.
		response.errorCode = errorCode;
		response.errorMessage = errorMessage;
		return response;
	}
	
	public String[] stringToWords(String text) {
		// The separator is applied as a pattern, so consecutive spaces give empty words: "a  b"
		// becomes ["a", "", "b"].
		return TextUtils.split(text, " ");
	}
	
	/**
	 * Drops only the last extension before the drawable lookup: "logo.png" looks up "logo", and
	 * "a.b.png" looks up "a.b". Any non-positive id becomes 0, which callers treat as not found.
	 */
	public static int getResource(String imageName)
	{
		int lastDot = imageName.lastIndexOf('.');
		String rootName = (lastDot != -1 ?  imageName.substring(0,lastDot) : imageName);
		int resId=ADDApp.getTheApp().getResources().getIdentifier(rootName, "drawable", ADDApp.getTheApp().getPackageName());
		if (resId<=0)
		{
			resId=0;
		}
		return resId;
	}
	
	public void WriteInfo(String Tag, String InfoMessage) {
		//write Info only for Internal Build
		if (ADDConstants.CustomR.string.test_Build()) {
			Log.i(Tag, InfoMessage);
		}
	}
	
	public void WriteError(String Tag, String ErrorMessage) {
		//write Error only for Internal Build
		if (ADDConstants.CustomR.string.test_Build()) {
			Log.e(Tag, ErrorMessage);
		}
	}
	
	public void showCamera(int cameraHandle, String Title, String capCommand) {
		// The camera handle, title and capture command travel to ADDCameraViewActivity as the
		// extras "cameraId", "title" and "path", and the launch uses the application's current
		// activity.
		Intent iCameraLaunchActivity = new Intent(ADDApp.getTheApp(), ADDCameraViewActivity.class);
		iCameraLaunchActivity.putExtra("cameraId", cameraHandle);
		iCameraLaunchActivity.putExtra("title", Title);
		iCameraLaunchActivity.putExtra("path", capCommand);
		ADDApp.getTheApp().getActivity().startActivity(iCameraLaunchActivity);
	}
	
	public String getDateTimeString(String DateTimeFormat,Date dateValue){
		// A new formatter is built on each call from the caller's pattern, using the default
		// locale.
		SimpleDateFormat sdf = new SimpleDateFormat(DateTimeFormat);
		return sdf.format(dateValue);
	}
	
	
	/**
	 * Stretches each axis on its own to a target size that getPxlFromDpi first converts from
	 * density units, so the aspect ratio can change. For example, a 100x50 bitmap with a converted
	 * target of 200x200 px scales by 2.0 and 4.0. Returns null when either target is zero or when
	 * any step throws.
	 */
	public static Bitmap Scale(Bitmap bmp,int screenWidth ,int screenHeight)
	{
		Matrix matrix=new Matrix();
		try
		{
			if(screenWidth!=0 && screenHeight!=0)
			{
				int inputWidth = bmp.getWidth();
				int inputHeight = bmp.getHeight();
				screenWidth = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(screenWidth);
				screenHeight = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(screenHeight);
				// calculate the scale
				float scaleWidth = ((float) screenWidth) / inputWidth;
				float scaleHeight = ((float) screenHeight) / inputHeight;
				matrix.postScale(scaleWidth, scaleHeight);
				bmp=Bitmap.createBitmap(bmp, 0, 0, inputWidth, inputHeight, matrix, true);
			}
			else
			{
				bmp=null;
			}
		}
		catch(Exception ex)
		{
			 bmp=null;
		}
		return bmp;
	}

	/**
	 * Applies one factor, the converted target height divided by the bitmap height, to both axes,
	 * so the aspect ratio is kept. For example, a 200x100 bitmap with a target of 50 px scales by
	 * 0.5 to 100x50. Returns null for a zero target or on any exception.
	 */
	public static Bitmap ScaleByHeight(Bitmap bmp,int screenheight){
		Bitmap scaled=null;
		try
		{
			if(screenheight==0)
				return null;
			else{
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				screenheight = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(screenheight);
				float scaleWidth = ((float) screenheight) / height;
				float scaleHeight = ((float) screenheight) / height;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				scaled=Bitmap.createBitmap(bmp,0, 0, width, height, matrix, true);
			}
		}
		catch(Exception ex)
		{
		
		}
		return scaled;
	}

	/**
	 * Fits the bitmap inside the converted target box while keeping its aspect ratio. For example,
	 * 400x200 into 200x200 gives factors 0.5 and 1.0, and the smaller one, 0.5, yields 200x100.
	 * Returns null for a zero dimension or on failure.
	 */
	public static Bitmap ScaleWithRatio(Bitmap bmp,int screenWidth ,int screenHeight)
	{
		Bitmap scaled=null;
		Matrix matrix=new Matrix();
		try
		{
			if(screenWidth!=0 && screenHeight!=0)
			{
				int inputWidth = bmp.getWidth();
				int inputHeight = bmp.getHeight();
				screenWidth = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(screenWidth);
				screenHeight = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(screenHeight);
				// calculate the scale
				float scaleWidth = ((float) screenWidth) / inputWidth;
				float scaleHeight = ((float) screenHeight) / inputHeight;
				// Using the smaller factor for both axes keeps the result within both bounds.
				if (scaleWidth > scaleHeight)
				{
					scaleWidth = scaleHeight;
				}
				else 
				{
					scaleHeight = scaleWidth;
				}
				matrix.postScale(scaleWidth, scaleHeight);
				scaled=Bitmap.createBitmap(bmp, 0, 0, inputWidth, inputHeight, matrix, true);
			}
		}
		catch(Exception ex)
		{
			 scaled=null;
		}
		return scaled;
	}
	
	/*
	 * Downloads a PDF file to local storage.
	 * 
	 * (non-Javadoc)
	 * @see renvolia.mobile.framework.IDevUtil#downloadFile(java.lang.String, java.lang.Object[])
	 */
	@Override
	public Response downloadFile(String serviceGroupName, Object[] serviceParms) {
		
		// Only serviceParms[0] is read; it is the remote file name and also the key of its
		// Download row.
		String fileUrl = (String) serviceParms[0];
		InputStream is = null;
		OutputStream out = null;
		String destFilePath = "";
		int errorCode = 0;
		String errorMsg = "";
		Response resp = null;
		try {
			if (fileUrl == null)
				throw new Exception("Invalid URL");

			// The user token goes into the query string, because the GET below sends no other
			// credentials.
			String urlString=Application.getTheConfig().getUrl()+"/downloadfile.aspx?fN="+fileUrl;
			urlString+="&token="+Application.getUserToken();
			
			if (!isSDCardMounted())
				throw new Exception("SDCard could not be found.");

			// Slashes are flattened so that a remote path becomes one file name: "docs/a" becomes
			// "docs_a.pdf" in the shared files directory.
			String destFileName = fileUrl.replaceAll("/", "_") + ".pdf";
			File destDir = new File(ADDConstants.Path.PATH_FOR_OTHER_FILES);
			destDir.mkdirs();			
			File destFile = new File(destDir, destFileName);
			destFilePath = destFile.getPath();
			// When shouldDownloadFile returns false, nothing is fetched and the response carries
			// error code 0.
			if (shouldDownloadFile(fileUrl, destFile)) {
				// The row is marked "1" before the request starts. shouldDownloadFile returns
				// false for a "1" row, so a repeated call for the same file does not begin a
				// second transfer. The layout refresh runs after this update.
				updateFileDownloadStatus(fileUrl, destFilePath, "1");
				
				Application.getTheLM().setRefreshLayout(true);
				Application.getTheLM().refreshLayout(null);
				
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet(urlString);
				
				HttpResponse httpResponse = httpClient.execute(request);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					errorCode = statusCode;
					errorMsg = "HTTP error occured";
					// The catch block below replaces errorCode with -1, so the caller receives the
					// status text through the message only.
					throw new IOException("HTTP response code: " + statusCode);
				}
				HttpEntity entity = httpResponse.getEntity();
				is = entity.getContent();
				ByteArrayOutputStream barray = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int b;
				while ((b = is.read(buffer)) != -1) {
					barray.write(buffer, 0, b);
				}
				byte[] result = barray.toByteArray();
				// A body that is not a PDF is treated as server error text. Two known credential
				// messages invalidate the user and queue a back navigation. The throw that follows
				// keeps the file from being written and resets the row to "0".
				if(!entity.getContentType().getValue().equals("application/pdf")){
					String value =  new String(result);
					if (value.equals("Sorry, unrecognized username or password.") || value.equals("Invalid user")){
						// invalid credentials: invalidate the user and go back
						Login.invalidateUser();
					Application.getTheApp().Enqueue(new Runnable() {
						public void run() {
							Application.getTheApp().SimulateBack();
						}
					});
					}
					throw new Exception(value);
				}
				
				// The file is opened only after the full body is in memory and its type has been
				// checked, so a failed transfer or an error page never creates the destination
				// file.
				out = new FileOutputStream(destFile);
				out.write(result);
				errorCode = 0;
				errorMsg = "";
				updateFileDownloadStatus(fileUrl, destFilePath, "2");
			}

		} catch (Exception e) {
			// Every failure, including a null URL or a missing SD card, records status "0". If the
			// failure happens before the destination path is computed, destFilePath is still the
			// empty initial value.
			updateFileDownloadStatus(fileUrl, destFilePath, "0");
			errorCode = -1;
			errorMsg = e.getMessage();
			RenvoliaException.InnerException(e);
		} finally {
			try {
				if (is != null)
					is.close();
				if (out != null)
					out.close();
				// The response is built in finally, so it exists on success and on failure. It
				// stays null only if closing a stream throws.
				resp = writeResponse(errorCode, errorMsg, errorCode);
			} catch (IOException e) {
				RenvoliaException.InnerException(e);
			}
		}
		return resp;
	}
	
	/**
	 * Wraps the code in an ErrorObject with an empty message and in a DAOOpResult that also
	 * carries the message text.
	 */
	public Response writeResponse(int errorCode, String errorMsg, int opresultErrorCode){
		ErrorObject err = new ErrorObject(errorCode, "");
		DAOOpResult result = new DAOOpResult();
		result.Error = errorCode;
		result.Msg = errorMsg;
		return new Response(err,result);
	}
	
	
	/**
	 * Returns true unless the row reads "1" (in progress) or reads "2" and the file still exists.
	 * A "2" row whose file is gone is reset to "0" and true is returned, so the file is fetched
	 * again. A failed lookup also returns true, and the status comparison ignores case.
	 */
	public boolean shouldDownloadFile(String fileUrl, File destFile) {
		boolean isNew = true;
		try {
			IDevStore _devStore = Application.getTheApp().GetDeviceFactory()
					.GetStore();
			String selectSQL_Download = "select cStatus from download where cUri = ? ";
			String[] whereArgs={fileUrl};
			DAOInstanceData iData = _devStore.getRowsForRawSQL(
					selectSQL_Download, whereArgs);
			if (iData.RecordList != null && iData.RecordList.size() != 0) {
				String ret = ((DAOPropertyData) ((DAOInstanceData) iData.RecordList.elementAt(0)).DataList
						.elementAt(0)).Value;
				if (ret.equalsIgnoreCase("1")) {
					isNew = false;
				} else if (ret.equalsIgnoreCase("2")) {
					if (destFile.exists())
						isNew = false;
					else
						updateFileDownloadStatus(fileUrl, destFile.getPath(),
								"0");
				}
			}
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
		}
		return isNew;
	}
	
	/**
	 * With a null URL, moves every row still at "1" to the given status in one statement.
	 * Otherwise it inserts the row, or replaces any existing row that conflicts with it on a
	 * unique key.
	 */
	public static void updateFileDownloadStatus(String fileUrl,
			String destFile, String status) {
		try {
			IDevStore _devStore = Application.getTheApp().GetDeviceFactory()
					.GetStore();
			String updateSQL_Download;
			Vector<String> whereArgs = new Vector<String>();
			if (fileUrl == null) {
				updateSQL_Download = "update Download set cStatus = ? where cStatus = 1";
				whereArgs.add(status);
			} else {
				updateSQL_Download = "INSERT OR REPLACE INTO Download (cUri, cLocalPath, cStatus) VALUES (?, ?, ?)";
				whereArgs.add(fileUrl);
				whereArgs.add(destFile);
				whereArgs.add(status);
			}
			_devStore.execRawSql(updateSQL_Download, whereArgs, null);
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
		}
	}
	
	public boolean SDCardMounted() {
		return isSDCardMounted();
	}
	public static boolean isSDCardMounted() {
		return android.os.Environment.getExternalStorageState().equals( 
				android.os.Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * The argument may be a local path or a remote URI. When no file exists at that path, it is
	 * looked up as cUri to find cLocalPath. If the lookup finds no row, elementAt throws and the
	 * exception is only logged.
	 */
	public void openPdf(final String destFile) throws Exception{
		String URI = destFile;
		File file = new File(destFile);
		try{
			if (!file.exists()){
				IDevStore _devStore = Application.getTheApp().GetDeviceFactory()
						.GetStore();
				String getSQL = "select cLocalPath from Download where cUri = ?";
				DAOInstanceData filterResult = _devStore.getRowsForRawSQL(getSQL, new String[]{destFile});
				final String localPath =
					((DAOPropertyData)((DAOInstanceData) filterResult.RecordList.elementAt(0)).DataList.elementAt(0)).Value;
				file = new File(localPath);
				
			}
			if (file.exists()){
				Uri path = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(path, "application/pdf");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				final IDevContainer container = Application.getTheLM().getActiveLayout().getContainer();
				// show a message when no PDF viewer is installed
				if (!isIntentAvailable(ADDApp.getTheApp().getActivity(), intent))
				{
					ADDApp.getTheApp().getActivity().runOnUiThread(new Runnable() {
						public void run() {
							IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
							confirmation.show("No Application Available to View PDF", Constants.Dialog.OK,              
									new ICallBack()
									{
										public void Call(CallContext callContext, Object data)
										{
											container.endDialog(Constants.Dialog.OK);
										}
									},container );
							}
					});
				}
				else
				{
					ADDApp.getTheApp().getActivity().startActivity(intent);
				}
				
			}else{
				// The file is still missing, so the row is reset to "0" and the next downloadFile
				// call fetches it again.
				updateFileDownloadStatus(URI, file.getPath(), "0");
			}
		}catch(ActivityNotFoundException ex){
			RenvoliaException.InnerException(ex);
		}catch(Exception e){
			RenvoliaException.InnerException(e);
		}

	}
	// checks whether any activity can handle the intent
	public static boolean isIntentAvailable(Context context, Intent intent) {
	    // MATCH_DEFAULT_ONLY limits the result to activities that accept CATEGORY_DEFAULT, which
	    // startActivity requires for an implicit intent.
	    final PackageManager packageManager = context.getPackageManager();
	    List<ResolveInfo> list =
	            packageManager.queryIntentActivities(intent,
	                    PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}
	
	public void launchBrowser(String strURL) {
		// resolve relative URLs against the server URL
		String urlTmp = strURL;
		// Only relative "./" paths are rewritten against the server base: "./help.html" becomes
		// STR_URL followed by "/help.html". Absolute and other URLs pass through unchanged.
		if (!(strURL.startsWith("http://") || strURL.startsWith("https://")) && strURL.startsWith("./")){
			urlTmp = ConstantString.STR_URL + urlTmp.substring(1);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTmp));
		ADDApp.getTheApp().getActivity().startActivity(intent);
	}
	
	public void launchEmailClient(String strRecipient, String strSubject, String strMessage) {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("plain/text");
		// An empty recipient is left out, so the mail client asks for one, and an empty subject is
		// replaced with a fixed placeholder.
		if ((null != strRecipient) && (strRecipient.length() > 0))
			email.putExtra(Intent.EXTRA_EMAIL, new String[]{strRecipient});
		email.putExtra(Intent.EXTRA_SUBJECT, (null == strSubject || (strSubject.length() == 0)) ? "Email: Subject" : strSubject);
		email.putExtra(Intent.EXTRA_TEXT, strMessage);
		ADDApp.getTheApp().getActivity().startActivity(Intent.createChooser(email, ""));
	}
	
	public void launchVideoPlayer(String videoURI)
	{
		Intent playVideo = new Intent(Intent.ACTION_VIEW);
		Uri data = Uri.parse(videoURI);
		playVideo.setDataAndType(data,"video/*");
		ADDApp.getTheApp().getActivity().startActivity(Intent.createChooser(playVideo, ""));

	}
	
	/**
	 * Restarts the package through ActivityManager and then kills the current process. The kill
	 * still runs when the restart call throws.
	 */
	public static void EndApp()
	{
		try
		{
			//restarting the package using the activity manager
			ActivityManager aM =(ActivityManager)ADDApp.getTheApp().getActivity().getApplicationContext().getSystemService(Activity.ACTIVITY_SERVICE);
			aM.restartPackage(ADDApp.getTheApp().getPackageName());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		//killing the process.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	private static class SdCardRemovedReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any one of the four removal-type actions shows the status message and then runs
			// EndApp through EnqueueAndWait.
			if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_REMOVED)
					|| action
							.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)
					|| action
							.equalsIgnoreCase(Intent.ACTION_MEDIA_BAD_REMOVAL)
					|| action
							.equalsIgnoreCase(Intent.ACTION_MEDIA_EJECT)) {
				ADDConfirmation
						.postStatus("Could not open Database. Please check if SDCard is present. Exiting application...");
				ADDApp.getTheApp().EnqueueAndWait(new Runnable() {

					public void run() {
						EndApp();
					}
				});
			}
		}
	}
	// register the receiver so that we can show appropriate message
	public static BroadcastReceiver regSDCardStateChangeLstnrRemoved(Activity act) {
		BroadcastReceiver mSDCardStateChangeListener = new SdCardRemovedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: data URI, and a filter with no data scheme would not
		// match them.
		filter.addDataScheme("file");
		try {
			// The filter is registered as a copy. The returned receiver is the handle that
			// unRegisterSDCardStateChangeListener needs.
			act.registerReceiver(mSDCardStateChangeListener, (new IntentFilter(
					filter)));
		} catch (Exception e) {
			RenvoliaException.InnerException(e);

		}
		return mSDCardStateChangeListener;
	}

	public static BroadcastReceiver regSDCardStateChangeLstnrAdded(Activity act) {
		// The receiver's body is empty, so registering it only subscribes to mount events.
		BroadcastReceiver mSDInfoReceiver = new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {

			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addDataScheme("file");
		try {
			act.registerReceiver(mSDInfoReceiver,
					(new IntentFilter(filter)));
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
		}
		return mSDInfoReceiver;
	}

	public static void unRegisterSDCardStateChangeListener(Activity act,
			BroadcastReceiver mSDCardStateChangeListener) {
		// A null receiver is ignored, and a failed unregistration, such as one for a receiver that
		// was never registered, is only logged.
		if (mSDCardStateChangeListener != null)
			try {
				act.unregisterReceiver(mSDCardStateChangeListener);
			} catch (Exception e) {
				RenvoliaException.InnerException(e);
			}
	}
	
	// get Image from byte Array
	public Object getImageFromBytes(byte[] bytecodes){
		// BitmapFactory returns null when the bytes are not a decodable image; decodeByteArray and
		// getBitmap below behave the same way.
		return BitmapFactory.decodeByteArray(bytecodes, 0, bytecodes.length);
	}
	
	public void emailContent(String recipientinfo,String body) {
		try {
			synchronized (ioLock) {
				String attachment = "attachment.html";
				// The same private internal file is overwritten on every call, so the lock keeps
				// two concurrent calls from interleaving their writes.
				FileOutputStream fos = ADDApp.getTheApp().getActivity().openFileOutput(attachment, Activity.MODE_PRIVATE);
				fos.write(body.getBytes());
				fos.close();
				Uri uri = Uri.parse("content://org.ixvidex.mcaavideo.attachments/" + attachment);
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				// The attachment is shared through a content URI, and
				// FLAG_GRANT_READ_URI_PERMISSION lets the chosen mail app read it without holding
				// its own permission.
				sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				sendIntent.setType("text/html");
				sendIntent.putExtra(Intent.EXTRA_TEXT, body);
				sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
				ADDApp.getTheApp().getActivity().startActivity(Intent.createChooser(sendIntent, "Email:"));
			}
		} catch (Exception ex) {
			// Failures are rethrown unchecked, so callers receive no return value that signals an
			// error.
			throw new RuntimeException(ex);
		}
	}

	public void saveFile(String fileLocation,String fileName,String htmlContent) throws Exception{
		try{
			synchronized (ioLock)
			{
				Activity act=ADDApp.getTheApp().getActivity();
				File baseDir = Environment.getExternalStorageDirectory();
				File exportDir = new File(baseDir, fileLocation);
				String htmFile=exportDir + "/" + fileName;
				// Canonical-path checks reject a location that escapes external storage, such as
				// "../../data". They also reject a file name that escapes the export directory or
				// resolves to the directory itself.
				if (!isWithinDir(baseDir, exportDir) || !isWithinDir(exportDir, new File(htmFile))
						|| new File(htmFile).getCanonicalPath().equals(exportDir.getCanonicalPath())) {
					throw new IOException("Invalid file location");
				}
				if (!exportDir.exists()) { exportDir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(htmFile);
				fos.write(htmlContent.getBytes());
				fos.close();
			}
		}catch(Exception ex){throw ex;}
	}
	
	public String getUUID() {
		return UUID.randomUUID().toString();
		
	}

	/**
	 * The separator is appended before the prefix test, so a base of "/sdcard/app" accepts
	 * "/sdcard/app/x" but not "/sdcard/application". A path equal to the base is also accepted.
	 */
	private static boolean isWithinDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.equals(basePath) || path.startsWith(prefix);
	}

		public Object decodeByteArray(byte[] byteArray)
		{
			return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		}
		
		/**
		 * Compares date1 to date2 and returns an integer 
		 * indicating whether date2 is after, before or is same 
		 * as date1.
		 */
		public int CompareDates(Date date1, Date date2)
		{
			// Returns 1 when date1 is later than date2, -1 when it is earlier, and 0 when the two
			// are equal.
			return (date1.equals(date2))?0:(date1.after(date2)?1:-1);
		}
		
		public Object getBitmap(byte[] imageByteArray)
		{   
			return BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
		}
		
		/**
		 * Converts pixels to physical inches with the per-axis dpi and compares the diagonal with
		 * 6 inches. For example, 1280x800 px at 213 dpi gives 6.01 by 3.76 inches and a diagonal
		 * of about 7.09, so the result is true. Any error gives false.
		 */
		public boolean isTablet() {
			boolean isTablet = false;
			try {
				DisplayMetrics dm = ADDApp.getTheApp().getActivity().getResources().getDisplayMetrics();
				float screenWidth = dm.widthPixels / dm.xdpi;
				float screenHeight = dm.heightPixels / dm.ydpi;
				// screen diagonal in inches
				if (Math.sqrt(Math.pow(screenWidth, 2.0) + Math.pow(screenHeight, 2.0)) >= 6.0) {
					isTablet = true;
				}
			} catch (Throwable e) {
			}
			return isTablet;
			}
		
		@SuppressWarnings("deprecation")
		public int getImageMode() {
			// 1 = portrait, 2 = landscape, 3 = square
			int imageMode = 1;
			// The display's width and height swap with rotation, so the mode follows the
			// orientation at the time of the call.
			Display display = ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay();
			if(display.getWidth() == display.getHeight()){
				imageMode = 3;
			}else if(display.getWidth() < display.getHeight()){
				imageMode = 1;
			}else{
				imageMode = 2;
			}
			return imageMode;
		}

}
