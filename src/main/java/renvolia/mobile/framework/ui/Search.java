/*
 * Wraps a device search widget as a composite. Render reads the search mode and the alternate
 * filter ids from component data, then initializes and renders the widget. search() publishes the
 * entered text through the layout cell as event 20.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.composite.IDevSearch;
import renvolia.mobile.framework.serialization.DAOADTComposite;

import java.util.Vector;

public class Search extends Composite
{

	protected IDevSearch _devSearch;
	private int filterForFree;
	int filterForTag;
	int filterToRun;
	int searchType;
	Vector condList;

	public Search()
	{
	}
	public Search(Layout layout, LayoutCell layoutCell,
			DAOADTComposite daoAdtComposite)
	{
		super(layout, layoutCell, daoAdtComposite);
	}

	@Override
	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		// The clone shares the component definition but none of the filter state, which
		// LoadCompData fills in again on Render.
		Search f = new Search();
		f._daoADTComposite = this._daoADTComposite;
		f._layout = layout;
		f._layoutCell = layoutCell;

		return f;
	}

	@Override
	public void LoadCompData()
	{
		// The default "freeglobal" matches none of the branches below, so searchType stays
		// unchanged, which is 0 on a new instance.
		String cmd = getCDValue("SearchCmd", "freeglobal");
		filterForTag = getCDValue("AltFilter", -1);
		filterForFree = getCDValue("AltFilter2", -1);
		if("free".equals(cmd))
			searchType = Constants.SearchType.Free;
		else if ("freewithtag".equals(cmd))
			searchType = Constants.SearchType.FreeWithTag;
		else if ("structured".equals(cmd))
			searchType = Constants.SearchType.Structured;
	}

	@Override
	public void Load(Cookie cookieObj, int id)
	{
	}

	@Override
	public void Load(Cookie cookieObj,String extra)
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
	public void Render(Vector loadContext) {		

		super.Render(loadContext);
		LoadCompData();

		_devSearch = (IDevSearch)getDevComposite();
		_devSearch.init();
		_devSearch.render();

		setLoadCompleted();
	}


    public void search(String searchText)
    {
    	_layoutCell.Notify(20, 
    			"-1", searchText, "");
    }

	@Override
	public String getValue(String property)
	{
		// When the widget is not instant-on, property 501 is answered with AltFilter2 read fresh
		// from component data, so setFilterForFree does not change it; TableView.Invoke reads
		// context property 501 as its alternate filter.
		return (!_devSearch.isInstantOn() && (property.equals(Integer.toString(501)))) 
		? (Integer.toString(getCDValue("AltFilter2", -1))) 
		: _devSearch.getValue(property);
	}

	@Override
	public void setValue(String compPropertyId, String data)
	{
	}

	public void setFilterForFree(int filterForFree)
	{
		this.filterForFree = filterForFree;
	}

	public int getFilterForFree()
	{
		return filterForFree;
	}


}
