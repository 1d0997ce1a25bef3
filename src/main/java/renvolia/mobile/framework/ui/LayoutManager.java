/*
 * Loads layouts by id and shows them, and manages the application's custom screen stack. Load
 * first checks canLoad, then looks in the in-memory table and then the store; it either shows a
 * clone of a cached master through CreateAndShow or sends a metadata request whose reply arrives
 * in Notify. Notify persists the reply, records its version, caches it and shows a clone only if
 * it is still the last requested id. CreateAndShow can divert to the login layout and remember the
 * target for later, and Invoke dispatches transform events to loads, the context table read by
 * getData, device launches and back or home navigation. A static refresh flag set by back and home
 * events is consumed by refreshLayout, and the stack methods lock Application._syncCustomStack.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.serialization.DAOADTLayout;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The manager of all the layouts. This class is responsible for:
 * 
 * <ul>
 * <li>Triggers calls to retrieve layout data from the server. If layout data
 * exists in persistence store, retrieve from there.
 * <li>Creates Layout/Container once all the layout meta-data is received.
 * <li>Remember the context data set through layout transforms.
 * <li>Hold memory of the active layout.
 * <li>Manage the custom screen stack.
 * </ul>
 */
public class LayoutManager implements INotify {
    /**
     * Static, so it is shared by every LayoutManager; -1 means nothing has been requested yet.
     * Load writes it before showing or requesting, and Notify compares a reply's id with it so
     * that a reply for a screen the user has since left is cached but not shown.
     */
    private static int _lastLayoutCalled = -1;
    /**
     * Static flag set by back-refresh and home-refresh when config value 7 is 1; refreshLayout
     * reads it to choose its refresh mode and clears it in its finally block.
     */
    private static boolean _refreshLayout = false;

    /**
     * Set by CreateAndShow when a Home-type layout is shown, or by setHomeLayoutId;
     * manageStackForShow and manageStackForClose treat 0, the int default, as no home being known.
     */
    private int _homeLayoutId; // Home layoutId

    /**
     * List of layouts which have been stored in memory.
     */
    private Hashtable _layouts = new Hashtable();
    /**
     * Context values keyed by the decimal string of a property id, written by setData (mainly from
     * PERSIST events) and read back by getData.
     */
    private Hashtable _data = new Hashtable();

    /*
     * Holds on to the instance of the layout which is currently active.
     */
    private Layout activeLayout = null;
    /**
     * Id of the layout that triggered an on-demand login, or -1 when there is none; CreateAndShow
     * clears it once that layout is actually created.
     */
    private int _postLoginLayout = -1;

    /**
     * The load context that arrived with _postLoginLayout, kept so it can be handed back through
     * getPostLoginContext.
     */
    private Vector _postLoginContext = null;

    public LayoutManager() {
    }

    public void fillStoreManager() {
    }

    /**
     * Each element must be a String holding a decimal layout id, or parseInt throws
     * NumberFormatException. Only the persisted copies are dropped; entries already in _layouts
     * stay in memory.
     */
    public void removeLayouts(Vector vLayoutIds) {
        if (vLayoutIds != null) {
            for (int i = 0; i < vLayoutIds.size(); i++) {
                String lid = (String) vLayoutIds.elementAt(i);
                StoreMgr.LayoutStore.Drop(Integer.parseInt(lid));
            }
        }
    }

    /**
     * Save context params.
     * 
     * @param key
     * @param value
     */
    public void setData(int key, Object value) {
        // Keys are stored as strings, so key 5 becomes "5", the same form getData builds.
        String strkey = Integer.toString(key);

        synchronized (this) {
            // Hashtable takes no null; a null value clears the key, so getData gives "".
            if (value == null)
                _data.remove(strkey);
            else
                _data.put(strkey, value);
        }
    }

    /**
     * Get saved context params.
     * 
     * @param key
     * @return the saved value, or an empty string if none exists
     */
    public String getData(int key) {
        String strkey = Integer.toString(key);
        synchronized (this) {
            // The cast needs the stored value to be a String, although setData accepts any Object,
            // so callers must store Strings for keys they read here.
            return (_data.containsKey(strkey) ? (String) _data.get((strkey)) : "");
        }
    }

    /**
     * Remove layout instance from local memory.
     * 
     * @param layoutId
     */
    void removeLayout(String layoutId) {
        synchronized (this) {
            // The key must be the decimal id string, the same form addLayout uses.
            _layouts.remove(layoutId);
        }
    }

    /**
     * Add layout to local memory.
     * 
     * @param layout
     */
    public void addLayout(Layout layout) {
        synchronized (this) {
            // A layout whose id is already present replaces the earlier entry.
            _layouts.put(Integer.toString(layout.getId()), layout);
        }
    }

    /**
     * Checks if the layout instance already exists in the memory. If not,
     * return null.
     * 
     * @param layoutid
     * @return the in-memory layout or null
     */
    private Layout getLayout(String layoutid) {
        synchronized (this) {
            return (_layouts.containsKey(layoutid) ? (Layout) _layouts.get(layoutid)
                    : null);
        }
    }

    public void CreateAndShow(Layout layout, Vector loadContext) {
        // Remember the home layout.
        if (layout.getDAOLayout().LayoutType == Constants.LayoutType.Home) {
            // Recording the home id here lets canLoad and the stack methods tell the home screen
            // apart from other screens.
            _homeLayoutId = layout.getId();
        }

        // Check security type
        if ((Application.onDemandLogin
                && (Constants.SecurityLevel.Identified == layout.getSecurityLevel() || Constants.SecurityLevel.Authenticated == layout
                        .getSecurityLevel()) && Application.showLoginScreen())) {
            // Login and return to this layout.
            if (Application.getUserToken() == null
                    || Application.getUserToken().length() == 0) {
                // Reached only when on-demand login is on, the layout needs Identified or
                // Authenticated security, showLoginScreen returns true and the user token is null
                // or empty. The target and its context are stashed so the login flow can return to
                // them.
                _postLoginLayout = layout.getId();
                _postLoginContext = loadContext;

                try {
                    // This goes through Load and so through canLoad, which can refuse it, for
                    // example when the login layout is already active.
                    Application.getTheLM().Load(Constants.Layout.LAYOUT_BB_CLIENT_LOGIN, null);
                } catch (RenvoliaException e) {
                    RenvoliaException.InnerException(e);
                    e.printStackTrace();
                }
                // Returning here means no container is created for the requested layout until it
                // is loaded again.
                return;
            }
        }

        // Once the stashed target is really created, for example after a successful login, the
        // stash is cleared so it is not used again.
        if (layout.getId() == _postLoginLayout) {
            _postLoginLayout = -1;
            _postLoginContext = null;
        }

        // createContainer receives a callback object bundling this manager, the layout and its
        // load context.
        LayoutCreateCallBack lcb = new LayoutCreateCallBack(this, layout,
                loadContext);
        layout.createContainer(lcb);
    }

    public void Show(Layout layout, Vector loadContext) {
        // The container is completed before Show hands the load context to the layout.
        layout.completeContainer();
        layout.Show(loadContext);
    }

    /**
     * Load by layoutId
     * 
     * @param layoutId
     * @param loadContext
     *            list of LayoutContext
     * @throws RenvoliaException
     */
    public void Load(int layoutId, Vector loadContext) throws RenvoliaException {
        // canLoad can refuse the active layout or a repeated home layout, and in the home case it
        // also unwinds the screen stack as a side effect.
        if (canLoad(layoutId)) {
            String strlayoutid = Integer.toString(layoutId);
            Layout layout = null;

            // Check if master layout is in-memory.
            layout = getLayout(strlayoutid);

            // Switch to check for stored instance.
            if (layout == null) {
                // Falls back to the persisted copy written by an earlier Notify.
                layout = StoreMgr.LayoutStore.getLayoutFromStore(strlayoutid);
            }

            if (layout != null) {
                // Mark as master, then show a clone of it.
                layout.setMaster();
                // The found instance is marked as the master and only a clone is passed to
                // CreateAndShow, so the cached object is not itself the one shown.
                Layout clone = layout.Clone();

                synchronized(this) {
                    _lastLayoutCalled = layoutId;
                }
                CreateAndShow(clone, loadContext);
            } else {
                try {
                    synchronized (this) {
                        // Recorded before the request goes out so Notify can compare it with the
                        // id in the reply.
                        _lastLayoutCalled = layoutId;
                    }

                    // The layout id travels as the single element of a nested Object array, and
                    // Notify later uses ctx.getCookie() as the load context.
                    CommMgr.execute(true,
                                    loadContext,
                                    "META_GET_LAYOUT_COMPOSITES",
                                    this,
                                    new Object[] {new Object[] { strlayoutid }});
                } catch (Exception e) {
                    RenvoliaException.InnerException(e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Notify callback for the metadata request for layout.
     */
    @Override
    public void Notify(ExecutionContext ctx, Response resp) {
        try
        {
            ErrorObject err = resp.getError();
            // A non-zero error code makes Notify do nothing: nothing is stored, cached or shown.
            if (err.getErrorCode() == 0) {
                // Only the first element of the returned array is used.
                DAOADTLayout daoadtLayout = ((DAOADTLayout[]) resp
                        .getRetObject())[0];

                // Save the response into the store.
                StoreMgr.LayoutStore.Persist(daoadtLayout.Layout.Id,
                        daoadtLayout.webResponse);

                // Update version table.
                Application.getTheVM().UpdateVersionManager(Constants.ObjectIds.LAYOUT,
                        daoadtLayout.Layout.Id, daoadtLayout.Layout.modifiedAt);

                // Create Layout object instance from the meta-data.
                Layout layout = new Layout(daoadtLayout.Layout,
                        daoadtLayout.Composites);
                // The new instance is the master kept in memory; like Load, only a clone of it is
                // shown.
                layout.setMaster();

                // Add the in-memory instance.
                addLayout(layout);

                try {
                    // Only show the layout if it is still the one last requested.
                    if (getLastLayoutCalled() == layout.getId()) {
                        Layout clone = layout.Clone();
                        CreateAndShow(clone, (Vector) ctx.getCookie());
                    }
                } catch (RenvoliaException e) {
                    RenvoliaException.InnerException(e);
                    e.printStackTrace();
                }
            }
        }
        catch (Exception ex)
        {
            RenvoliaException.InnerException(ex);
            ex.printStackTrace();
            // Any exception while handling the reply, such as a failed cast or persist, ends with
            // this status message.
            Confirmation.showStatus("Could not load the screen.");
        }
    }

    public int getLastLayoutCalled() {
        synchronized (this) {
            return _lastLayoutCalled;
        }
    }

    public Layout getActiveLayout() {
        return activeLayout;
    }

    public void setActiveLayout(Layout layout) {
        activeLayout = layout;
    }

    public int getPostLoginLayout() {
        return _postLoginLayout;
    }

    public void setPostLoginLayout(int value) {
        _postLoginLayout = value;
    }

    public Vector getPostLoginContext() {
        return _postLoginContext;
    }

    /*
     * Defines actions that the layout manager can take for a transform event.
     */
    public void Invoke(Vector loadContext, int pubOrdinal, int transformEvent) {
        // Event values not listed here fall through the switch and do nothing.
        switch (transformEvent) {
        case Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_LOAD: {
            // LOAD reads only the first context entry, whose value holds the target layout id as
            // text; a null or empty value leaves the id at 0, and ids of 0 or less are ignored.
            LayoutContext lc = (LayoutContext) loadContext.elementAt(0);
            int layoutid = 0;

            if (lc._value != null && !lc._value.equals("")) {
                layoutid = Integer.parseInt(lc._value.toString());
            }

            if (layoutid > 0) {
                try {
                    Load(layoutid, loadContext);
                } catch (RenvoliaException e) {
                    RenvoliaException.InnerException(e);
                    e.printStackTrace();
                }
            }
            break;
        }
        case Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_PERSIST: {
            for (int i = 0; i < loadContext.size(); i++) {
                LayoutContext lc = (LayoutContext) loadContext.elementAt(i);
                // A positive transform property id overrides the context property id, so context
                // 30 with transform 45 stores under "45"; a null value removes that key.
                int propertyid = lc._contextPropId;
                if (lc._tranformPropId > 0) {
                    propertyid = lc._tranformPropId;
                }
                setData(propertyid, lc._value);
            }
            break;
        }
        case Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_SET_TITLE: {
            for (int i = 0; i < loadContext.size(); i++) {
                LayoutContext lc = (LayoutContext) loadContext.elementAt(i);
                // Any entry with a positive transform id and a non-null value sets the title of
                // the active layout's container, so with several such entries the last one wins.
                int propertyId = lc._contextPropId;
                if (lc._tranformPropId > 0) {
                    if (lc._value != null) {
                        activeLayout.getContainer().setTitle(
                                lc._value.toString());
                    }
                }
            }
            break;
        }
        case Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_OPEN_EMAILCLIENT: {
            String subject = "";
            String body = "";
            String recipient = "";
            for (int i = 0; i < loadContext.size(); i++) {
                LayoutContext lc = (LayoutContext) loadContext.elementAt(i);
                // Same id choice as PERSIST. Recipient and subject take the last matching entry,
                // and every other value is appended to the body followed by a blank line, so "A"
                // and "B" give "A\n\nB\n\n".
                int propertyid = lc._contextPropId;
                if (lc._tranformPropId > 0) {
                    propertyid = lc._tranformPropId;
                }
                // An entry without a value adds nothing.
                if (lc._value == null)
                    continue;
                if (propertyid == Constants.Property.PROPID_CONF_MESSAGE_RCPTLIST) {
                    recipient = lc._value.toString();
                } else if (propertyid == Constants.Property.PROPID_CONF_MESSAGE_SUBJECT) {
                    subject = lc._value.toString();
                } else {
                    body += lc._value.toString() + "\n\n";
                }
            }
            IDevUtil _util = Application.getTheApp().GetDeviceFactory()
                    .GetUtil();
            _util.launchEmailClient(recipient, subject, body);
            break;
        }
        case Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_SHOW_IMAGE: {
            int cameraId = 0;
            String imagePath = null;
            String imageTitle = null;
            for (int i = 0; i < loadContext.size(); i++) {
                LayoutContext lc = (LayoutContext) loadContext.elementAt(i);
                int propertyId = lc._contextPropId;
                // Matching here uses only the context property id. Values are cast to String, the
                // camera id is parsed as an int, and missing entries leave 0 or null.
                if (Constants.Property.PROPID_CAMERA_NAME == propertyId) {
                    imageTitle = (String)lc._value;
                } else if (Constants.Property.PROPID_CAMERA_IMAGE_NAME == propertyId) {
                    imagePath = (String)lc._value;
                } else if (Constants.Property.PROPID_CAMERA_ID == propertyId) {
                    cameraId = Integer.parseInt((String)lc._value);
                }
            }
            IDevUtil _util = Application.getTheApp().GetDeviceFactory()
            .GetUtil();
            // Open the camera
            _util.showCamera(cameraId, imageTitle, imagePath);
            break;
        }
        case Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_BACK:
        case Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_BACK_REFRESH: {
            // Dirty-composite checking is turned off on the layout being left before the previous
            // screen is shown.
            this.getActiveLayout().setLookForDirtyComposites(false);
            this.getActiveLayout().getContainer().showPreviousScreen();
            if (Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_BACK_REFRESH == transformEvent) {
                // Config value 7 chooses the refresh style: 2 refreshes at once, 1 only sets the
                // flag for refreshLayout. The layout read here is whatever getActiveLayout returns
                // after showPreviousScreen.
                if (Application.getTheConfigMgr().getIntValue(7) == 2) {
                    Layout lastLayout = this.getActiveLayout();
                    // Refresh the first composite
                    int size = lastLayout.getLayoutCells().size();
                    Composite lastComp = null;
                    // Cells are scanned in order and the scan stops at the first cell without a
                    // composite. Only the first table or form composite is refreshed, so cells
                    // holding a label, a table and a form refresh just the table.
                    for (int j = 0; j < size; j++) {
                        lastComp = ((LayoutCell) lastLayout.getLayoutCells()
                                .elementAt(j)).getComposite();
                        if (lastComp == null) {
                            break;
                        }
                        if (lastComp.getCompositeType() != Constants.CompositeType.TABLEVIEW
                                && lastComp.getCompositeType() != Constants.CompositeType.FORMVIEW) {
                            continue;
                        }
                        try {
                            lastComp.Refresh(null);
                        } catch (Exception e) {
                            RenvoliaException.InnerException(e);
                            e.printStackTrace();
                        }
                        break;
                    }
                } else if (Application.getTheConfigMgr().getIntValue(7) == 1) {
                    setRefreshLayout(true);
                }
            }
            break;
        }
        case Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_OPEN_URL: {
            for (int i = 0; i < loadContext.size(); i++) {
                LayoutContext lc = (LayoutContext) loadContext.elementAt(i);
                int propertyId = lc._contextPropId;
                if (lc._tranformPropId > 0) {
                    int transformPropId = lc._tranformPropId;
                }

                // open a URL in a new web browser
                IDevUtil _util = Application.getTheApp().GetDeviceFactory()
                        .GetUtil();
                // Each non-null value is opened in the browser, and the first null value ends the
                // loop, so later entries are not opened.
                String strURL = (lc._value == null) ? null : lc._value.toString();
                if (strURL == null)
                    break;
                _util.launchBrowser(strURL);
            }
            break;
        }
        case Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_OPEN_VIDEO: {
            for (int i = 0; i < loadContext.size(); i++) {
                LayoutContext lc = (LayoutContext) loadContext.elementAt(i);
                int propertyId = lc._contextPropId;
                if (lc._tranformPropId > 0) {
                    int transformPropId = lc._tranformPropId;
                }
                // handle video file
                IDevUtil _util = Application.getTheApp().GetDeviceFactory()
                        .GetUtil();
                String strURL = (lc._value == null) ? null : lc._value.toString();
                if (strURL == null)
                    break;
                // append base path if the path is not HTTP
                if (!strURL.startsWith("http")) {
                    // Values not starting with "http" (which also covers "https") get the base URL
                    // prefixed, so "clips/a.mp4" becomes STR_URL + "/clips/a.mp4".
                    strURL = ConstantString.STR_URL + "/" + strURL;
                }
                _util.launchVideoPlayer(strURL);
            }
            break;
        }

        case Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_HOME_REFRESH: {
            goHomeAndRefresh();
            break;
        }
        }
    }

    /**
     * Go to the home screen and set refresh to true if the autorefresh setting
     * is set to refresh for dirty screens only.
     */
    public void goHomeAndRefresh() {
        try {
            // The home id comes from Application, and canLoad may still refuse the load, for
            // example when home is already active or stacked.
            this.Load(Application.getHomeLayoutId(), null);

            // The flag is set only if Load did not throw; a RenvoliaException is caught and
            // ignored.
            if (Application.getTheConfigMgr().getIntValue(7) == 1) {
                this.setRefreshLayout(true);
            }
        } catch (RenvoliaException e) {
        }
    }

    public void setRefreshLayout(boolean value) {
        _refreshLayout = value;
    }

    public boolean shouldRefreshLayout() {
        return _refreshLayout;
    }

    /**
     * A null argument means the active layout. With the refresh flag set, only the first table or
     * form composite is refreshed; otherwise every composite before the first empty cell that has
     * AutoRefresh set and has finished loading is refreshed. The flag is cleared in finally
     * whatever happens, and the method returns 0 on every path.
     */
    public int refreshLayout(Layout layoutToRefresh) {
        try {
            if (layoutToRefresh == null) {
                layoutToRefresh = this.getActiveLayout();
            }
            // Refresh the first composite
            int size = layoutToRefresh.getLayoutCells().size();
            Composite lastComp = null;
            for (int j = 0; j < size; j++) {
                lastComp = ((LayoutCell) layoutToRefresh.getLayoutCells()
                        .elementAt(j)).getComposite();
                if (lastComp == null) {
                    break;
                }
                if (this.shouldRefreshLayout()) {
                    if (lastComp.getCompositeType() == Constants.CompositeType.TABLEVIEW
                            || lastComp.getCompositeType() == Constants.CompositeType.FORMVIEW) {
                        lastComp.Refresh(null);
                        this.setRefreshLayout(false);
                        break;
                    }
                } else {
                    if (lastComp.getCDValue("AutoRefresh", false)
                            && lastComp.IsLoadCompleted()) {
                        // refresh data on the composite
                        lastComp.Refresh(null);
                    }
                }
            }
        } catch (Exception ex) {
            RenvoliaException.InnerException(ex);
            // Only the exception message is traced; the loop stops at the failing composite.
            Trace.WriteInfo("LM.refreshLayout", ex.getMessage());
        } finally {
            this.setRefreshLayout(false);
        }
        return 0;
    }

    /**
     * @return the homeLayoutId
     */
    public int getHomeLayoutId() {
        return _homeLayoutId;
    }

    /**
     * @param id
     *            the homeLayoutId to set
     */
    public void setHomeLayoutId(int id) {
        _homeLayoutId = id;
    }

    /**
     * Returns true when no layout is active. The home id is accepted the first time and recorded
     * as home screen info; later home requests unwind the stack instead and are refused.
     */
    public boolean canLoad(int nextLayoutId) {
        boolean result = true;
        if (getActiveLayout() != null) {
            // prevent loading of the current layout
            if (nextLayoutId == activeLayout.getId()) {
                result = false;
            } else if (nextLayoutId == Application.getTheLM().getHomeLayoutId()) {
                // prevent loading of the home screen layout if there was a
                // previous home screen on the stack
                if (Application.getHomeScreenInfo() == null) {
                    Application.setHomeScreenInfo(new Integer(nextLayoutId));
                } else {
                    // manage stack by closing all on the stack
                    manageStackForRevertToHome();
                    result = false;
                }
            }
        }
        return result;
    }

    public void manageStackForRevertToHome() {
        try {
            // Holding the stack lock keeps other users of _syncCustomStack from changing the stack
            // while it is being emptied.
            synchronized (Application._syncCustomStack) {
                while (Application.LastElementofCustomStack() != null) {
                    Object vectorElement = Application
                            .RemoveFromCustomStack();
                    // Each popped screen is ended in stack order, from the top down, and End(null)
                    // follows once the stack is empty.
                    Application.getTheApp().End(vectorElement);
                }
                Application.getTheApp().End(null);
            }
        } catch (Exception ex) {
            RenvoliaException.InnerException(ex);
            Trace.WriteInfo("LM.manageStackForClose", ex.getMessage());
        }
    }

    /**
     * Manages activity after a layout is shown
     */
    public void manageStackForShow() {
        try {
            // if a home screen has not been found yet, save current screen as
            // home, then close all
            if ((Application.getTheLM().getHomeLayoutId() != 0)
                    && (Application.getHomeScreenInfo() == null)) {
                // The first time a home id is known without home screen info, it is recorded and
                // the whole stack is unwound.
                Application.setHomeScreenInfo(new Integer(Application
                        .getTheLM().getHomeLayoutId()));
                this.manageStackForRevertToHome();
            }

            Layout currentLayout = getActiveLayout();
            if (currentLayout != null) {
                Object currentScreen = Application.getTheApp()
                        .getCurrentScreen();
                // inline screen close
                if ((currentLayout.getId() != Application.getTheLM()
                        .getHomeLayoutId())
                        && (currentScreen != null)) {
                    // When the active layout is not home and a current screen exists, End1(null)
                    // runs for it before the stacking check below.
                    Application.getTheApp().End1(null);
                }
                // add current screen to stack
                if (Application.getTheApp().isStackableScreen(currentScreen)
                        && (currentScreen != null)
                        && (currentLayout.getDAOLayout().IsVolatile != 1)
                        && (currentLayout.getId() != Application.getTheLM()
                                .getHomeLayoutId())) {
                    // A screen is pushed only if it is stackable, non-null, not marked volatile
                    // (IsVolatile 1) and not the home layout.
                    Application.addToCustomStack(currentScreen);
                }
            }
        } catch (Exception ex) {
            RenvoliaException.InnerException(ex);
            Trace.WriteInfo("LM.manageStackForClose", ex.getMessage());
        }
    }

    /**
     * Back Key handling.
     */
    public boolean manageStackForClose(Object Current) {
        boolean result = true;
        try {
            // When home is active or no home id is known, the stack is emptied first, so the close
            // goes ahead and true is returned.
            if ((getActiveLayout().getId() == Application.getTheLM()
                    .getHomeLayoutId())
                    || (Application.getTheLM().getHomeLayoutId() == 0)) {
                synchronized (Application._syncCustomStack) {
                    while (Application.LastElementofCustomStack() != null) {
                        Application.RemoveFromCustomStack();
                    }
                }
            }

            synchronized (Application._syncCustomStack) {
                if (Application.LastElementofCustomStack() != null) {
                    Object vectorElement = Application
                            .RemoveFromCustomStack();
                    // Popping and displaying the top screen turns the back key into navigation;
                    // for example, with screens A and B stacked, B is shown and false is returned.
                    Application.getTheApp().Display(vectorElement);
                    result = false; // prevent actual exit if screen is popped
                                    // off the stack.
                }
            }
        } catch (Exception ex) {
            RenvoliaException.InnerException(ex);
            Trace.WriteInfo("LM.manageStackForClose", ex.getMessage());
        }
        return result;
    }

}
