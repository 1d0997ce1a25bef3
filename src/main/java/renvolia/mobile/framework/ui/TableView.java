/*
 * Shows the rows of a server-side filter in a device list widget. Render builds column headers
 * from the group metadata. A load invoke or Load picks the conditions (an instance id, a search
 * phrase or a condition set), LoadPage wraps them with paging and sort info, and RunFilter keeps
 * that run as lastRunInfo and sends it asynchronously through CommMgr with the page number in the
 * cookie. Notify receives the response, and loadData turns each record into a FieldValue row plus
 * its instance id. Refresh, onPage and onSort rerun or reuse lastRunInfo, and all of these need
 * Render to have set _devTableView first.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.FieldInfo;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.composite.IDevTableView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterPageInfo;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOFilterSortInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONObject;

/**
 * Implements a TableView for Control
 */
public class TableView extends Composite implements INotify {

	protected IDevTableView _devTableView;
	/**
	 * Column metadata taken from the composite's Meta in Render; getValue and onSort map field ids
	 * through it, and loadData needs it set.
	 */
	protected DAOADTGroup _group;

	/*Instance Variables from compData */
	boolean useCtxFilter = false;
	boolean useCtxTZ = false;
	int pageSize = 0;
	int pageNumber = 0;
	boolean freeSearch = false;
	boolean sortable = false;
	boolean useAlternateColors = false;
	int listType = 0;
	JSONObject style = null;
	String eventDataProp = null;
	String norowmsg = "";
	boolean growingList = false;
	boolean enableFastScroll = false;
	boolean FormatSearchString = true;
	/**
	 * True from dispatching a filter run until its response arrives or the dispatch throws.
	 */
	boolean _isInCall = false;
	boolean isInstantOn = false;
	/**
	 * A positive value replaces the data source id as the filter to run; each load invoke resets
	 * it to -1 before reading context property 501.
	 */
	int alternateFilter = -1;
	boolean multiRowSelect = false;

	public TableView() {

	}

	public TableView(Layout layout, LayoutCell layoutCell,
			DAOADTComposite daoComposite) {
		super(layout, layoutCell, daoComposite);
	}

	@Override
	public Composite Clone(Layout layout, LayoutCell layoutCell) {
		TableView f = new TableView();
		f._daoADTComposite = this._daoADTComposite;
		f._layout = layout;
		f._layoutCell = layoutCell;
		return f;
	}

	@Override
	public void LoadCompData() {
		useCtxFilter = getCDValue("UseCtxInFilter", false);		

		useCtxTZ = getCDValue("UseCtxTZ", false);

		pageSize = getCDValue("PageSize", Constants.GlobalConfig.GetMCDefaultPageSize());

		freeSearch = getCDValue("FreeSearch", false);

		// Sorting, alternate colors and growing list are fixed on, whatever the component data
		// says; growingList keeps loadData from clearing rows, so pages append.
		sortable = true;

		useAlternateColors = true;

		style = _daoADTComposite.StyleJson;

		// 1 = compact list, 2 = styled list
		listType = (null == style) ? 1 : 2;

		eventDataProp = getCDValue("ListEventData",null);

		norowmsg = getCDValue("norowmsg", "No information available");

		growingList = true;

		enableFastScroll = getCDValue("ListFastScroll", false);

		FormatSearchString = getCDValue("FormatSearchString", true);

		multiRowSelect = getCDValue("MultiSelect", false);
	}

	@Override
	public void Render(Vector loadContext)
	{
		super.Render(loadContext);

		LoadCompData();

		_devTableView = (IDevTableView) getDevComposite();
		_devTableView.init(listType, style, useAlternateColors, growingList, enableFastScroll, multiRowSelect);

		_group = (DAOADTGroup)_daoADTComposite.Meta;

		// Without group fields the widget stays initialized but gets no headers and no initial
		// show.
		if(null == _group || null == _group.Fields)
		{
			return;
		}

		Hashtable htConstraints = Utilities.getContraintMapFromGroup(_group);

		int size = _group.Fields.length;

		FieldInfo[] columns = new FieldInfo[size];
		for(int i = 0; i < size; i++)
		{
			DAOADTGroupProperty gp = _group.Fields[i];
			EnumOption[] options = null;
			if(gp.ConstraintIds != null && gp.ConstraintIds.length != 0)
			{
				// Only the first constraint is used, and only dropdown columns get enum options
				// from it.
				int constraintId = gp.ConstraintIds[0];
				// type 5 is an enumeration
				if(Constants.PropertyType.PT_DROPDOWN == gp.Type)
					options = (EnumOption[])htConstraints.get(Integer.toString(constraintId));
			}

			columns[i] = new FieldInfo(gp, options);
		}

		_devTableView.setHeaders(columns);
		_devTableView.show(null);
		_devTableView.RenderListViewAction();
	}

	/*
	   1) Get current lastRunInfo
	   2) Set PageNumber = 1
	   3) Call RunFilter(lastRunInfo)
	 */
	@Override
	public void Refresh(Cookie cookieObj) {
		isDirty();
		// Does nothing until a filter has run; otherwise it reruns the stored conditions and sort,
		// clearing the current rows first.
		if(lastRunInfo != null)
		{
			// A run without paging (pageSize 0 or less) has no PageInfo.
			if(lastRunInfo.PageInfo != null)
				lastRunInfo.PageInfo.PageNumber = 1;
			RunFilter(lastRunInfo, true);
		}		
	}

	private static DAOFilterConditionValue prepareCondition(int ordinal, String value) {
		DAOFilterConditionValue cValue = new DAOFilterConditionValue();
		cValue.Ordinal = ordinal;
		cValue.Value = value;

		return cValue;
	}

	/**
	 * Builds the filter text. Null stays null, and trimmed text that is empty or contains a double
	 * quote is returned as is. Full-text search turns red car into "red*" OR "car*", with each
	 * word quoted. Otherwise instant-on gives red% and non-instant gives %red%.
	 */
	public static String getSearchPhrase(String searchText, boolean fts, boolean instantOn) {
		if(null == searchText) return null;
		searchText = searchText.trim();
		if(0 == searchText.length() || (-1 != searchText.indexOf("\"",0))) return searchText;
		if(fts)
			searchText = transformFTS(searchText);
		else {
			if(instantOn)
				searchText += "%";
			else {
				String temp = searchText;
				searchText = "%";
				searchText += temp;
				searchText += "%";
			}
		}
		return searchText;
	}

	private static String transformFTS(String searchText) {
		if(null == searchText) return null;
		String[] words = Application.getTheApp().GetDeviceFactory().GetUtil().stringToWords(searchText);
		int count = words.length;
		if(count > 0) {
			StringBuffer transformedString = new StringBuffer();
			for(int i = 0; i < count; i++) {
				transformedString.append("\"");
				transformedString.append(words[i]);
				transformedString.append("*\"");

				if(i != count -1) {
					transformedString.append(" OR ");
				}
			}
			return transformedString.toString();
		}
		return null;
	}

	@Override
	public void Load(Cookie cookieObj, int instId) {

		// Runs only for a positive instance id or when the context filter is on. With the context
		// filter the run carries no condition values; otherwise the id goes as condition 1.
		if(instId > 0 || useCtxFilter == true) {
			Vector conditionValues = null;
			if(!useCtxFilter)
			{
				conditionValues = new Vector(1);
				conditionValues.addElement(prepareCondition(1, Integer.toString(instId)));
			}
			Load(conditionValues);
		}
	}

	private void Load(String searchKey)
	{
		//Free search
		//Add as only condition
		Vector conditionValues = new Vector(1);

		String search = searchKey;
		// Without FreeSearch and FormatSearchString the key is sent unchanged as condition 1.
		if(freeSearch && FormatSearchString) {

			int alternateFilter;
			if(this.alternateFilter > 0) {
				alternateFilter = this.alternateFilter;
			}
			else
				alternateFilter = getDataSourceId();
			boolean fts = true;  
			// Wildcard % patterns replace full-text terms only when the filter's source is local
			// and allowed offline.
			if(Application.getTheOfflineHelper().IsLocal(alternateFilter) && 
					Application.AllowOffline(Integer.toString(alternateFilter))) {
				fts = false;
			}

			search = getSearchPhrase(searchKey, fts, isInstantOn);
		}
		conditionValues.addElement(prepareCondition(1, search)); 
		Load(conditionValues);
	}

	private void Load(Vector conditions)
	{
		LoadPage(1, conditions, null);
	}

	private void LoadPage(int page, Vector conditions, DAOFilterSortInfo sortInfo)
	{
		DAOFilterRunInfo runInfo = new DAOFilterRunInfo();
		runInfo.FilterId = alternateFilter > 0 ? alternateFilter : getDataSourceId();

		if(useCtxTZ == true)
		{
			runInfo.ConvertLocal = true;
		}

		runInfo.ConditionValues = conditions;

		// Paging info is added only for a positive pageSize, so with pageSize 0 the server gets no
		// page and the cookie carries page 0.
		if(pageSize > 0)
		{
			DAOFilterPageInfo pageInfo = new DAOFilterPageInfo();
			pageInfo.PageSize = pageSize;
			pageInfo.PageNumber = page;

			runInfo.PageInfo = pageInfo;
		}

		if(sortInfo != null)
		{
			runInfo.SortColumns = new Vector(1);
			runInfo.SortColumns.addElement(sortInfo);
		}

		RunFilter(runInfo, true);
	}

	/*
	 * Stores lastRunInfo
	 * Reset() if requested
	 * call CommMgr.execute
	 */
	DAOFilterRunInfo lastRunInfo = null;
	private void RunFilter(DAOFilterRunInfo runInfo, boolean reset)
	{
		int page = 0;
		try
		{
			// Reset clears the widget rows; onPage passes false, so a new page is appended to what
			// is shown.
			if (reset) Reset();
			_devTableView.setEmptyString("Loading...");
			lastRunInfo = runInfo;
			if(runInfo.PageInfo != null)
				page = runInfo.PageInfo.PageNumber;
			_isInCall = true;
			// The cookie's method identifies the request for Notify, and its context1 carries the
			// page number back to loadData.
			CommMgr.execute(true, 
					new Cookie("EZREADER_RUN_FILTER", Integer.toString(page)), 
					"EZREADER_RUN_FILTER", 
					this, 
					new Object[]{runInfo});
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
			_isInCall = false;
			// Status level 3 is used for every load failure in this class.
			setStatus("Failed to load data. Error - " + e.toString(), 3);
		}
	}

	private void loadData(Response resp, int page) {
		if(!growingList)
			Reset();

		ErrorObject err = resp.getError();
		if(0 != err.getErrorCode())
		{
			setStatus("Failed to load data. Error - "+err.getErrorCode()+", "+err.getErrorMsg(), 3);
		}
		else
		{
			DAOInstanceData instData = ((DAOInstanceData)resp.getRetObject());
			if(null == instData)
			{
				setStatus("Failed to load data.", 3);
			}
			else
			{
				int rows = 0;
				boolean prevPage = true, nextPage = false;
				prevPage = (page > 1)?true:false;
				if(instData.RecordList != null) rows = instData.RecordList.size();

				// More records than pageSize means another page exists: with pageSize 20 and 21
				// records, 20 rows are shown and nextPage is true. prevPage is true for any page
				// above 1.
				if(pageSize > 0 && rows > pageSize)
				{
					rows = pageSize; // this means there is a next page
					nextPage = true;
				}

				Vector rowData = new Vector(rows);

				int columns = _group.Fields.length;

				for(int i =0; i < rows; i++) {
					DAOInstanceData rowInstData = (DAOInstanceData) instData.RecordList.elementAt(i);
					if(i==0) {
						// Only the first record's column count is checked against the group; a
						// mismatch stops the load before anything is shown.
						if(rowInstData.DataList.size() != columns) {
							setStatus("Failed to load data.", 3);
							return;
						}
					}
					// One extra slot holds the instance id under property "-1", which is the value
					// the Open action checks for.
					FieldValue[] row = new FieldValue[columns + 1]; //instanceId

					for(int j =0; j < columns; j++) {
						DAOPropertyData propData = (DAOPropertyData)rowInstData.DataList.elementAt(j);
						DAOADTGroupProperty gp = _group.Fields[j];

						String value = propData.Value;
						// date types are converted to ticks
						if(Constants.PropertyType.PT_DATETIME == gp.Type
								||
								Constants.PropertyType.PT_DATE == gp.Type
								||
								Constants.PropertyType.PT_TIME == gp.Type
								) {
							value = Utilities.jsonStringToDateTicks(value);
						}
						row[j] = new FieldValue(propData.getUId(), value);
					}
					//Add special property -1 for InstanceId
					row[columns] = new FieldValue("-1", Integer.toString(rowInstData.InstanceId));

					rowData.addElement(row);
				}
				_devTableView.setEmptyString(norowmsg);
				_devTableView.show(rowData);
				// pageNumber moves only after a successful load, so onPage steps from the last
				// page actually shown.
				pageNumber = page;
				_devTableView.setPageInfo(prevPage, nextPage);

				setLoadCompleted();
			}
		}
	}

	@Override
	public void New() {
	}

	@Override
	public void Reset() {
		_devTableView.resetData();
	}

	public void onPage(String dir) {


		// "P" goes back and any other value goes forward. A result of 0 or below is ignored, as is
		// a run without paging info. For example, on page 1, "P" gives 0 and nothing is sent.
		int page = pageNumber;
		if("P".equals(dir))
			page--;
		else
			page++;

		if(page > 0)
			if(lastRunInfo != null) {
				if(lastRunInfo.PageInfo != null)
				{
					lastRunInfo.PageInfo.PageNumber = page;
					RunFilter(lastRunInfo, false);
				}
			}	
	}	

	public void onSort(String prop, int dir) {

		// Restarts at page 1, keeping the previous condition values. The new sort info replaces
		// any earlier sort. prop is a field id, as in getValue; one not in the group sorts by -1.
		int propertyId = -1;
		String path = null;
		if(null != _group && null != _group.Fields)
		{
			for(int i = 0; i < _group.Fields.length; i++)
			{
				DAOADTGroupProperty gp = _group.Fields[i];
				if(prop.equals(Integer.toString(gp.Id)))
				{
					propertyId = gp.Id;
					path = gp.Path;
					break;
				}
			}
		}

		DAOFilterSortInfo sortInfo = new DAOFilterSortInfo();
		sortInfo.PropertyId = propertyId;
		sortInfo.PropertyPath = path;
		sortInfo.Direction = dir;
		sortInfo.Order = 1; //default to primary
		// LoadPage builds a fresh run info, so lastRunInfo then holds this sort, and later paging
		// or Refresh keeps it.
		LoadPage(1, (lastRunInfo != null) ? lastRunInfo.ConditionValues : null, sortInfo);				
	}

	@Override
	public String getValue(String prop)
	{
		// A field id is mapped to that field's UId for the widget; "-1" and ids not in the group
		// go to the widget unchanged, and without metadata the result is null.
		String fldUId = prop;
		// "-1" is the instance id
		if(!prop.equals("-1"))
		{
			if(null == _group || null == _group.Fields)
				return null;

			int size = _group.Fields.length;
			for(int i = 0; i < size; i++)
			{
				DAOADTGroupProperty gp = _group.Fields[i];
				if(prop.equals(Integer.toString(gp.Id)))
				{
					fldUId = gp.getUId();
					break;
				}
			}
		}
		return _devTableView.getValue(fldUId);
	}

	public Object[] getValues() {
		return _devTableView.getValues();
	}

	@Override
	public void setValue(String prop, String data) {
	}

	@Override
	public void notifyAction(String actionId)
	{
		int actionid = Integer.parseInt(actionId);
		if (actionid < 0) {
			switch (actionid) {

			case Constants.PredefAction.Open:

				// The Open event carries the value of the ListEventData property and fires only
				// when the widget reports an instance id.
				String eventData = null;    		

				if (eventDataProp != null) {
					eventData = getValue(eventDataProp);
				}

				if(getValue("-1") != null)
					_layoutCell.Notify(Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_OPEN, eventDataProp, eventData, null);
				return;

			default:
				super.notifyAction(actionId);
			}
		}
		else
		{
			super.notifyAction(actionId);
		}        
	}

	@Override
	public void Invoke(Vector loadContext, int pubOrdinal, int transformEvent)
	{
		// Handle invoke

		switch(transformEvent)
		{
		case Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_LOAD:
		{
			// A load invoke starts from clean state (no instance id, no alternate filter,
			// instant-on off), then takes each non-null context value by property id.
			int instId = -1;
			isInstantOn = false;
			alternateFilter = -1;
			String searchKey = null;
			Vector conditions = null;
			boolean searchKeyFlag = false;
			for(int i = 0, len = loadContext.size(); i < len; i++) {
				LayoutContext lc = (LayoutContext) loadContext.elementAt(i);
				if(lc._value == null) continue;
				if(-1 == lc._contextPropId)
				{

					// Property -1 is the search text in free-search mode and an instance id
					// otherwise; an empty string leaves the id at -1.
					if (freeSearch)
					{
						searchKey = lc._value.toString();
					}
					else
					{
						if(lc._value.toString().length() > 0)
						{
							instId = Integer.parseInt(lc._value.toString());
						}
					}					
				}
				else if(501 == lc._contextPropId && lc._value != null )
				{
					alternateFilter = Integer.parseInt(lc._value.toString());
				}
				else if(Constants.Property.PROPID_DUMMY_IS_INSTANT_ON == lc._contextPropId && lc._value != null )
				{
					if(Integer.parseInt(lc._value.toString()) == 1)
						isInstantOn = true;
				}
				else if(Constants.Property.PROPID_CONDITIONSET_CONDITION == lc._contextPropId)
				{
					conditions = (Vector) lc._value;
				}
				else if (2101 == lc._contextPropId)
				{
					searchKey = lc._value.toString();
					searchKeyFlag = true;
				}
			}
			// Precedence runs: a property 2101 search key, then a condition set, then free-search
			// text, then the instance id. For example, a context with both 2101 "abc" and a
			// condition set runs a search for "abc".
			if (searchKeyFlag)
				Load(searchKey);
			else if(conditions != null)
				Load(conditions);
			else if (freeSearch)
				Load(searchKey);
			else
				Load(null, instId);
		}
		break;
		default:
			super.Invoke(loadContext, pubOrdinal, transformEvent);
		}
	}

	public boolean getIsInCall() {
		return _isInCall;
	}

	@Override
	public void Notify(ExecutionContext ctx, Response response) {		
		Cookie cookie = (Cookie) ctx.getCookie();

		if(null != cookie.getExtra("server update")) // update notification
		{
			Integer.parseInt(cookie.getContext1());
		}
		else if (cookie.getMethod().equals("EZREADER_RUN_FILTER"))
		{
			// Cleared before loadData, so the flag is off even if building the rows fails.
			_isInCall = false;
			loadData(response, Integer.parseInt(cookie.getContext1()));
		}
	}

	@Override
	public void Load(Cookie cookie, String id) {
	}

}
