/*
 * Composite that shows an advertisement for its layout through a device-side ad view. Render runs
 * the base render and then fetches an ad keyed by the layout id from the application's ad manager.
 * It hands that ad to the device view and marks the load complete, and Refresh repeats the fetch.
 * The load, reset, value and notify overrides do nothing, and getValue returns null. LoadCompData
 * reads three flags from the composite data.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.composite.IDevAdView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOAdData;

import java.util.Vector;

public class AdView extends Composite implements INotify
{
    protected IDevAdView _devAdView;
    
    /**
     * These three flags are set only in LoadCompData, with false passed to getCDValue as the
     * default, and they start out false.
     */
    boolean              useCtxFilter = false;
    boolean              useCtxTZ     = false;
    boolean              noInstance   = false;
    
    public AdView()
    {
    }
    
    public AdView(Layout layout, LayoutCell cell, DAOADTComposite adc)
    {
        super(layout, cell, adc);
    }

    @Override
    public Composite Clone(Layout layout, LayoutCell cell)
    {
        // The clone shares the same composite definition object but binds to the given layout and
        // cell; _devAdView is not copied and is assigned again in ShowAd.
        AdView asv = new AdView();
        asv._daoADTComposite = this._daoADTComposite;
        asv._layout = layout;
        asv._layoutCell = cell;
        return asv;
    }

    @Override
    public void Load(Cookie cookieObj, int instId)
    {
    }

    @Override
    public void New()
    {
    }

    @Override
    public void Reset()
    {
    }

    @Override
    public String getValue(String prop)
    {
        return null;
    }

    @Override
    public void setValue(String prop, String data)
    {
    }

    @Override
    public void Notify(ExecutionContext ctx, Response resp)
    {
    }

    @Override
    public void Load(Cookie cookie, String id)
    {
    }
    
    @Override
    public void LoadCompData()
    {
        useCtxFilter = getCDValue("UseCtxInFilter", false);
        useCtxTZ = getCDValue("UseCtxTZ", false);
        noInstance = getCDValue("NotTiedToInstance", false);
    }

    @Override
    public void Render(Vector loadContext)
    {
        super.Render(loadContext);
        ShowAd();
    }

    protected void ShowAd()
    {
        // The device composite must implement IDevAdView, or the cast throws ClassCastException.
        _devAdView = (IDevAdView) getDevComposite();
        // The ad is requested only by layout id, with null and -1 passed for the other two
        // arguments.
        DAOAdData advt = Application.getTheAM().GetAd(_layout.getId(), null, -1);
        _devAdView.showAd(advt);

        // Completion is signalled only after the ad has been handed to the device view.
        setLoadCompleted();
    }

    @Override
    public void Refresh(Cookie cookieObj)
    {
        // The cookie is ignored, and a refresh fetches a fresh ad for the same layout id.
        ShowAd();
    }
}
