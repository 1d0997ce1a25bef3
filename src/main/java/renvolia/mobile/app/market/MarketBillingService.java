package renvolia.mobile.app.market;

import android.content.Context;

/**
 * The app's In-app Billing client: hands purchase requests to the store's billing service, whose
 * answers come back through ResponseHandler.
 */
public class MarketBillingService {

    private Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Returns false when the store's billing service does not take the request.
     */
    public boolean requestPurchase(String productId, String developerPayload) {
        return StoreBillingStandIn.sendPurchaseRequest(mContext, new RequestPurchase(productId, developerPayload));
    }

    public static class RequestPurchase {
        public final String mProductId;
        public final String mDeveloperPayload;

        RequestPurchase(String productId, String developerPayload) {
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }
    }

    public static class RestoreTransactions {
    }
}
