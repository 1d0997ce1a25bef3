package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;

/**
 * In-app purchases; init makes this the app's purchase manager (Application.getThePurchaseManager).
 */
public abstract class PurchaseManager {
    public void init() {
        Application.purchaseManager = this;
    }

    /** notify gets an ExecutionContext on request and the purchase's Response. */
    public abstract void purchaseProdcut(Object request, INotify notify, DAOInstanceData productDetails);
}
