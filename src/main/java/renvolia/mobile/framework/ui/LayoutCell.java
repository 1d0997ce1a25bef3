/*
 * Holds one static cell of a layout, with its cell data, its owning layout and a composite chosen
 * from the composite data's type. Layout builds cells, creates the device composites of visible
 * ones, renders them on show, and receives their events back through Notify, tagged with the
 * cell's ordinal. Hidden cells are built without composite data, so they have no composite, and
 * Layout calls createDevComposite and Render only on cells whose Visible is 1.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOLayoutStaticCell;

import java.util.Vector;

public class LayoutCell
{
	/**
	 * Holds the context from the latest Render call.
	 */
	Vector		_loadContext;
	Layout			_layout;
	DAOLayoutStaticCell	_daoLSCell;
	/**
	 * Taken from the composite data's Id, and left at 0 for hidden cells.
	 */
	private int		_compositeInstanceId;
	private Composite	_composite;

    public Composite getComposite()
    {
        return _composite;
    }

    public void createDevComposite(IDevContainer idevcontainer)
    {
        _composite.createDevComposite(idevcontainer);
    }

    public LayoutCell()
    {
    }
    
    /**
     * The copy shares the cell data but belongs to the given layout. Its composite is cloned
     * against the copy itself, so it points back to the new cell rather than this one.
     */
    public LayoutCell Clone(Layout layout)
    {
        LayoutCell layoutcell = new LayoutCell();
        layoutcell._compositeInstanceId = _compositeInstanceId;
        layoutcell._daoLSCell = _daoLSCell;
        layoutcell._layout = layout;
        if(_composite != null)
        {
        	layoutcell._composite = _composite.Clone(layout, layoutcell);
        }
        return layoutcell;
    }

    public LayoutCell(Layout layout, DAOLayoutStaticCell daolayoutstaticcells, DAOADTComposite daoadtcomposite)
    {
        _layout = layout;
        _daoLSCell = daolayoutstaticcells;
        if(daoadtcomposite != null)
        {
            _compositeInstanceId = daoadtcomposite.Composite.Id;
            int compositeType = daoadtcomposite.Composite.CompositeType;
            // A type that matches none of the checks below falls back to a Menu.
            if(Constants.CompositeType.FORMVIEW == compositeType)
            	_composite = new FormView(layout, this, daoadtcomposite);
            else
            if(Constants.CompositeType.MENU == compositeType)
            	_composite = new Menu(layout, this, daoadtcomposite);
            else
            if(Constants.CompositeType.TABLEVIEW == compositeType)
            	_composite = new TableView(layout, this, daoadtcomposite);
            else
            if(Constants.CompositeType.LOGIN == compositeType)
            	_composite = new Login(layout, this, daoadtcomposite);
            else
            if(10 == compositeType)
            	_composite = new PasswordView(layout, this, daoadtcomposite);
            else
            if(Constants.CompositeType.AD == compositeType)
            	_composite = new AdView(layout, this, daoadtcomposite);
            else
            if(9 == compositeType)
            	_composite = new Search(layout, this, daoadtcomposite);
            else
            if(Constants.CompositeType.CUSTOM == daoadtcomposite.Composite.CompositeType)
            	_composite = new CustomView(layout, this, daoadtcomposite);
            else
            if(Constants.CompositeType.POLL == compositeType)
            	_composite = new PollView(layout, this, daoadtcomposite);
            else
            if(Constants.CompositeType.HTMLVIEW == compositeType) 
            	_composite = new HTMLView(layout, this, daoadtcomposite);
            else
            	_composite = new Menu(layout, this, daoadtcomposite);
        }
    }

    public void Render(Vector loadContext)
    {
        _loadContext = loadContext;
        // Fails for hidden cells, whose composite is null.
        _composite.Render(_loadContext);
    }

    void Notify(int event, String contextProp, String eventData, String publisherItem)
    {
        // Sends the event without a load context.
        Notify(event, null, contextProp, eventData, publisherItem);
    }

    void Notify(int event, Vector loadContext, String contextProp, String eventData, String publisherItem)
    {
        // The cell's ordinal tells the pub/sub manager which cell published the event.
        _layout.Notify(event, _daoLSCell.Ordinal, loadContext, contextProp, eventData, publisherItem);
    }
}
