// Stand-in for the app store's In-app Billing service, which this machine lacks: every purchase is answered unpaid (cancelled by the user) unless test code sets answerPaid.
package renvolia.mobile.app.market;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import renvolia.mobile.app.market.MarketConstants.PurchaseState;
import renvolia.mobile.app.market.MarketConstants.ResponseCode;

public class StoreBillingStandIn {

    /** Only test code sets this; true answers purchases as paid. */
    public static volatile boolean answerPaid = false;

    /** Takes the request and answers later on the app's main thread, as the store's broadcasts arrive. */
    static boolean sendPurchaseRequest(Context context, final MarketBillingService.RequestPurchase request) {
        final boolean paid = answerPaid;
        new Handler(context.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!paid) {
                    ResponseHandler.responseCodeReceived(request, ResponseCode.RESULT_USER_CANCELED);
                    return;
                }
                ResponseHandler.responseCodeReceived(request, ResponseCode.RESULT_OK);
                String orderId = UUID.randomUUID().toString();
                long purchaseTime = System.currentTimeMillis();
                Map<String, Object> order = new HashMap<String, Object>();
                order.put("orderId", orderId);
                order.put("productId", request.mProductId);
                order.put("purchaseTime", purchaseTime);
                order.put("developerPayload", request.mDeveloperPayload);
                order.put("purchaseState", PurchaseState.PURCHASED.name());
                // No store key exists here, so the order data goes unsigned.
                ResponseHandler.purchaseResponse(PurchaseState.PURCHASED, request.mProductId, orderId, 1,
                        purchaseTime, request.mDeveloperPayload, new JSONObject(order).toString(), "");
            }
        });
        return true;
    }
}
