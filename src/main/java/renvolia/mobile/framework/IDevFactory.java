/*
 * Hands the framework its device-specific parts: thread, encryption, utilities, config, store,
 * purchase manager and UI pieces. ImageMgr reaches getImageStream through GetUtil, and ADDConfig
 * reaches its table through GetStore. GetConfig and GetStore declare Exception, so callers must
 * handle a failed setup.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;

public interface IDevFactory {
    public IDevThread GetThread();

    public IDevEncryption GetEncryption();

    public IDevUtil GetUtil();

    public IDevConfig GetConfig() throws Exception;

    public PurchaseManager GetPurchaseManager();

    public IDevStore GetStore() throws Exception;

    public IDevContainer GetContainer(int bodyColour, int titleColour, String title, String logo, int footerColour,
            String footer, String footerlogo, ICallBack cb, Layout layout);

    public IDevComposite GetComposite(IDevContainer container, int type);

    public IDevConfirmation GetConfirmation();

    public IDevEventManager GetEventManager();

    public IDevTAndC GetTermsnConditions();
}
