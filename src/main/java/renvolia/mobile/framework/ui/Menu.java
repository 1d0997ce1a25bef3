/*
 * Draws a menu composite by joining the layout's menu cells to its menu items by id, building a
 * list of MenuCellItem objects in cell order, and passing that list to the IDevMenu method for the
 * configured style. Grid menus also ask the application's notification manager for counts, passing
 * this composite, and are the only style rebuilt on Refresh; ReCreateGridMenu redraws a grid
 * without asking again. A colour scheme string from the composite data is turned into an int array
 * for the horizontal, vertical and grid styles. On a menu click, notifyMenu records the item's
 * context data and forwards the event to the layout cell, and getValue returns that data.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.common.MenuCellItem;
import renvolia.mobile.framework.composite.IDevMenu;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTMenu;
import renvolia.mobile.framework.serialization.DAOLayoutMenuCell;
import renvolia.mobile.framework.serialization.DAOLayoutMenuItem;

import java.util.Hashtable;
import java.util.Vector;

public class Menu extends Composite
{
	public Menu(){}
	public Menu(Layout layout,LayoutCell layoutCell, DAOADTComposite daoADTComposite)
	{
		super(layout,layoutCell,daoADTComposite);
	}

	@Override
	public Composite Clone(Layout layout,LayoutCell layoutCell)
	{
		// The clone shares the same composite definition but is bound to the given layout and
		// cell; _menu and _devMenu stay null until it is rendered.
		Menu m = new Menu();
		m._daoADTComposite = _daoADTComposite;
		m._layout = layout;
		m._layoutCell = layoutCell;

		return m;
	}

	String colorScheme = "";
	@Override
	public void LoadCompData()
	{
		colorScheme = getCDValue("MenuColorScheme","");
	}

	/**
	 * Returns null unless the string contains a comma: "255,0,128" gives {255, 0, 128}, while a
	 * single "255" gives null. Split drops empty tokens, so "1,,2" gives {1, 2}, and any token
	 * that is not an integer, such as " 2" with a space, is logged and makes the whole result
	 * null.
	 */
	public int[] GetColorScheme(String colorSchemeStr)
	{
		int[] iArrColorSchemes = null;
		try
		{
			if (colorSchemeStr.length()>0 && -1!= colorSchemeStr.indexOf(","))
			{
				String[] strArrColorSchemes = Split(colorSchemeStr, ",");
				iArrColorSchemes = new int[strArrColorSchemes.length];
				for (int i = 0; i < strArrColorSchemes.length; i++)
				{
					iArrColorSchemes[i] = Integer.parseInt(strArrColorSchemes[i]);
				}
			}
		}
		catch (Exception e)
		{
		    RenvoliaException.InnerException(e);
			iArrColorSchemes = null;
		}
		return iArrColorSchemes;

	}

	protected DAOADTMenu _menu;
	protected String _currentContextData;

	@Override
	public void Render(Vector loadContext)
	{
		super.Render(loadContext);
		// Loads the colour scheme before RenderMenu uses it.
		LoadCompData();
		_menu = (DAOADTMenu) _daoADTComposite.Meta;

		RenderMenu();
	}

	protected IDevMenu _devMenu;

	public void RenderMenu()
	{
		//Render menu on composite
		_devMenu = (IDevMenu)getDevComposite();

		// _devMenu is set even when there are no items, but this early return leaves the load
		// unmarked as complete.
		if(_menu == null ||_menu.Items == null)
			return ;

		// Items are keyed by their id as a string; with duplicate ids the last item wins.
		Hashtable htItems = new Hashtable();
		for (int i = 0; i < _menu.Items.length; i++)
		{
			htItems.put(Integer.toString(_menu.Items[i].Id), _menu.Items[i]);
		}

		//Array of menu cell items
		int countMenuCells = _menu.Menu.MenuCells.length;
		Vector vMenuItems = new Vector();

		//Build the menu cell items
		for (int i = 0; i < countMenuCells; i++)
		{
			MenuCellItem cellItem = new MenuCellItem();

			//for each menu cell get the menu item
			DAOLayoutMenuCell menuCell = _menu.Menu.MenuCells[i];
			DAOLayoutMenuItem menuItem =  (DAOLayoutMenuItem)htItems.get(Integer.toString(menuCell.MenuItemId));

			// Cells whose item id is not found are skipped, so the list can hold fewer entries
			// than there are cells. Order follows the MenuCells array, and the Order value is only
			// copied.
			if(menuItem == null)
				continue;

			cellItem._cellId = menuCell.MenuId;
			cellItem._cellOrder = menuCell.Order;
			cellItem._cellLevel = menuCell.Level;
			// A Visible value of 0 means hidden; any other value means visible.
			cellItem._cellVisible = (menuCell.Visible == 0)?false:true;

			cellItem._itemId = menuItem.Id;
			cellItem._itemName = menuItem.Name;
			cellItem._image = menuItem.Image;
			cellItem._itemData = menuItem.ItemData;
			cellItem._itemType = menuItem.Type;

			cellItem._countSql = menuItem.CountSql;
			cellItem._expressionSql = menuItem.ExpressionSql;



			//Add to the vector
			vMenuItems.addElement(cellItem);
		}
		//Render the menu: 1 horizontal, 2 vertical, 3 grid, 4 context menu
		if(_menu.Menu.Style==Constants.MenuStyle.HORIZONTAL)
			_devMenu.createHorizontalMenu(vMenuItems,GetColorScheme(colorScheme));
		else if(_menu.Menu.Style==Constants.MenuStyle.VERTICAL)
			_devMenu.createVerticalMenu(vMenuItems,GetColorScheme(colorScheme));
		else if (_menu.Menu.Style==Constants.MenuStyle.GRID)
		{
			// Each non-null count query is added after a comma, so queries "a" and "b" give
			// ",a,b"; items without one add nothing.
			String idsForCount = "";
			for (int i = 0; i < vMenuItems.size() ; i++)
			{
				MenuCellItem menuItem = (MenuCellItem) vMenuItems.elementAt(i);
				if (menuItem._countSql!=null)
				{
					idsForCount = idsForCount+','+menuItem._countSql;
				}
			}
			// Counts are requested before the grid is drawn, with this composite passed along with
			// the request.
			Application.getTheNM().refreshCounts(idsForCount,this);
			_devMenu.createGridMenu(vMenuItems,GetColorScheme(colorScheme));
		}
		else if(_menu.Menu.Style==Constants.MenuStyle.CONTEXT)
		{
			// The context menu gets no colour scheme; a style matching none of these four draws
			// nothing, yet the load is still marked complete.
			_devMenu.createContextMenu(vMenuItems);
		}
		setLoadCompleted();

	}

	/**
	 * Unlike RenderMenu, this neither requests counts nor marks the load complete, and it draws only
	 * the grid style.
	 */
	public void ReCreateGridMenu()
	{
		Hashtable htItems = new Hashtable();
		// Needs an earlier RenderMenu to have set _menu and _devMenu.
		for (int i = 0; i < _menu.Items.length; i++)
		{
			htItems.put(Integer.toString(_menu.Items[i].Id), _menu.Items[i]);
		}

		//Array of menu cell items
		Vector vMenuItems = new Vector();

		//Build the menu cell items
		for (int i = 0; i < _menu.Menu.MenuCells.length; i++)
		{
			MenuCellItem cellItem = new MenuCellItem();

			//for each menu cell get the menu item
			DAOLayoutMenuCell menuCell = _menu.Menu.MenuCells[i];
			DAOLayoutMenuItem menuItem =  (DAOLayoutMenuItem)htItems.get(Integer.toString(menuCell.MenuItemId));

			if(menuItem == null)
				continue;

			cellItem._cellId = menuCell.MenuId;
			cellItem._cellOrder = menuCell.Order;
			cellItem._cellLevel = menuCell.Level;
			cellItem._cellVisible = (menuCell.Visible == 0)?false:true;

			cellItem._itemId = menuItem.Id;
			cellItem._itemName = menuItem.Name;
			cellItem._image = menuItem.Image;
			cellItem._itemData = menuItem.ItemData;
			cellItem._itemType = menuItem.Type;

			cellItem._countSql = menuItem.CountSql;
			cellItem._expressionSql = menuItem.ExpressionSql;

			//Add to the vector
			vMenuItems.addElement(cellItem);
		}
		//Render the menu if it is a grid
		if (_menu.Menu.Style==Constants.MenuStyle.GRID)
		{
			_devMenu.createGridMenu(vMenuItems,GetColorScheme(colorScheme));
		}
	}


	@Override
	public void Refresh(Cookie cookieObj)
	{

		// Without menu data there is nothing to rebuild, so the refresh does nothing.
		if(_menu == null|| _menu.Items==null)
			return;
		
		// Only grid menus are rebuilt; this goes through RenderMenu and so requests counts again.
		if(_menu.Menu.Style==Constants.MenuStyle.GRID)
			RenderMenu();

	}




	@Override
	public void Load(Cookie cookie, int instanceId)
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

	/**
	 * Only valid after Render has set _menu.
	 */
	public boolean isGrid(){
		return _menu.Menu.Style==Constants.MenuStyle.GRID;
	}

	public int getMenuStyle()
	{
        return _menu.Menu.Style;
	}

	public IDevMenu getDevMenu()
	{
		return _devMenu;
	}

	@Override
	public String getValue(String key)
	{
		// The key is ignored; this returns the data from the latest notifyMenu call, or null
		// before any click.
		return _currentContextData;
	}

	@Override
	public void setValue(String key,String value)
	{
		//NO Operation
	}

	public void notifyMenu(String contextData)
	{
		// Stored before the layout cell is notified, so getValue already returns the clicked
		// item's data to any handler the event reaches.
		_currentContextData = contextData;
		_layoutCell.Notify(Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_MENUCLICK, "-1", _currentContextData, "");
	}


	@Override
	public void Load(Cookie cookie, String key)
	{

	}

	
	/**
	 * Every character of delim counts as a delimiter, and runs of delimiters produce no empty
	 * tokens: "a,,b," with "," gives {"a", "b"}, and an empty string gives an empty array.
	 */
	public static String [] Split(String str, String delim) {
        StringBuffer token = new StringBuffer();
        Vector tokens = new Vector();
        // split
        char[] chars = str.toCharArray();
        for (int i=0; i < chars.length; i++) {
            if (delim.indexOf(chars[i]) != -1) {
                // we bumped into a delimiter
                if (token.length() > 0) {
                    tokens.addElement(token.toString());
                    token.setLength(0);
                }
            }
            else {
                token.append(chars[i]);
            }
        }
        // don't forget the "tail"...
        if (token.length() > 0) {
            tokens.addElement(token.toString());
        }
        // convert the vector into an array
        String[] splitArray = new String[tokens.size()];
        for (int i=0; i < splitArray.length; i++) {
            splitArray[i] = (String)tokens.elementAt(i);
        }
        return splitArray;
    }
}
