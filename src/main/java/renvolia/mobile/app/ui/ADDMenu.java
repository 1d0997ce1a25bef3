/*
 * Builds the app's navigation menus in three forms and adds them to the composite's _panel: a grid
 * of icon tiles with badge counts, a horizontal tab strip, and a vertical list of rows.
 * createGridMenu keeps the visible items, computing visibility and counts from SQL after putting
 * in the current user id, and copies them into MenuItemsInfo. It hands these to GridViewAdapter,
 * which inflates one tile per item. Taps on tiles and rows reach onClick, which highlights the
 * view through setstyles and then either notifies the Menu composite or opens a browser.
 * createHorizontalMenu stores its TabHost in Menus under "HorMenu" for setTheme and UnsetTheme,
 * and the _supressHandler flag keeps TabMenuClickListener quiet while the tabs are built.
 */
package renvolia.mobile.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.MenuCellItem;
import renvolia.mobile.framework.composite.IDevMenu;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Menu;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One instance serves as the click and focus listener for every tile and row it creates, so all
 * menu taps are handled here.
 */
public class ADDMenu extends ADDComposite implements IDevMenu,IADDMenuProvider,View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Starts true so that tab changes fired while the TabHost is being filled (addTab,
	 * setCurrentTab) are ignored; createHorizontalMenu clears it only after the strip is complete.
	 */
	boolean _supressHandler = true;
	/**
	 * Replaced on each createGridMenu call, after the previous wrapper's inflated grid has been
	 * removed from _panel.
	 */
	Grid _gridV = null;
	/**
	 * Holds the tab host under "HorMenu"; if createHorizontalMenu has not stored it, setTheme and
	 * UnsetTheme fail inside their catch blocks.
	 */
	Hashtable Menus = new Hashtable() ;
	public ADDMenu(IDevContainer container){
		super(container, Constants.CompositeType.MENU);
	}

	/**
	 * Per-tile data copied from a MenuCellItem; _count defaults to "0", which the adapter shows as
	 * no badge, and _itemType has no getter, so the adapter reads it directly.
	 */
	public class MenuItemsInfo {
		private  String _itemData ;
		private  String _title ;
		private  String _image ;
		private  String _count = "0";
		private  int _itemType;
		public void AddItemData(String itemData) {
			_itemData = itemData;
		}

		public void AddTitle(String title) {
			_title = title;
		}

		public void AddImage(String image) {
			_image = image;
		}

		public void AddCount(String count) {
			_count = count;
		}
		public String GetItemData()
		{
			return _itemData;
		}
		public String GetTitle()
		{
			return _title;
		}
		public String GetImage()
		{
			return _image;
		}
		public String getCount()
		{
			return _count;
		}
	}

	@Override
	public Vector GetContextMenuItems() {
		return _contextMenuItems;
	}

	public GridView getGridVw()
	{
		// Returns the inflated GridView inside the wrapper rather than the wrapper, because only
		// the inflated view is added to _panel.
		return _gridV == null?null:_gridV._myGrid;
	}

	/**
	 * Wraps a GridView inflated from the homegridmenu layout; setAdapter is forwarded to that
	 * inner grid.
	 */
	class Grid extends GridView {

		GridView _myGrid = null;
		Grid()
		{
			super(_activity);
			LayoutInflater inflater = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the grid has no layout params from a container until it
			// is added to _panel.
			_myGrid = (GridView)inflater.inflate(ADDConstants.CustomR.layout.homegridmenu(), null);

		}

		public void setAdapter(GridViewAdapter gridViewAdapter) {
			_myGrid.setAdapter(gridViewAdapter);

		}

		@Override
		public boolean onTrackballEvent(MotionEvent event) {
			return false;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			Display display = _activity.getWindowManager().getDefaultDisplay();
			// Target height is the display height minus getPxlFromDpi(148), applied to the wrapper
			// held in _gridV.
			layoutParam.height = display.getHeight() - ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(148);
			_gridV.setLayoutParams(layoutParam);


		}
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		}
		/**
		 * Empty, so the wrapper does not position any children of its own.
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
		}


	}

	public void addAction(String name, int cookie) {
	}

	/**
	 * Each call appends to _contextMenuItems without clearing it. Visible items are added except
	 * the one whose item data equals the settings layout number.
	 */
	public void createContextMenu(Vector menuCellItems) {

		for (int i = 0; i < menuCellItems.size(); i++)
		{    MenuCellItem cellItem = (MenuCellItem) menuCellItems.elementAt(i);
		if(cellItem._cellVisible && !cellItem._itemData.equals(Integer.toString(Constants.Layout.LAYOUT_SETTINGS)))
			_contextMenuItems.add(cellItem);
		}


	}

	/**
	 * The same list is returned by GetContextMenuItems, so callers see entries added later.
	 */
	Vector _contextMenuItems = new Vector();
	
	@Override
	public void createMenu() {
	}

	/**
	 * Any exception is caught and dropped; if it comes after the old grid is removed, the panel is
	 * left without a grid.
	 */
	@Override
	public void createGridMenu(Vector menuCellItems, int[] colorScheme) {
		try{
			String userid = Application.getTheLM().getData(Constants.Property.PROP_USERID);
			// Sized for every input item but filled compactly, so slots from j onward stay null;
			// only the first j go to the grid.
			MenuItemsInfo[] items = new MenuItemsInfo[menuCellItems.size()];
			MenuItemsInfo[] menuItems = null;
			int j = 0;
			for (int i = 0; i < menuCellItems.size(); i++){ 

				MenuCellItem menuItem = (MenuCellItem) menuCellItems.elementAt(i);

				// When an expression is present, its query result overrides any preset
				// _cellVisible: the item shows only if the first cell of the first row is "1",
				// with "0" used when there is no value.
				if(menuItem._expressionSql!= null){
					// The substituted SQL is written back into the MenuCellItem, so "@ctx" is gone
					// from it after the first call.
					menuItem._expressionSql =Utilities.replace(menuItem._expressionSql,"@ctx",userid);
					String exprResult = Utilities.getValuefromInstanceData(StoreMgr.FilterResultStore.GetRowsForRawSQL(menuItem._expressionSql, null), 0, 0, "0");
					menuItem._cellVisible =  exprResult.equals("1")?true:false;
				}

				if(menuItem._cellVisible ){
					items[j] = new MenuItemsInfo();
					items[j]._itemData = menuItem._itemData ;
					items[j]._title = menuItem._itemName ;
					items[j]._image = menuItem._image ;
					items[j]._itemType = menuItem._itemType;
					if(menuItem._countSql == null)
						items[j]._count = "0";
					else
					{
						menuItem._countSql =Utilities.replace(menuItem._countSql,"@ctx",userid);
						// The count SQL is also stored back with the user id in it, and the cached
						// count becomes the badge text.
						items[j]._count = Integer.toString(Application.getTheNM().fetchCountsCached(menuItem._countSql));
					}
					j++;
				}
			}

			// create a new MenuItemsInfo using "j" as array length
			menuItems = new MenuItemsInfo[j];
			// Copies the first j entries. For example, 5 input items with 3 visible give j = 3,
			// and menuItems has length 3.
			for (int i =0; i < menuItems.length;i++)
				menuItems[i] = items[i];

			// Removes the previous grid so that rebuilding does not stack grids in the panel.
			if(_gridV != null)
			{  
				_panel.removeView(_gridV._myGrid);
			}

			LayoutInflater systemService = (LayoutInflater)_activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

			_gridV = new Grid();

			// The adapter gets the compacted array, so its count is the number of visible items.
			GridViewAdapter adp = new GridViewAdapter(this,_activity,menuItems,this);

			_gridV.setAdapter(adp);	

			_panel.add(_gridV._myGrid);
			((LinearLayout)_panel.getFieldManager()).setGravity(Gravity.CENTER);
			// Runs after the grid is added, because reDrawGrdView casts the grid's parent to
			// LinearLayout.
			reDrawGrdView();
		}
		catch(Exception ex){ex.getMessage();}
	}

	/**
	 * Bolds the current tab's label and gives that tab the tab_press background.
	 */
	void setTheme()
	{	
		try{
			TabHost menuTabHost =(TabHost)Menus.get("HorMenu");
			TabWidget tw = (TabWidget)menuTabHost.findViewById(android.R.id.tabs);
			int index = menuTabHost.getCurrentTab();	

			TextView tv= (TextView)tw.getChildTabViewAt(index).findViewById(ADDConstants.CustomR.id.tabsText());
			tv.setTypeface(tv.getTypeface(), Typeface.BOLD);

			menuTabHost.getTabWidget().getChildAt(index).setBackgroundDrawable( _activity.getResources().getDrawable(ADDUtil.getResource("tab_press")));

		}
		catch(Exception ex)
		{ex.getMessage();}
	}
	/**
	 * Resets every tab to normal weight and the list_selector_background_disabled background.
	 */
	void UnsetTheme()
	{ try{
		TabHost menuTabHost =(TabHost)Menus.get("HorMenu");
		TabWidget tw = (TabWidget)menuTabHost.findViewById(android.R.id.tabs);

		for(int index = 0; index< menuTabHost.getTabWidget().getChildCount();index++)
		{
			menuTabHost.getTabWidget().getChildAt(0).getBackground();
			TextView tv= (TextView)tw.getChildTabViewAt(index).findViewById(ADDConstants.CustomR.id.tabsText());
			tv.setTypeface(tv.getTypeface(), Typeface.NORMAL);

			menuTabHost.getTabWidget().getChildAt(index).setBackgroundDrawable( _activity.getResources().getDrawable(ADDUtil.getResource("list_selector_background_disabled")));


		}
	}
	catch(Exception ex){ex.getMessage();}

	}


	@Override
	public void setValue(String field, String value) {
	}

	/**
	 * Stub: getValue returns null, isDirty returns false and validateFields returns false.
	 */
	@Override
	public String getValue(String field) {
		return null;
	}

	@Override
	public void setDirty(boolean dirty) {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean validateFields() {
		return false;
	}

	public void onFocusChange(View v, boolean focus) {
	}

	/**
	 * The view id was set from the item's _itemType, and the ItemData tag holds the item data
	 * string. Id 17 goes to notifyMenu; any other id opens the item data in a browser.
	 */
	public void onClick(View v){
		setstyles(v,true);

		String itemdata = (String)v.getTag(ADDConstants.CustomR.id.ItemData());

		if(v.getId() == 17)
			((Menu)_composite).notifyMenu(itemdata);
		else
		{
			IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
			_util.launchBrowser(itemdata);
		}
		// Redraws the view so the new highlight background shows.
		v.invalidate();
	}

	/**
	 * Context menu picks go to notifyMenu whatever their item type.
	 */
	public void onContextMenuClick(String itemId)
	{    
		((Menu)_composite).notifyMenu(itemId);
	}


	/**
	 * Only IllegalArgumentException is caught. For views outside a GridView, savedBgKey stays -1,
	 * so no background is saved or restored and the highlight just replaces it.
	 */
	void setstyles(View v, Boolean setSelection){
		try{

			int savedBgKey = -1;
			
			if(v.getParent() instanceof GridView){ 
				
				savedBgKey= ADDConstants.CustomR.id.MenuImage();
				
				// restore the original backgrounds saved under savedBgKey
				GridView GrdV = (GridView) v.getParent();
				int childCount = GrdV.getChildCount();
				for(int i = 0; i< childCount;i++){
					
					// Only tiles highlighted before carry a saved background under this key. Those
					// tiles get their original background back, and the others are left as they
					// are.
					if(GrdV.getChildAt(i).getTag(savedBgKey) != null)
						GrdV.getChildAt(i).setBackgroundDrawable((Drawable)GrdV.getChildAt(i).getTag(savedBgKey));
				}
			
				
			} 
			if(setSelection) 
			{
				Drawable bg =  _activity.getResources().getDrawable(ADDUtil.getResource("menuitem_background_focus9")) ;
				Drawable oldImage = v.getBackground();
				// The background is saved only the first time, so repeated taps never store the
				// focus drawable as the original.
				if(savedBgKey!=-1 &&  v.getTag(savedBgKey) == null) 
					v.setTag(savedBgKey, oldImage);
				v.setBackgroundDrawable(bg);
			}
		} catch(IllegalArgumentException ae){
		}
	}

	/**
	 * Sets the grid and its parent LinearLayout to a summed row height; exceptions, including a
	 * parent that is not a LinearLayout, are dropped.
	 */
	public void reDrawGrdView() {
		try{
			GridView gv = getGridVw();
			if (gv != null){
				// Create and renew a new layout parameters
				LinearLayout.LayoutParams layoutParam =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
				int ht = _activity.getWindowManager().getDefaultDisplay().getHeight()  - ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(128);
				int SumChildrnHt = 0;

				// one row per two columns
				for (int j = 0; j < gv.getChildCount(); j +=2 )
				{
					// Two children count as one row, plus 25 px per row. For example, 5 children
					// of height 200 give j = 0, 2, 4, so 3 × 225 = 675.
					SumChildrnHt += (gv.getChildAt(j).getHeight()) + (25) ;
				}
				// Zero only when no child views exist yet. The fallback rounds the item count up
				// to even and allows getPxlFromDpi(120) per row; for example, 5 items give 6, so 3
				// rows.
				if(SumChildrnHt == 0){
					int i = gv.getAdapter().getCount()%2 == 0?gv.getAdapter().getCount():gv.getAdapter().getCount()+1;
					SumChildrnHt = (((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(120)*i )/2;
				}

				if(SumChildrnHt < ht)
				{
					int hlt = (ht-SumChildrnHt)/8;
				}
				// The height used is the summed value whether or not it exceeds ht.
				int hyt = SumChildrnHt;
				// Update and redraw the layout
				layoutParam.height = hyt;
				gv.setLayoutParams(layoutParam);
				((LinearLayout)gv.getParent()).getLayoutParams().height = hyt;

				if(
						SumChildrnHt < ht 
						)
				{
					int l = ((ht-SumChildrnHt)/(gv.getChildCount()* 2)) - 4;
					for(int j = 0; j<gv.getChildCount(); j++)
					{
					}
				}

			}
		}
		catch(Exception ex)
		{
		}
	}


	/**
	 * Tab ids are item data strings and must parse as integers. A change to a tab other than the
	 * current layout ends the activity through End and then notifies the menu.
	 */
	public class TabMenuClickListener implements TabHost.OnTabChangeListener{

		public TabMenuClickListener()
		{
		}
		@Override
		public void onTabChanged(String tabId) {

			if(!_supressHandler && _composite.GetLayout().getId() != Integer.parseInt(tabId))
			{
				ADDApp.getTheApp().End(_activity);
				((Menu) _composite).notifyMenu(tabId);
			}
		}



	}

	@Override
	public void createHorizontalMenu(Vector menuCellItems, int[] colorScheme) {
		try {
			LayoutInflater tabInflater = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Each call inflates a new TabHost and stores it under "HorMenu", replacing the
			// earlier one.
			TabHost menuTabHost = (TabHost) tabInflater.inflate(ADDConstants.CustomR.layout.tabhost(), null);
			menuTabHost.setOnTabChangedListener(new TabMenuClickListener());

			menuTabHost.setup();
			_supressHandler = true;
			int j=0;
			for (int i = 0; i < (menuCellItems.size()); i++)
			{
				MenuCellItem cellItem = (MenuCellItem) menuCellItems.elementAt(i);

				if(cellItem._cellVisible ){
					TabHost.TabSpec tabSpec = menuTabHost.newTabSpec(cellItem._itemData);
					tabSpec.setIndicator(cellItem._itemName);
					final View tabView = tabInflater.inflate(ADDConstants.CustomR.layout.tabs_bg(), null) ;

					// To obtain the text view
					TextView textView = (TextView)tabView.findViewById(ADDConstants.CustomR.id.tabsText());
					textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);

					// Adding the label
					textView.setText(cellItem._itemName);
					// The inflated tab view replaces the plain text indicator set just above.
					tabSpec.setIndicator(tabView);

					tabSpec.setContent(new MenuTabContent());
					menuTabHost.addTab(tabSpec);
					// The tab view is tagged with the numeric layout id. j counts only added tabs,
					// so getChildAt(j) is the tab just added, while i also counts hidden items.
					menuTabHost.getTabWidget().getChildAt(j).setTag(Integer.parseInt(cellItem._itemData));

					ADDInfo devinfo = (ADDInfo)Application.getTheApp().getDeviceInfo();
					menuTabHost.getTabWidget().getChildAt(j).getLayoutParams().height = devinfo.getPxlFromDpi(ADDConstants.FieldSettings.TABMENU_HEIGHT);
					// j is skipped at 0 because the first added tab is already current.
					if(j != 0 && Integer.parseInt(cellItem._itemData) == _composite.GetLayout().getId() )
						menuTabHost.setCurrentTab(j);
					j++;

				}
			}


			Menus.put("HorMenu", menuTabHost);
			// Bolds whichever tab is current, meaning the one matching the layout or the first
			// one.
			View tabView =  menuTabHost.getCurrentTabView();
			TextView textView = (TextView)tabView.findViewById(ADDConstants.CustomR.id.tabsText());
			//For bold role
			textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

			_panel.add(menuTabHost);

			// Weight 0 and wrap-content let the strip take only its own height in the container.
			LinearLayout.LayoutParams containerParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,0);
			_panel.getFieldManager().setLayoutParams(containerParams);

			// Not reached if an exception occurs above, in which case tab changes stay ignored.
			_supressHandler = false;

			return;
		}

		catch (Exception ex) {ex.getMessage(); }
	}
	@Override
	public void createVerticalMenu(Vector menuCellItems, int[] colorScheme) {
		// One row per visible item, its icon before its name; a tap takes the grid's path in onClick.
		int px = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10);
		// Visibility comes from _cellVisible as given; no expression or count SQL runs here.
		for (int i = 0; i < menuCellItems.size(); i++)
		{
			MenuCellItem cellItem = (MenuCellItem) menuCellItems.elementAt(i);
			if (!cellItem._cellVisible)
				continue;
			TextView row = new TextView(_activity);
			row.setText(cellItem._itemName);
			row.setTextAppearance(_activity, android.R.style.TextAppearance_Large);
			// A null image gives 0, meaning no left drawable.
			row.setCompoundDrawablesWithIntrinsicBounds(cellItem._image == null ? 0 : ADDUtil.getResource(cellItem._image), 0, 0, 0);
			row.setCompoundDrawablePadding(px);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(px, px, px, px);
			row.setTag(ADDConstants.CustomR.id.ItemData(), cellItem._itemData);
			row.setId(cellItem._itemType);
			row.setOnClickListener(this);
			_panel.add(row);
		}
	}


	/**
	 * Each tab's content is an empty zero-size TextView, since the strip is used only for
	 * navigation.
	 */
	public class MenuTabContent implements TabHost.TabContentFactory {
		public View createTabContent(String tag) {
			TextView tv = new TextView(_activity);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.height = 0;
			lp.width = 0;
			tv.setLayoutParams(lp);
			tv.setText("");
			return tv;
		}
	}

	/**
	 * The first constructor argument is the focus listener and the last is the click listener.
	 */
	public class GridViewAdapter extends BaseAdapter {
		private Context _mContext;
		private MenuItemsInfo[] _items;
		private View.OnClickListener _clickHandler;
		private View.OnFocusChangeListener _focusChangeHandler;
		private LayoutInflater _inflater;

		public GridViewAdapter( View.OnFocusChangeListener focusChangeHandler,
				Context c,  MenuItemsInfo[] items, View.OnClickListener clickHandler){
			_mContext = c;
			_items = items;
			_clickHandler = clickHandler;
			_focusChangeHandler = focusChangeHandler;
			_inflater = (LayoutInflater) _mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			// A null array counts as no items.
			return _items != null? _items.length:0;

		}

		public Object getItem(int position) {
			return _items[position];
		}

		public long getItemId(int position) {
			// The id is the item's type, not its position, so two items of the same type share an
			// id.
			return _items[position]._itemType;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			{

				// A fresh view is inflated on every call and convertView is ignored, so
				// saved-background tags do not carry over to new views.
				View view = _inflater.inflate(ADDConstants.CustomR.layout.gridmenulayout(), null);
				// Null entries are hidden. The compacted array from createGridMenu contains none.
				if(_items[position] == null)
					view.setVisibility(View.GONE);
				else
				{
					LinearLayout itemLayout = (LinearLayout) view.findViewById(ADDConstants.CustomR.id.ItemLayout());
					// An exception in the image lookup or count parsing skips the rest of this
					// block but still lets the label below be set.
					try{
						ImageView image = (ImageView)view.findViewById(ADDConstants.CustomR.id.menuItemImage());

						image.setImageResource(ADDUtil.getResource(_items[position].GetImage()));

						TextView View_Notif_Count = (TextView)view.findViewById(ADDConstants.CustomR.id.TextViewNotification());
						// The badge shows only for a positive count. One-digit counts are padded,
						// so "7" becomes " 7 ", while "12" is shown as is.
						if(_items[position].getCount() != null && _items[position].getCount().length() >0 && Integer.parseInt(_items[position].getCount())>0)
						{   
							if(_items[position].getCount().length() == 1)
								View_Notif_Count.setText(" "+ _items[position].getCount() +" ");
							else
								View_Notif_Count.setText(_items[position].getCount());

							View_Notif_Count.setTextColor(Color.WHITE);
							View_Notif_Count.setBackgroundColor(Color.RED);
						}
						else
							View_Notif_Count.setVisibility(View.GONE);
					}
					catch(Exception ex){}

					TextView label= (TextView)view.findViewById(ADDConstants.CustomR.id.menuItemLabel());

					label.setText( _items[position].GetTitle());
					label.setTextColor(Color.WHITE);
					label.setGravity(Gravity.CENTER);
					label.setMaxLines(2);

					// The tag and id set here are what onClick reads to route the tap.
					view.setTag(ADDConstants.CustomR.id.ItemData(), _items[position].GetItemData());
					view.setId(_items[position]._itemType);
					view.setOnClickListener(_clickHandler);

					view.setOnFocusChangeListener(_focusChangeHandler);

					// Some layouts may have no ItemLayout, in which case the black background is
					// not set.
					if(itemLayout != null)
						itemLayout.setBackgroundColor(Color.BLACK);

				}
				return view;
			}

		}
	}
}
