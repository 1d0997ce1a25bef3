/*
 * Static relay from the billing side to a single PurchaseObserver. register keeps it in a shared
 * field and replaces any earlier one; the two relay methods forward to it and drop the answer when
 * none is registered.
 */
package renvolia.mobile.app.market;

import renvolia.mobile.app.market.MarketConstants.PurchaseState;
import renvolia.mobile.app.market.MarketConstants.ResponseCode;

/**
 * Receives the store's answers and passes them to the registered PurchaseObserver.
 */
public class ResponseHandler {

    private static PurchaseObserver sPurchaseObserver;

    public static void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    /**
     * Calls the observer directly, on the caller's thread.
     */
    static void responseCodeReceived(MarketBillingService.RequestPurchase request, ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
        }
    }

    static void purchaseResponse(PurchaseState purchaseState, String itemId, String orderId, int quantity,
            long purchaseTime, String developerPayload, String signedData, String signature) {
        // Does not call the callback itself: the observer posts it to its handler's thread.
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postPurchaseStateChange(purchaseState, itemId, orderId, quantity, purchaseTime,
                    developerPayload, signedData, signature);
        }
    }
}
