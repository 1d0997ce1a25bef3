/*
 * Runs in-app purchases through the market billing service and polls the server for the device's
 * subscription state. init wires a purchase observer to the billing response handler and starts
 * the poll, so it must run before any purchase. purchaseProdcut sends one billing request and
 * stores it as the active payment under lock. The observer's callbacks then verify the purchase
 * synchronously with the server and call informDelegate, which notifies the caller and clears that
 * state. Meanwhile a chain of one-shot timer tasks queries the subscription status, updates the
 * status and poll interval, and reschedules itself on the UI thread.
 */
package renvolia.mobile.app.market;

import android.app.Activity;
import android.os.Handler;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.PurchaseManager;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class ADDPurchaseManager extends PurchaseManager {
	
	private MarketBillingService mbs;
	private RenvoliaPurchaseObserver po;
    /**
     * Created in init on the calling thread and handed to the observer, which uses it to deliver
     * billing callbacks.
     */
    Handler handler;
	
	/**
	 * Allows one outstanding purchase: it is set in purchaseProdcut and cleared in informDelegate,
	 * both while holding lock, together with the four active* fields below.
	 */
	private boolean paymentInProgress;
	private int activePaymentProviderId;
	private String activePaymentProductId;
	private Object activePaymentRequest;
	private INotify activePaymentDelegate;
	
	private final static String TAG = "ADDPurchaseManager";
    private Object lock = new Object();
	
    // 1 -> subscribed user
    int subscriptionStatus;
    /**
     * Starts at 5 and is replaced after each successful poll by the server's value in minutes
     * times 60.
     */
    int subscriptionCheckInterval; //in seconds
    /**
     * Created lazily; each scheduled task runs once, and every poll schedules the next task.
     */
    Timer timer;
    
	/**
	 * The handler must exist before the observer that uses it; registering the observer lets
	 * billing responses reach it; the first poll starts 5 seconds later.
	 */
	@Override
	public void init()
	{
		super.init();
		handler = new Handler(); 
        po = new RenvoliaPurchaseObserver(handler);
		mbs = new MarketBillingService();
        mbs.setContext(((ADDApp)ADDApp.getTheApp()));
        ResponseHandler.register(po);
        subscriptionStatus = -1;
        subscriptionCheckInterval = 5;
        scheduleTimer();
	}
	
	@Override
	public void purchaseProdcut(Object request, 
			INotify callBack,
			DAOInstanceData productDetails) 
	{
		// A null product returns without notifying the callback.
		if(productDetails == null)
		{
			return;
		}
		
	    // recover arguments from productDetails
	    int providerId = -1;
	    String productId = null;
	    
	    // The product id and provider id are taken from the matching property ids; when an id
	    // repeats, the last value wins, and a non-numeric provider value throws
	    // NumberFormatException to the caller.
	    for(Object oPropData : productDetails.DataList) {
			DAOPropertyData propData = (DAOPropertyData)oPropData;
	    	if(1005405 == propData.Id) {
	    		productId = propData.Value;
	    	}
	    	else if(1002301 == propData.Id) {
	    		providerId = Integer.parseInt(propData.Value);
	    	}
	    }
	    
	    // only proceed with a valid provider id
	    if(providerId > 0) {
	    	int errorCode = 0;
	    	String errorMsg = null;
	    	
	    	synchronized(lock) {
	    	    // A second request made while one is pending is dropped, and its callback is never
	    	    // notified.
	    	    if (paymentInProgress) {
	    	        // one request is already being processed
	    			return;
	    	    }
	    	    
	    	    Date dateNow = new Date();
	    	    // Provider 3, product "gold" and a millisecond time of 12345 give the payload
	    	    // "3;gold;12345".
	    	    String developerPayload = Integer.toString(providerId)+";"+productId+";"+Long.toString(dateNow.getTime());
	    	    boolean retVal = mbs.requestPurchase(productId, developerPayload);
	    	    // When the request is refused, the callback is told synchronously with code -1 and
	    	    // no active payment state is stored.
	    	    if(!retVal) {
	    	    	errorCode = -1;
	    	    	errorMsg = "Your device is not authorized to make purchases";
	    	    }
	    	    
	    	    if (errorCode != 0) {
	    	    	// handle error
	    	    	ErrorObject error = new ErrorObject(errorCode, errorMsg);
	    	    	DAOOpResult result = new DAOOpResult();
	    	    	result.Error = errorCode;
	    	    	result.Msg = errorMsg;
	    	    	Response response = new Response(error, result);
	    	    	ExecutionContext context = new ExecutionContext(request, callBack);
	    	    	callBack.Notify(context, response);
	    	    	return;
	    	    }
	    	    else {
	    	    	// save variables, show progress then exit
	    	    	paymentInProgress = true;
	    	    	activePaymentProviderId = providerId;
	    	    	activePaymentProductId = productId;
	    	    	activePaymentRequest = request;
	    	    	activePaymentDelegate = callBack;
	    	    	Application.getTheApp().showProgress();
	    	    }
	    	}
	    }
	    else {
	    	return;
	    }
	}
	
	public int getSubscriptionStatus() {
		return subscriptionStatus;
	}
	
	/**
	 * Calls the verification service synchronously and returns true only when it returns the
	 * integer 0. Any exception, including a null or non-Integer result, yields false. The argument
	 * order sent is: user id, device id, provider id, order id, item id, signature, signed data,
	 * purchase time, payload and a restore flag of 0; quantity is not sent.
	 */
	private boolean recordTransaction(
				String itemId, String orderId, int quantity, long purchaseTime,  
				String developerPayload, String signedData, String signature
	) {
		boolean retVal = false;
		
		Cookie verifyCookie = new Cookie("CU_VERIFY_PURCHASE_ANDROID");

	    try {
	    	// error returned (0 = success)
	        int uid = Application.getUserId();
	        String deviceId = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
	        int providerId = 0;
	        // Stays 0 when no purchase is active, for example after informDelegate has cleared the
	        // state.
	        if (activePaymentProviderId > 0) {
		        providerId = activePaymentProviderId;
	        }
	        String id = orderId;
	        String managerId = signature;
	        String productId = signedData;
	        String trialId = itemId;
	        long purchaseDate = purchaseTime;
	        String troisId = developerPayload;
	        int restore = 0;
	        
	        Response response = CommMgr.executeSynchronous(
	        	false,  //info
	        	verifyCookie, // service cookie
	        	"CU_VERIFY_PURCHASE_ANDROID",
	        	new Object[] {
					uid,
					deviceId,
					providerId,
					id, 
					trialId,
					managerId,
					productId,
					purchaseDate,
					troisId,
					restore
	        	});
	        int retValue = ((Integer)response.getRetObject()).intValue();
	        if (0 == retValue) {
	        	retVal = true;
	        }
		} catch (Exception e) {
			Trace.WriteInfo("PurchaseManager", "Verify failed");
		}
	    
	    return retVal;
	}
	
	/**
	 * Acts only while a payment is pending. On success it notifies the saved delegate; on failure
	 * the delegate gets no notification and only the cleanup runs, which releases the slot for a
	 * new purchase. Success sets subscriptionStatus to 1 even when no payment was pending.
	 */
	private void informDelegate(boolean verificationSuccess) {
		synchronized(lock) {
			if(paymentInProgress) {
				if (verificationSuccess) {
				    // verification passed
				    // pass execution context to delegate
				    if (activePaymentDelegate != null) {
						ExecutionContext context = new ExecutionContext(activePaymentRequest, activePaymentDelegate);
						DAOOpResult result = new DAOOpResult();
						result.ID = 0;
						result.Msg = "Thank you for your purchase. You may now select 'View the Dogs' to view your pet.";
						result.Error = 0;
						int errorCode = 0;
						Response resp = new Response(new ErrorObject(errorCode, result.Msg), result);
						activePaymentDelegate.Notify(context, resp);
				    }
				}

				// cleanup
				if(activePaymentDelegate != null) {
					Application.getTheApp().hideProgress();
				}
				activePaymentDelegate = null;
				activePaymentProductId = null;
				activePaymentProviderId = 0;
				activePaymentRequest = null;
				paymentInProgress = false;

			}
			else {
				Trace.WriteInfo(TAG, "Unhandled case in informDelegate method");
			}
			
			if(verificationSuccess) {
				subscriptionStatus = 1;
			}
		}		
	}
	
	/**
	 * Schedules a single run after the current interval: 5 seconds gives 5000 ms, and a server
	 * value of 30 minutes gives 1800 seconds, which is 1,800,000 ms.
	 */
	private void scheduleTimer() {
		if(timer == null)
		 timer = new Timer();
		
		TimerTask task = new TimerTask() {
			public void run() {
				checkSubscriptionStatus();
			}
		};
		 
		timer.schedule(task, subscriptionCheckInterval * 1000);
	}
	
	/**
	 * Runs on the timer's thread and blocks on the server call.
	 */
	private void checkSubscriptionStatus() {
		try {
			DAOFilterRunInfo filterRunInfo = new DAOFilterRunInfo();
			filterRunInfo.FilterId = 12001332;
			DAOFilterConditionValue cValue = new DAOFilterConditionValue();
			cValue.Ordinal = 1;
			cValue.Value = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
			Vector conditionValues = new Vector(1);
			conditionValues.addElement(cValue);
			filterRunInfo.ConditionValues = conditionValues;

			Cookie cookie = new Cookie("EZREADER_RUN_FILTER");
			
			Response response = CommMgr.executeSynchronous(
		              	false,  //info
		              	cookie,
		              	"EZREADER_RUN_FILTER",
		              	new Object[] {
		                  filterRunInfo
		                  });
			
			ErrorObject error = response.getError();
			// A non-zero error code leaves the status and interval unchanged, but the finally
			// block still schedules the next poll.
			if(error.getErrorCode() == 0)
			{
				DAOInstanceData instanceData = (DAOInstanceData) response.getRetObject();
				// Exactly one record is required; zero or several records leave the status and
				// interval unchanged.
				if( instanceData != null &&
					instanceData.RecordList != null &&
					1 == instanceData.RecordList.size())
				{
					DAOInstanceData dataRow = (DAOInstanceData)instanceData.RecordList.elementAt(0);
					// The first column holds the status and the second holds the poll interval.
					DAOPropertyData propData1 = (DAOPropertyData)dataRow.DataList.elementAt(0);
					DAOPropertyData propData2 = (DAOPropertyData)dataRow.DataList.elementAt(1);
					// sub status check
					int newSubscriptionStatus = Integer.parseInt(propData1.Value);
					// The first poll, while the status is still -1, only stores the value; only
					// later changes send the app home and refresh it on the UI thread.
					if(	-1 != subscriptionStatus &&
						newSubscriptionStatus != subscriptionStatus)
					{
						// application state changed
						ADDApp addapp = (ADDApp)Application.getTheApp();
						Activity activity = addapp.getActivity();
						if(activity != null) {
							activity.runOnUiThread(new Runnable() {
											            public void run() {
													    	Application.getTheLM().goHomeAndRefresh();
											            }
											        });
						}
						
					}
					subscriptionStatus = newSubscriptionStatus;
					// interval check (server value is in minutes)
					subscriptionCheckInterval = Integer.parseInt(propData2.Value) * 60;
				}
			}
		} catch (Exception e) {
			// Parse, cast or missing-column failures end up here and are only logged.
			Trace.WriteInfo(TAG, e.getMessage());
		}finally {
			// Reschedules through the UI thread, so polling stops once there is no activity.
			ADDApp addapp = (ADDApp)Application.getTheApp();
			Activity activity = addapp.getActivity();
			if(activity != null) {
				activity.runOnUiThread(new Runnable() {
								            public void run() {
										    	scheduleTimer();
								            }
								        });
			}
		}
	}
	
    /**
     * Turns billing callbacks into verification and delegate notification, using the app activity
     * and the manager's handler.
     */
    private class RenvoliaPurchaseObserver extends PurchaseObserver {
        public RenvoliaPurchaseObserver(Handler handler) {
            super(((ADDApp)Application.getTheApp()).getActivity(), handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            Trace.WriteInfo(TAG, "supported: " + supported);
        }

        @Override
        public void onPurchaseStateChange(MarketConstants.PurchaseState purchaseState, String itemId,
                String orderId, int quantity, long purchaseTime, String developerPayload, final String signedData, String signature) {
        	
            Trace.WriteInfo(TAG, "onPurchaseStateChange() itemId: " + itemId
            		         + " " + purchaseState);

            // Only PURCHASED starts verification; every other state is only logged.
            if (purchaseState == MarketConstants.PurchaseState.PURCHASED) {
            	boolean recroded = recordTransaction(itemId, orderId, quantity, 
            							purchaseTime, developerPayload, 
            							signedData, signature);
            	
            	informDelegate(recroded);
            }
        }

        @Override
        public void onRequestPurchaseResponse(MarketBillingService.RequestPurchase request,
                MarketConstants.ResponseCode responseCode) {
            Trace.WriteInfo(TAG, request.mProductId + ": " + responseCode);
            if (responseCode == MarketConstants.ResponseCode.RESULT_OK) {
            	Trace.WriteInfo(TAG, "purchase was successfully sent to server");
                // wait for onPurchaseStateChange()
            } else if (responseCode == MarketConstants.ResponseCode.RESULT_USER_CANCELED) {
            	Trace.WriteInfo(TAG, "user canceled purchase");
            } else {
            	Trace.WriteInfo(TAG, "purchase failed");
            }
            // Any non-OK response calls informDelegate(false), which hides the progress indicator
            // and frees the slot without notifying the callback.
            if(MarketConstants.ResponseCode.RESULT_OK != responseCode) {
            	informDelegate(false);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(MarketBillingService.RestoreTransactions request,
                MarketConstants.ResponseCode responseCode) {
            // Restore responses are only logged.
            if (responseCode == MarketConstants.ResponseCode.RESULT_OK) {
                Trace.WriteInfo(TAG, "completed RestoreTransactions request");
            } else {
                Trace.WriteInfo(TAG, "RestoreTransactions error: " + responseCode);
            }
        }
    }	
}
