/*
 * Base for code that reacts to In-app Billing results. ResponseHandler calls the request response
 * callback on its own thread. Purchase state changes go through postPurchaseStateChange instead,
 * which queues them on the handler given here, so subclasses receive them on that handler's
 * thread.
 */
package renvolia.mobile.app.market;

import android.app.Activity;
import android.os.Handler;

import renvolia.mobile.app.market.MarketConstants.PurchaseState;
import renvolia.mobile.app.market.MarketConstants.ResponseCode;

/**
 * Callbacks for billing results. Purchase state changes run on the given handler's thread.
 */
public abstract class PurchaseObserver {

    /**
     * Set once; postPurchaseStateChange posts every purchase state change to it, so it must not be
     * null.
     */
    private final Handler mHandler;

    // The activity would host a store checkout page; the store's billing service here shows none.
    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, String orderId,
            int quantity, long purchaseTime, String developerPayload, String signedData, String signature);

    public abstract void onRequestPurchaseResponse(MarketBillingService.RequestPurchase request,
            ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(MarketBillingService.RestoreTransactions request,
            ResponseCode responseCode);

    /**
     * The parameters are final so the Runnable can capture them; onPurchaseStateChange runs later,
     * after this method has returned.
     */
    void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId, final String orderId,
            final int quantity, final long purchaseTime, final String developerPayload, final String signedData,
            final String signature) {
        mHandler.post(new Runnable() {
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, orderId, quantity, purchaseTime, developerPayload,
                        signedData, signature);
            }
        });
    }
}
