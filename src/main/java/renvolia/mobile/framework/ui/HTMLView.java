package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.DownloadManager;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.composite.IDevHTMLView;
import renvolia.mobile.framework.serialization.DAOADTComposite;

import java.util.Vector;

/**
 * This class contains HTMLs view layout and information
 * 
 * 
 */
public class HTMLView extends Composite implements INotify
{
	protected IDevHTMLView				_devHTMLView;

	/**
	 * This method is not implemented
	 * 
	 * @param name - Property name
	 * @return - null
	 */
	public String getValue(String name)
	{
		return null;
	}

	public void setValue(String name, String value)
	{}

	/**
	 * This method is not implemented
	 * 
	 */
	public void New()
	{}

	public void Reset()
	{}

	public void Load(Cookie cookieObj, int instanceId)
	{
		// Render must run before Load, since _devHTMLView is only set there.
		_devHTMLView.Show();
	}

	/**
	 * A string context is a server file name: it is downloaded (Notify opens it once stored).
	 */
	public void Load(Cookie cookieObj, String fileName)
	{
		try {
			DownloadManager.Download(true, new Cookie("DOWNLOAD", fileName), null, "downloadfile.aspx", null, null, this, false, new Object[]{fileName});
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
		}
	}

	public void Notify(ExecutionContext ctx, Response resp)
	{
		if (resp.getError()._ErrorCode == 0) {
			try {
				Application.getTheApp().GetDeviceFactory().GetUtil().openPdf(((Cookie) ctx.getCookie()).getContext1());
			} catch (Exception e) {
				RenvoliaException.InnerException(e);
			}
		}
	};
	public void notifyAction(String cookie)
	{};
	/**
	 * method override
	 * 
	 * @param loadContext - Load context passed on to the base render
	 */
	public void Render(Vector loadContext)
	{
		super.Render(loadContext);
		// The cast throws ClassCastException if the device composite is not an IDevHTMLView.
		_devHTMLView = (IDevHTMLView) getDevComposite();
	}

	/**
	 * Creates a copy sharing this view's layout, layout cell and composite data
	 * 
	 */
	public Composite Clone(Layout layout, LayoutCell layoutcell)
	{
		// The copy belongs to the given layout and cell; the composite data is shared by reference,
		// not copied. The device view stays unset until the copy is rendered.
		HTMLView htmlView = new HTMLView();
		htmlView._layout = layout;
		htmlView._layoutCell = layoutcell;
		htmlView._daoADTComposite = _daoADTComposite;
		return htmlView;
	}

	/**
	 * constructor override
	 * 
	 */
	public HTMLView()
	{}

	/**
	 * Sets HTML view layout and information
	 * 
	 * @param layout - Layout parameter
	 * @param layoutcell - Layout cell parameter
	 * @param daoadtcomposite - Data access object of the composite
	 */
	public HTMLView(Layout layout, LayoutCell layoutcell, DAOADTComposite daoadtcomposite)
	{
		super(layout, layoutcell, daoadtcomposite);
	}
}
