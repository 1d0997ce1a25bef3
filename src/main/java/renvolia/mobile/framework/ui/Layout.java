package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevFactory;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOLayout;

import java.util.Vector;

/**
 * This class contains layout cells and layout cells information
 * 
 */
public class Layout
{
	private IDevContainer			_devContainer;
	private Vector					_layoutCells			= new Vector();
	private boolean					_isMaster				= false;
	/*The boolean for looking for dirty flag */
	private boolean 				_lookForDirtyComposites = true;
	/**
	 * Gets the layout cell
	 * 
	 * @return Layout cell
	 */
	LayoutCell getLayoutCell(int i)
	{
		// An index past the end gives null. A negative index still throws from Vector.
		if (i >= _layoutCells.size())
			return null;

		return (LayoutCell) _layoutCells.elementAt(i);
	}

	/**
	 * Gets layout cells
	 * 
	 * @return Layout cells
	 */
	public Vector getLayoutCells()
	{
		return _layoutCells;
	}

	/**
	 * Gets Id in data service of the generic layout
	 * 
	 * @return Data service Id
	 */
	public int getId()
	{
		return _daoLayout.Id;
	}

	/**
	 * Gets Layout security level 
	 * 
	 * @return Security level
	 */
	public int getSecurityLevel()
	{
		return _daoLayout.SecurityLevel;
	}
	
	/**
	 * Gets Layout modification time 
	 * 
	 * @return Modified at value
	 */
	public String getModifiedAt()
	{
		return _daoLayout.modifiedAt;
	}
	/**
	 * Data access of the layout cells
	 * 
	 * @return Data access of the layout cells
	 */
	public DAOLayout getDAOLayout()
	{
		return _daoLayout;
	}

	private DAOLayout	_daoLayout;

	/** Marks this layout as master **/
	public void setMaster()
	{
		_isMaster = true;
	}

	/**
	 * Creates the device container for this layout
	 * 
	 * @param ical - callback instance
	 */
	public void createContainer(ICallBack ical)
	{
		IDevFactory idevfactory = renvolia.mobile.framework.Application.getTheApp().GetDeviceFactory();
		_devContainer = idevfactory.GetContainer(-1, -1, ConstantString.STR_APP_TITLE, "header.png", -1,
				ConstantString.STR_APP_FOOTER, "sponsor.png", ical, this);
	}
	
	/**
	 * Completes the container, sets its title and creates the visible cells' composites
	 * 
	 */
	public void completeContainer()
	{
		_devContainer.createMainPanel();
		_devContainer.setTitle(_daoLayout.Name);
		int i = 0;
		for (int j = _layoutCells.size(); i < j; i++)
		{
			LayoutCell layoutcell = (LayoutCell) _layoutCells.elementAt(i);
			// Only visible cells were built with a composite, so hidden ones are skipped.
			if (1 == layoutcell._daoLSCell.Visible)
				layoutcell.createDevComposite(getContainer());
		}
	}



	/**
	 * Empty constructor
	 * 
	 */
	public Layout()
	{}

	/**
	 * Constructor Initialize layout cell and daoLayout
	 * 
	 * @param daolayout- Data access object of the layout cell
	 * @param adtcomposite - Data access objects of the visible cells' composites
	 */
	public Layout(DAOLayout daolayout, DAOADTComposite adtcomposite[])
	{
		int j = 0;
		_daoLayout = daolayout;
		
		// adtcomposite holds one entry per visible static cell, in order. With visibility 1,0,1
		// the cells use adtcomposite[0] and adtcomposite[1]. Fewer entries than visible cells
		// throws ArrayIndexOutOfBoundsException.
		int totalLS = _daoLayout.StaticCells.length;
		int k = 0;
		while (k < totalLS)
		{
			if (_daoLayout.StaticCells[k].Visible == 1)
			{
				_layoutCells.addElement(new LayoutCell(this, daolayout.StaticCells[k], adtcomposite[j]));
				j++;
			}
			else
			{
				// Hidden cells still get a LayoutCell, with no layout and no composite. This keeps
				// _layoutCells indices equal to StaticCells indices, which HasType relies on.
				_layoutCells.addElement(new LayoutCell(null, daolayout.StaticCells[k], null));
			}
			k++;
		}
	}

	/**
	 * Clones Layout and LayoutCells and daoLayout instances
	 * 
	 * @return Clone copy of the Layout
	 */
	public Layout Clone() throws RenvoliaException
	{
		// Only a layout marked by setMaster can be cloned. The copy gets new cells and composites
		// but shares _daoLayout.
		if (!_isMaster)
			throw new RenvoliaException(renvolia.mobile.framework.Error.ERROR_INVALIDMASTER, "Invalid master layout");

		Layout layout = new Layout();
		int i = 0;
		for (int j = _layoutCells.size(); i < j; i++)
		{
			LayoutCell layoutcell = ((LayoutCell) _layoutCells.elementAt(i)).Clone(layout);
			layout._layoutCells.addElement(layoutcell);
		}

		layout._daoLayout = _daoLayout;
		return layout;
	}

	/** Gets Layout container **/
	public IDevContainer getContainer()
	{
		return _devContainer;
	}
    /** Check for type **/
	public boolean HasType(int ctype, int mstyle)
	{
		DAOLayout daolayout = getDAOLayout();
		int i = 0;
		for (int j = daolayout.StaticCells.length; i < j; i++)
			if (daolayout.StaticCells[i].CompositeType == ctype)
			{
				// A style of -1 matches any cell of the given composite type.
				if (mstyle == -1)
					return true;
				// Type 4 cells are built as Menu, so the cast below matches that type. Hidden cells
				// have no composite and so no style to match.
				if (ctype == Constants.CompositeType.MENU)
				{
					LayoutCell layoutcell = (LayoutCell) _layoutCells.elementAt(i);
					Menu menu = (Menu) layoutcell.getComposite();
					if (menu != null && mstyle == menu.getMenuStyle())
						return true;
				}
			}

		return false;
	}

	/** notify the container to show **/
	public void Show(Vector loadContext)
	{
		// Visible cells render before the container is shown, so it is shown with their content in
		// place.
		int i = 0;
		for (int j = _layoutCells.size(); i < j; i++)
			if (1 == ((LayoutCell) _layoutCells.elementAt(i))._daoLSCell.Visible)
				((LayoutCell) _layoutCells.elementAt(i)).Render(loadContext);

		Application.getTheLM().manageStackForShow();
		_devContainer.show();
		// The sync flag is true only while no sync is in progress.
		_devContainer.showSync(!Application.getTheVM().isSyncInProgress());
		Notify(Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_LOAD, -1, loadContext, "", "", "");
	}

	public void Notify(int event, int pubOrdinal, Vector loadContext, String contextProp, String eventData, String publisherItem)
	{
		PubSubManager.Notify(this, event, pubOrdinal, loadContext, contextProp, eventData, publisherItem);
	}
	
	public void setLookForDirtyComposites(boolean layoutFlag)
	{
		this._lookForDirtyComposites = layoutFlag;
	}
	
	public boolean getLookForDirtyComposites()
	{
		return this._lookForDirtyComposites;
	}
}
