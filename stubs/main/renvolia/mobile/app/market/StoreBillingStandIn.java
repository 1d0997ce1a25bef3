// Stand-in for the app store's In-app Billing service, which this machine lacks: no purchase is taken (the device is not authorised to buy) unless test code sets answerPaid.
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

    /** Unpaid: false, as when no store billing service can be bound. Paid: answers later on the app's main thread, as the store's broadcasts arrive. */
    static boolean sendPurchaseRequest(Context context, final MarketBillingService.RequestPurchase request) {
        if (!answerPaid)
            return false;
        new Handler(context.getMainLooper()).post(new Runnable() {
            public void run() {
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
