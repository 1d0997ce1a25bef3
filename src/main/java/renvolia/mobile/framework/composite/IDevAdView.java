/*
 * Composite view that displays one advertisement from its DAOAdData.
 */
package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.serialization.DAOAdData;

public interface IDevAdView extends IDevComposite
{
    public void showAd(DAOAdData adData);
}
