package renvolia.mobile.app.market;

/**
 * Values of the In-app Billing exchange with the store's billing service.
 */
public class MarketConstants {

    public enum PurchaseState {
        PURCHASED
    }

    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED
    }
}
