/*
 * Composite that hands its display and property reads to a device-supplied custom view. Render
 * runs the base render, then casts the device composite and passes this object to showView. It
 * marks the load complete at once. Actions raised through notifyAction are forwarded to the layout
 * together with this cell's ordinal, and GetComponentId exposes the definition's DataSource
 * number.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.composite.IDevCustomView;
import renvolia.mobile.framework.serialization.DAOADTComposite;

import java.util.Vector;

public class CustomView extends Composite implements INotify
{
    protected IDevCustomView _devCustomView;
    
    public CustomView(Layout layout, LayoutCell cell, DAOADTComposite adc)
    {
        super(layout, cell, adc);
    }

    public CustomView()
    {
    }

    @Override
    public Composite Clone(Layout layout, LayoutCell cell)
    {
        // The clone shares the composite definition but gets the new layout and cell;
        // _devCustomView stays null until the clone's own Render runs.
        CustomView asv = new CustomView();
        asv._daoADTComposite = this._daoADTComposite;
        asv._layout = layout;
        asv._layoutCell = cell;
        return asv;
    }
    
    public int GetComponentId()
    {
        // The component id is the DataSource field of the composite definition.
        return _daoADTComposite.Composite.DataSource;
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
    public void Render(Vector loadContext)
    {
        super.Render(loadContext);
        _devCustomView = (IDevCustomView) getDevComposite();
        _devCustomView.showView(this);
        
        setLoadCompleted(); // assume completed. Dev should store external ref to Display if finish is pending from external events
    }

    @Override
    public void Reset()
    {
    }

    @Override
    public String getValue(String prop)
    {
        // This works only after Render has assigned _devCustomView; before that it throws
        // NullPointerException.
        return _devCustomView.getValue(prop);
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
    public void notifyAction(int actionid, Object action)
    {
      // Only the action id and this cell's ordinal are passed on; the action object is dropped,
      // and null and empty strings fill the remaining arguments.
      _layout.Notify(actionid, _layoutCell._daoLSCell.Ordinal, null, "", "", "");
    }

}
