package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.ICallBack;

import java.util.Vector;

/**
 * Called by the device container once its screen exists; then fills and shows the layout.
 */
public class LayoutCreateCallBack implements ICallBack
{
    private LayoutManager _layoutManager;
    private Layout _layout;
    private Vector _loadContext;

    public LayoutCreateCallBack(LayoutManager layoutManager, Layout layout, Vector loadContext)
    {
        _layoutManager = layoutManager;
        _layout = layout;
        _loadContext = loadContext;
    }

    public void Call(CallContext callContext, Object data)
    {
        _layoutManager.Show(_layout, _loadContext);
    }
}
