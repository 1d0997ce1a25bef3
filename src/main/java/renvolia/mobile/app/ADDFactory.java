/*
 * Gives the framework this app's implementations of its platform services through the IDevFactory
 * getters. Each factory instance keeps its own util, store and purchase manager and hands the same
 * object back on every call; the store and purchase manager are created on first request. The
 * thread, encryption, config, container, composite, confirmation, event-manager and terms getters
 * build a new object on each call. GetComposite maps a composite-type code to its view class and
 * falls back to a form for any code it does not list.
 */
package renvolia.mobile.app;

import renvolia.mobile.app.market.ADDPurchaseManager;
import renvolia.mobile.app.ui.ADDAdView;
import renvolia.mobile.app.ui.ADDComposite;
import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.app.ui.ADDCustomView;
import renvolia.mobile.app.ui.ADDForm;
import renvolia.mobile.app.ui.ADDHTMLView;
import renvolia.mobile.app.ui.ADDMenu;
import renvolia.mobile.app.ui.ADDPollView;
import renvolia.mobile.app.ui.ADDSearch;
import renvolia.mobile.app.ui.ADDTAndC;
import renvolia.mobile.app.ui.ADDTable;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevConfig;
import renvolia.mobile.framework.IDevEncryption;
import renvolia.mobile.framework.IDevEventManager;
import renvolia.mobile.framework.IDevFactory;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.IDevTAndC;
import renvolia.mobile.framework.IDevThread;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.PurchaseManager;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;

public class ADDFactory implements IDevFactory {

	private ADDUtil addUtil = new ADDUtil();
	private ADDStore addStore = null;
	private PurchaseManager purchaseManager = null;
	
	public ADDFactory() {
	}

	public IDevThread GetThread() {
		return new ADDThread();
	}

	public IDevEncryption GetEncryption() {
		return new ADDEncryption();
	}

	public IDevUtil GetUtil() {
		return addUtil;
	}

	public IDevConfig GetConfig() throws Exception {
		return new ADDConfig();
	}

	public PurchaseManager GetPurchaseManager()
	{
		if(purchaseManager == null) {
			purchaseManager = new ADDPurchaseManager();
		}
		return purchaseManager;
	}

	public IDevStore GetStore() throws Exception {
		// The store is sized from the three Constants.StoreLimit values and built once. If the
		// constructor throws, addStore stays null and the next call tries again.
		if(addStore == null)
			addStore = new ADDStore(Constants.StoreLimit.Layout,Constants.StoreLimit.Image,Constants.StoreLimit.Advt);
		return addStore;
	}

	/**
	 * Passes every argument straight to a new ADDContainer; the factory keeps no reference to it.
	 */
	public IDevContainer GetContainer(int bodyColour, int titleColour, String title, String logo, int footerColour, String footer, String footerlogo, ICallBack cb, Layout layout) {

    	return new ADDContainer(bodyColour, titleColour, title, logo, 
        		footerColour, footer, footerlogo, cb, layout);
        		
	}
	
	public IDevComposite GetComposite(IDevContainer container, int type) {

		ADDComposite composite = null;
		// FORMVIEW, LOGIN, code 10 and any unlisted code all produce an ADDForm that is given the
		// type, so the form can tell these cases apart. CUSTOM also passes the type, while the
		// remaining codes build their view from the container alone.
		switch (type) {
		
		case Constants.CompositeType.FORMVIEW:
			composite = new ADDForm(container, type);
			break;

		case Constants.CompositeType.TABLEVIEW:
			composite = new ADDTable(container);
			break;
			
		case Constants.CompositeType.LOGIN:
			composite = new ADDForm(container, type);
			break;
			
		case Constants.CompositeType.MENU:
			composite = new ADDMenu(container);
			break; 
			
		case Constants.CompositeType.CUSTOM:
			composite = new ADDCustomView(container, type);
			break;
			
		case Constants.CompositeType.POLL:
			composite = new ADDPollView(container);
			break;
			
		case Constants.CompositeType.HTMLVIEW:
			composite = new ADDHTMLView(container);
			break;
			
		case Constants.CompositeType.AD:
			composite = new ADDAdView(container);
			break;			
		case 10:
			composite = new ADDForm(container, type);
			break;
		case Constants.CompositeType.GOTOVIEW:
			composite = new ADDSearch(container);
			break;
		
		default:
			composite = new ADDForm(container, type);
			break;
		}

		return composite;

	}

	public IDevConfirmation GetConfirmation() {
		return new ADDConfirmation();
	}

	public IDevEventManager GetEventManager() {
		return new ADDEventManager();
	}

	public IDevTAndC GetTermsnConditions() {
		return new ADDTAndC();
	}

}
