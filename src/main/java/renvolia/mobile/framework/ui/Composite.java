package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.ServiceHelper;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevTableView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOAuthResult;
import renvolia.mobile.framework.serialization.DAOCompositeAction;
import renvolia.mobile.framework.serialization.DAOCompositeData;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Base for one composite placed in a layout cell: ties the DAOADTComposite metadata to the
 * device-specific IDevComposite, and leaves New, Reset, getValue, setValue, both Load overloads and
 * Clone to subclasses.
 */
public abstract class Composite 
{
	/**
	 * Set through set_container by createDevComposite; RenderAction creates the action panel
	 * inside it.
	 */
	protected IDevContainer 			_container;	
	/**
	 * Null until createDevComposite runs; rendering, actions, values and the dirty state all go
	 * through it.
	 */
	protected IDevComposite 			_devComposite;	
	/**
	 * Refresh reloads using this id; only package code sets it, through setInstanceId.
	 */
	private int 					_instanceId;  // Current instance id that is being displayed
	/**
	 * Becomes true only through setLoadCompleted, and nothing in this class resets it.
	 */
	private boolean _loadCompleted = false;
	/**
	 * Maps each key to its colour text, parsed from the "PropColors" composite data in
	 * LoadCompData; set_propColorsHash can replace the whole table.
	 */
	private Hashtable _propColorsHash   	= new Hashtable();
	/**
	 * Set by RenderAction when a non-context action has a two-part condition key;
	 * RenderActionPostLoad adds composite actions itself only while this is true.
	 */
	private boolean hasConditionalActions = false;
    /**
     * Filled by LoadCompData from the "CompositeTitle" composite data entry; it stays null until
     * then.
     */
    private String _compositeTitle = null;		
    private String _LayoutTitle = null;			
	protected Layout 					_layout;
	protected LayoutCell 				_layoutCell;
	protected DAOADTComposite 			_daoADTComposite;
	/**
	 * Leaves the layout, cell and metadata null, so metadata accessors cannot be used until those
	 * fields are assigned.
	 */
	public Composite(){						
	}

	/**
	 * Only stores the references; the device composite is created later, in createDevComposite.
	 */
	public Composite(Layout layout, LayoutCell layoutcell, DAOADTComposite daoadtcomposite){
		_layout = layout;
		_layoutCell = layoutcell;
		_daoADTComposite = daoadtcomposite;

	}
	public IDevComposite getDevComposite(){
		return _devComposite;
	}
	int getInstanceId(){
		return _instanceId;
	}

	void setInstanceId(int id){
		_instanceId = id;
	}

	int getDataSourceId(){
		return _daoADTComposite.Composite.DataSource;
	}

	int getObjectType(){
		return _daoADTComposite.Composite.Type;
	}

	public int getCompositeType(){
		return _daoADTComposite.Composite.CompositeType;
	}

	public DAOADTComposite getDAOADTComposite(){
		return _daoADTComposite;
	}
	//returns Layout
	public Layout GetLayout(){
		return _layout;
	}
	/**
	 * Counts the entries the action panel can hold. Edit counts twice because AddPredefinedActions
	 * adds both Save and Cancel for it. For example, Create and Edit style bits plus three Actions
	 * give 1 + 2 + 3 = 6. The Change Password action is not counted.
	 */
	public int getActionsCount(){
		int actionsCount = 0;

		if( (_daoADTComposite.Composite.Style & Constants.Style.AllowCreate) > 0 ){
			actionsCount++;
		}
		if( (_daoADTComposite.Composite.Style & Constants.Style.AllowEdit) > 0 ){
			actionsCount = actionsCount + 2;
		}
		if( (_daoADTComposite.Composite.Style & Constants.Style.AllowDelete) > 0 ){
			actionsCount++;
		}

		if( _daoADTComposite.Actions != null ){
			actionsCount += _daoADTComposite.Actions.length;
		}

		return actionsCount;
	}

	/**
	 * Creates the enumerated composite type (IDevComposite) object based on the 
	 * composite type (IDevComposite._compositeType)
	 * */
	public void createDevComposite(IDevContainer container){
		set_container(container);
		// The factory picks the concrete device class from CompositeType, and setComposite links
		// it back so that device-side calls reach this instance.
		_devComposite = Application.getTheApp().GetDeviceFactory().GetComposite(container, _daoADTComposite.Composite.CompositeType);
		_devComposite.setComposite(this);
	}

	public void Render( Vector loadContext ){
		
		// The value is compared case-sensitively, so only the exact text "true" adds a header
		// titled with the composite name; a missing entry reads as "".
		if (getCDValue("CD_SHOWHEADER").equals("true")) {
			_devComposite.addHeader(_daoADTComposite.Composite.Name, null);
		}
		
		_devComposite.Render();
	}
	
	/**
	 * Reads the composite data entries that rendering needs later: property colours and the
	 * optional composite and layout titles.
	 */
	public void LoadCompData(){
	
		if(!"".equals(getCDValue("PropColors"))){
			// The entries are separated by semicolons, and each one must contain a comma. The key
			// is the text before the first comma and the rest is the colour, so "5,red;7,blue"
			// maps 5 to red and 7 to blue.
			String[] propColorsArr = Utilities.split_Str(getCDValue("PropColors"),";");
			for(int i=0;i<propColorsArr.length;i++){

				String c = propColorsArr[i];

				int indx = c.indexOf(",");
				_propColorsHash.put(c.substring(0,indx),c.substring(indx+1,c.length()));
			}
		}
		
        //If the composite data contains CompositeTitle name
        //The value will be stored in compositeTitle variable so that it can be used while Rendering the layout 
        if("" != getCDValue("CompositeTitle")) {
           setCompositeTitle(getCDValue("CompositeTitle"));
        }
		//If the composite data contains LayoutTitle name
		//The value will be stored in it so that it can be used while Rendering while layout title 
        if("" != getCDValue("LayoutTitle")) {
            setLayoutTitle(getCDValue("LayoutTitle"));
         }		
	}
	
	/**
	 * Searches Actions linearly by Id and returns the first match, or null when there is none; it
	 * expects Actions to be non-null.
	 */
	public DAOAction getAction(int actionId){
		DAOAction action = null;

		for( int i=0; i< _daoADTComposite.Actions.length; i++ ){
			action = _daoADTComposite.Actions[i];
			if( action.Id == actionId )
				return action;
		}

		return null;
	}
	/**
	 * Searches the composite's CompositeActions linearly for a matching ActionId and returns the
	 * first match, or null.
	 */
	DAOCompositeAction getCompositeAction(int actionId){
		DAOCompositeAction compaction = null;

		for( int i=0; i<_daoADTComposite.Composite.CompositeActions.length; i++){
			compaction = _daoADTComposite.Composite.CompositeActions[i];

			if( compaction.ActionId == actionId )
				return compaction;
		}

		return null;
	}


	/* To get the table context actions for the given conds.
	 * <CompositeActions> */
	public Vector GetContextActions(){
		// A missing composite or action array leaves len at 0, so only the Open entry is returned.
		int len = 0;
		if ( _daoADTComposite.Composite != null && _daoADTComposite.Composite.CompositeActions != null)
			len = _daoADTComposite.Composite.CompositeActions.length;

		// The capacity is one slot for Open plus one for each composite action.
		Vector actions = new Vector(len+1);
		// Add the open context action
		FieldValue action = new FieldValue(Integer.toString(Constants.PredefAction.Open), "Open");
		actions.addElement(action);
		for( int i=0; i<len; i++){
			DAOCompositeAction compaction = _daoADTComposite.Composite.CompositeActions[i];

			int retval = 1;
			String cKey = compaction.ConditionKey.toString();
			// A condition key has the form "left=right"; only keys that split into exactly two
			// parts are evaluated, and any other key leaves retval at 1 so the action is shown.
			String[] conditionKeyArray = Utilities.split_Str(cKey,"=");

			// If the action doesn't have any condition then it is considered a true condition; retval=1.
			if( !cKey.equalsIgnoreCase(null) && conditionKeyArray.length ==2 ){
				// For RowFilters 
				if( conditionKeyArray[0].equals( "0")){
					DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL( conditionKeyArray[1], null );
					if(idata.RecordList != null && idata.RecordList.size() > 0){
						DAOInstanceData row = (DAOInstanceData)idata.RecordList.elementAt(0);
						DAOPropertyData propdata = (DAOPropertyData)row.DataList.elementAt(0);

						retval = Integer.parseInt(propdata.Value); 
					}
				}
				else if( ! _devComposite.getValue(conditionKeyArray[0]).equals(conditionKeyArray[1]) )
					retval = 0;
			}

			// Only the value 1 shows the action here, so a SQL result of 2 hides it, whereas
			// RenderActionPostLoad adds an action for any nonzero result.
			if( retval == 1 ){
				String name = compaction.Name;
				// An empty or null name falls back to the name of the DAOAction with the same id.
				if( name == null || "".equals(name) )
					name = getAction(compaction.ActionId).Name;
				
				FieldValue action1 = new FieldValue(Integer.toString(compaction.ActionId), name);
				actions.addElement(action1);
			}
		}

		return actions;
	}

	/**
	 * Adds toolbar entries according to the Style bit flags. RenderActionPostLoad calls this
	 * before any conditional actions are added.
	 */
	public void AddPredefinedActions(){
		if( (_daoADTComposite.Composite.Style & Constants.Style.AllowCreate) > 0 ){

			_devComposite.addAction("New", Constants.PredefAction.New);
		}

		if( (_daoADTComposite.Composite.Style & Constants.Style.AllowEdit) > 0 ){
			_devComposite.addAction("Save", Constants.PredefAction.Save);
			_devComposite.addAction("Cancel", Constants.PredefAction.Cancel);
		}


		if( (_daoADTComposite.Composite.Style & Constants.Style.AllowDelete) > 0 ){
			_devComposite.addAction("Delete", Constants.PredefAction.Delete);
		}


	      //Add settings menu for login layout
        if(getCDValue("ShowChangePwd",false))
        {
            _devComposite.addAction("Change Password",  Constants.PredefAction.ChangePwd);
        }
	}



	//Render the Actions (Menu or Toolbar) associated
	public void RenderAction(){
		// The panel must exist before any addAction call in the loops below.
		_devComposite.createActionPanel(get_container());

		if( _daoADTComposite.Composite.CompositeActions != null ){
			int i;
			// First pass: a non-context action with a two-part condition marks the composite and
			// returns before any composite action is added. Everything is then added by
			// RenderActionPostLoad once values are loaded.
			for( i=0; i< _daoADTComposite.Composite.CompositeActions.length; i++){
				DAOCompositeAction compaction = _daoADTComposite.Composite.CompositeActions[i];
				String cKey = compaction.ConditionKey.toString();
				String[] conditionKeyArray = Utilities.split_Str(cKey,"=");

				// Conditional actions are added after the load
				if( !cKey.equalsIgnoreCase(null) && conditionKeyArray.length ==2 && compaction.Style != 3 ) {
					setHasConditionalActions(true);
					return;
				}
			}

			// Second pass: reached only when no condition was found; it adds every non-context
			// action in array order, with its position and icon.
			for( i=0; i< _daoADTComposite.Composite.CompositeActions.length; i++){
				DAOCompositeAction compaction = _daoADTComposite.Composite.CompositeActions[i];
				
				// If the action is a context menu (added while creating the table only - Open, ExpandRow, CollapseROw),
				// then don't add it to the toolbar
				if( compaction.Style == 3 )
					continue;

				String name = compaction.Name;
				DAOAction action = getAction(compaction.ActionId);
				// The literal text "null", as well as a real null, means the action's own name is
				// used.
				if( name == null || "null".equals(name) )
					name = action.Name;
				_devComposite.addAction(name, compaction.ActionId, compaction.Position, action.Icon);
			}
		}
	}

	/**
	 * Adds the predefined actions first. Without conditional actions, the unconditional ones are
	 * already on the panel from RenderAction, so only a redraw is needed.
	 */
	void RenderActionPostLoad(){
		AddPredefinedActions();
		if( _daoADTComposite.Composite.CompositeActions != null && this.hasConditionalActions() ) {
			for( int i=0; i< _daoADTComposite.Composite.CompositeActions.length; i++){
				DAOCompositeAction compaction = _daoADTComposite.Composite.CompositeActions[i];

				// Context menu actions are not added to the toolbar
				if( compaction.Style == 3 )
					continue;

				String cKey = compaction.ConditionKey.toString();
				String[] conditionKeyArray = Utilities.split_Str(cKey,"=");

				if( !cKey.equalsIgnoreCase(null) && conditionKeyArray.length ==2 ){
					// For RowFilters 
					if( conditionKeyArray[0].equals( "0")){
						String sql = conditionKeyArray[1];
						// A row-filter condition adds the action when the query returns no rows or
						// when the first value parses to anything but 0.
						DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL( sql, null );

						int retval = 1;
						if(idata.RecordList != null && idata.RecordList.size() > 0){
							DAOInstanceData row = (DAOInstanceData)idata.RecordList.elementAt(0);
							DAOPropertyData propdata = (DAOPropertyData)row.DataList.elementAt(0);

							retval = Integer.parseInt(propdata.Value); 
						}

						if( retval != 0 ){
							addAction(compaction);
						}
					}
					else if( _devComposite.getValue(conditionKeyArray[0]).equals(conditionKeyArray[1]) )
						addAction(compaction);
				}
				else
					addAction(compaction);
			}

			//Render the Action - Tool bar/Menu
			_devComposite.redrawActions();
		}
		else
			_devComposite.redrawActions();
	}

	/**
	 * Shared by the post-load pass; it uses the same name fallback as RenderAction, including the
	 * literal "null".
	 */
	void addAction(DAOCompositeAction compaction){
		DAOAction action = getAction(compaction.ActionId);

		String name = compaction.Name;
		if( name == null || "null".equals(name) ){
			name = action.Name;
		}
		_devComposite.addAction(name, compaction.ActionId, compaction.Position, action.Icon);
	}

	/**
	 * Handles the server reply for an action, and does nothing when resp is null. The returned
	 * object must be a DAOOpResult, and actionId must match an entry in Actions.
	 */
	public void OnActionNotify( int actionId, ExecutionContext ctx, Response resp)
	{
		if( resp != null ){
			DAOOpResult result = (DAOOpResult)resp.getRetObject();

			// Display the property errors
			boolean validResp = this.validateResp(result);
			// validateResp has already shown the per-field errors, so nothing else is reported.
			if( !validResp )
				return;

			ErrorObject err = resp.getError();
			DAOAction action = getAction(actionId);
			// For actions other than Save and other than type 3, any transport or result error
			// stops here. A non-empty result message is shown in preference to the transport
			// message.
			if (action.Id != Constants.PredefAction.Save && action.Type != 3) {
				if (err.getErrorCode() != 0 || result.Error != 0) {
					String errorMsg = "".equals(result.Msg) ? err.getErrorMsg() : result.Msg;

					if (!"".equals(errorMsg))
						Confirmation.showStatus(errorMsg);
					return;
				}

			}
			else { // If save is successful, load the returned instance data
				// The cookie holds the submitted instance data. FormView.handleSave gets true when
				// its InstanceId is -1 and false otherwise.
				DAOInstanceData instancedata = (DAOInstanceData)ctx.getCookie();

				if (_daoADTComposite.Composite.CompositeType == Constants.CompositeType.FORMVIEW) {
					//If the save action is invoked from multi-instance(form) view
					FormView fv = (FormView)this;
					if (instancedata.InstanceId == -1) {
						fv.handleSave(true, resp);
					}
					else {
						fv.handleSave(false, resp);
					}
				}
				
				// Undoes the "disabled" state that notifyAction sets before remote calls; the base
				// SetAllLinks does nothing.
				SetAllLinks("default");
			}

			// Save and type-3 replies reach this check even when they carry errors, after
			// handleSave has run; in that case the steps below are skipped.
			if (err.getErrorCode() == 0 && result.Error == 0) {
				// Handle result
				if( result.Msg != null && !result.Msg.equals("") )
					Confirmation.showStatus(result.Msg);

				// A successful reply means the device composite no longer holds unsaved changes.
				setDirty(false);

				// The listed action ids start a data sync of fixed object ids instead of raising
				// an event. The cookie carries the action, and the ActionNotify is bound to this
				// composite and the action id.
				switch (action.Id) {
					case Constants.ActionId.ACTION_M_CONNECT_EVENT_ADD_TO_SCHEDULE:
					case Constants.ActionId.ACTION_M_CONNECT_EVENT_REMOVE_FROM_SCHEDULE:
					case Constants.ActionId.ACTION_M_CONNECT_GENEVENT_ADD_TO_SCHEDULE:
					case Constants.ActionId.ACTION_M_CONNECT_GENEVENT_REMOVE_FROM_SCHEDULE:
						{
							Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer.toString(actionId), action);
							Integer[] syncObjects = new Integer[1];
							syncObjects[0] = new Integer(Constants.ObjectIds.OBJID_CALENDAREVENT);
							ActionNotify an = new ActionNotify(this, action.Id);
							Application.getTheVM().syncDataOnAction(syncObjects, an, cookie);
							break;
						}

					case Constants.ActionId.ACTION_M_CONNECT_VENDOR_ADD_TO_SCHEDULE:
					case Constants.ActionId.ACTION_M_CONNECT_VENDOR_REMOVE_FROM_SCHEDULE:
						{
							Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer.toString(actionId), action);
							Integer[] syncObjects = new Integer[1];
							syncObjects[0] = new Integer(Constants.ObjectIds.OBJID_ATTENDEETOODO);
							ActionNotify an = new ActionNotify(this, action.Id);
							Application.getTheVM().syncDataOnAction(syncObjects, an, cookie);
							break;
						}
					case Constants.ActionId.ACTION_NCLIENT_SEND_MESSAGE:
						{
							Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer.toString(actionId), action);
							Integer[] syncObjects = new Integer[2];
							syncObjects[0] = new Integer(Constants.ObjectIds.OBJID_CONF_MESSAGE);
							syncObjects[1] = new Integer(Constants.ObjectIds.OBJID_ATTENDEE_MSG);
							ActionNotify an = new ActionNotify(this, action.Id);
							Application.getTheVM().syncDataOnAction(syncObjects, an, cookie);
							break;
						}

					case Constants.ActionId.ACTION_NCLIENT_REQUEST_APPOINTMENT:
					case Constants.ActionId.ACTION_NCLIENT_CANCEL_APPOINTMENT:
					case Constants.ActionId.ACTION_MCLIENT_ACCEPT_APPOINTMENT:
					case Constants.ActionId.ACTION_MCLIENT_REJECT_APPOINTMENT:
					case Constants.ActionId.ACTION_M_CONNECT_SAVE_APPT_DETAILS:
						{
							Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer.toString(actionId), action);
							Integer[] syncObjects = new Integer[2];
							syncObjects[0] = new Integer(Constants.ObjectIds.OBJID_APPOINTMENT);
							syncObjects[1] = new Integer(Constants.ObjectIds.OBJID_CALENDAREVENT);
							ActionNotify an = new ActionNotify(this, action.Id);
							Application.getTheVM().syncDataOnAction(syncObjects, an, cookie);
							break;
						}

					// Uses the same sync pattern as above, with a single object id.
					case 12000358:
						{
							Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer.toString(actionId), action);
							Integer[] syncObjects = new Integer[1];
							syncObjects[0] = new Integer(20004);
							ActionNotify an = new ActionNotify(this, action.Id);
							Application.getTheVM().syncDataOnAction(syncObjects, an, cookie);
							break;
						}

					// Every other action raises its EventId from this cell's ordinal and passes
					// along the server's EventData.
					default:
						// Raise the event
						_layout.Notify(action.EventId, _layoutCell._daoLSCell.Ordinal, null, "", result.EventData, "");
						break;
				}
			}
		}
	}	

	/**
	 * Raises the action's event with empty data, for use after a sync completes.
	 */
	protected void onSyncNotify( DAOAction action ){
		//Raise the event
		_layout.Notify(action.EventId, _layoutCell._daoLSCell.Ordinal, null, "", "", "");
	}

	/**
	 * A null response passes null records to processObjectSync; exceptions from it are logged and
	 * not rethrown.
	 */
	protected void processAbstractSync(Response resp) {
		DAOInstanceData[] records = null;
		if (resp != null)
			records = (DAOInstanceData[])resp.getRetObject();
		try {
			Application.getTheVM().processObjectSync(records);
		} catch ( Exception ex ) {
			// Failure
			RenvoliaException.InnerException(ex);
			ex.printStackTrace();
			Trace.WriteInfo("Composite.processAbstractSync", ex.getMessage());
		}
	}

	// Called when any Button on the Toolbar/Menu is pressed
	public void notifyAction(String cookie) {
		// The cookie is the decimal action id, and parseInt throws on other text. Positive ids are
		// metadata actions; zero or negative ids are the predefined actions handled in the else
		// branch.
		int actionid = Integer.parseInt(cookie);
		Object param = null;

		if (actionid > 0) {
			DAOCompositeAction compaction = getCompositeAction(actionid);
			DAOAction action = getAction(actionid);

			// A positive Validate value runs field validation before anything is sent, and a
			// FormView also checks its mandatory fields.
			if( compaction.Validate > 0 ) {
				if( !ValidateFields() )
					return;

				if (Constants.CompositeType.FORMVIEW == _daoADTComposite.Composite.CompositeType) {
					// Handle the mandatory field validation for multiinstance
					FormView fv = (FormView)this;
					if (!fv.validateMandatoryFields())
						return;
				}
			}

			boolean getAll = false;

			// Get the context for call
			switch (compaction.Context) {
				// All and Changed both call getInstanceData, with getAll set to true and false
				// respectively; the base version returns an empty DAOInstanceData.
				case Constants.ADT_CONTEXT.All:
					getAll = true;
					param = getInstanceData(getAll);
					break;

				case Constants.ADT_CONTEXT.Changed:
					param = getInstanceData(getAll);
					break;

				case Constants.ADT_CONTEXT.Default:
					// The subclass value of field "-1" is taken as the current instance id, so it
					// must be numeric text or parseInt throws.
					param = getValue("-1");
					int iparam = Integer.parseInt((String)param);

					//If the action is confim and also synchronus
					if ((action.Confirmation == 2) &&
						(_daoADTComposite.Composite.CompositeType == Constants.CompositeType.FORMVIEW ||
					_daoADTComposite.Composite.CompositeType == Constants.CompositeType.ITEMVIEW)) {

						//If dirty flag is set then perform the operations
						if (isDirty()) {
							Confirmation.showStatus("Please click save before performing this action.");
							return;
						}

						if (iparam <= 0) {
							Confirmation.showStatus("Please create the instance before performing this action.");
							return;
						}

						// If the action is invoked from the table view then send a similar error
						if (iparam <= 0 && (_daoADTComposite.Composite.CompositeType == Constants.CompositeType.SEARCHVIEW ||
					_daoADTComposite.Composite.CompositeType == Constants.CompositeType.TABLEVIEW)) {
							Confirmation.showStatus("Unable to perform this action.\nYou have not selected any row OR the selected row does not have an ID associated with it.");
							return;
						}
					}

					break;

				case Constants.ADT_CONTEXT.None:
					// None sends an empty instance, so the remote call still receives one
					// parameter.
					param = new DAOInstanceData();
					break;

				case Constants.ADT_CONTEXT.MultiselectDefault:	// Selected Rows!
					// Get the selected rows 
					param = ((IDevTableView)_devComposite).getValues();
					if (((Object[])param).length == 0) {
						Confirmation.showStatus("Please select at least one record.");
						return;
					}
					break;

				default:
					break;
			}

			// Any positive Confirmation shows an OK/Cancel dialog. Its callback gets this
			// composite, the action id and the gathered parameter, and a missing message becomes,
			// for example, "Are you sure you want to Delete ?".
			if( action.Confirmation > 0 ){
				String name = compaction.Name;
				if( name == null || "null".equals(name))
					name = action.Name;

				String message = action.ConfirmMessage;
				if( message == null || "null".equals(message))
					message = "Are you sure you want to " + name + " ?";

				ActionConfirmationCallBack acb = new ActionConfirmationCallBack(this, actionid, param, Constants.Dialog.OKCANCEL);
				Confirmation.show(message, Constants.Dialog.OKCANCEL, acb , _devComposite);
			}
			else
				notifyAction(actionid, param);
		}
		else {
			switch (actionid) {
				case Constants.PredefAction.Open:		// Open button!
					// Send event as per the transformid
					_layoutCell.Notify( Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_OPEN, "", "", ""); 
					break;

				case Constants.PredefAction.New:
					New();
					break;

				case Constants.PredefAction.ChangePwd:

					try
					{	
						// Loads the change-password layout; a failure is only logged.
						Application.getTheLM().Load(Constants.Layout.LAYOUT_MC_CHANGE_PASSWORD, null);
					}catch(RenvoliaException ex) {
						RenvoliaException.InnerException(ex);
						ex.printStackTrace();
					}
					break;

				default: // Pass action value
					// Other predefined ids, such as Save, Cancel or Delete, are passed on with a
					// null parameter, so Actions must contain an entry with that id.
					notifyAction(actionid, param);
					break;
			}
		}
	}

	/**
	 * Field validation is done entirely by the device composite.
	 */
	protected boolean ValidateFields(){
		return _devComposite.validateFields();
	}

	/**
	 * Returns a new empty instance whatever getAll is.
	 */
	protected DAOInstanceData getInstanceData(boolean getAll){
		return new DAOInstanceData();
	}


	/**
	 * Hook called with "disabled" before remote calls and "default" after a save reply; the base
	 * version does nothing.
	 */
	protected void SetAllLinks(String status) {
	}


	/**
	 * Stores the value of each email property as the user, so the last match wins. The login
	 * status is cleared to "" even when data is null.
	 */
	public void PersistCredential(DAOInstanceData data){
		if( data != null && data.DataList != null ){
			for( int i=0; i<data.DataList.size(); i++){
				DAOPropertyData property =  (DAOPropertyData)data.DataList.elementAt(i);
				// Store the user
				if( property.Id == Constants.Property.PROPID_ATTENDEE_EMAIL ){
					StoreMgr.CredentialStore.StoreUser(property.Value);
				}
			}
		}

		StoreMgr.CredentialStore.StoreLoginStatus("");
	}

	public DAOInstanceData GetRegisterCredential(){
		// The result is null only when the last stored login status is exactly "Failed".
		boolean returnNull = (StoreMgr.CredentialStore.LastLoginStatus().compareTo("Failed") == 0) ? true : false;

		DAOInstanceData data = null;
		if( !returnNull ){
			data = new DAOInstanceData();
			data.InstanceId = 206;
			data.DataList = new Vector();

			// Only the email field of the group metadata contributes. Its value comes from the
			// credential store, or from the layout manager's data when the store is empty, and it
			// is sent under the registration-code property id with the field's path.
			DAOADTGroup group = (DAOADTGroup)_daoADTComposite.Meta;
			if( group != null && group.Fields != null ){
				for( int i=0; i < group.Fields.length; i++){
					DAOADTGroupProperty property = group.Fields[i];

					if( property.Id == Constants.Property.PROPID_ATTENDEE_EMAIL ){
						String value = StoreMgr.CredentialStore.GetUser();
						if( value == null || "".equals(value) )
							value =  Application.getTheLM().getData( property.Id );

						data.DataList.addElement( new DAOPropertyData(Constants.Property.PROPID_CONF_REG_CODE_DUMMY, property.Path, value) );
					}
				}
			}
		}

		return data;
	}

	/**
	 * Marking the status "Failed" makes the next GetRegisterCredential return null; the token,
	 * user id and stored user are cleared as well.
	 */
	void ResetAttendeeCredential(){
		StoreMgr.CredentialStore.StoreLoginStatus("Failed");
		Application.setUserToken( ""); 
		Application.setUserId(0);
		StoreMgr.CredentialStore.StoreUser("");
	}

	/**
	 * Transport errors show "Login failed", and auth errors show the server message; both reset
	 * the credentials. Because finally runs even after return, the message is shown there, and an
	 * exception resets the credentials but shows nothing since msg stays null.
	 */
	void handleRegister( Response resp, Cookie cookie )
	{
		String msg = null; 
		boolean error = false;
		try{
			ErrorObject err = resp.getError();
			if( err.getErrorCode() != 0 ){
				msg = "Login failed";

				ResetAttendeeCredential();
				error = true;
				return;
			}

			DAOAuthResult result = (DAOAuthResult)resp.getRetObject();
			if( result.ErrorCode != 0 ){
				msg = result.ErrorMsg;
				ResetAttendeeCredential();
				error = true;
				return;
			}	

			// On success, builds the credential from the stored user before the other overload
			// persists it.
			handleRegister( result, cookie, GetRegisterCredential());

		}catch (Exception e ) {
			error = true;
			RenvoliaException.InnerException(e);
			ResetAttendeeCredential();
		}
		finally {
			if ( true == error )
			{
				if ( null != msg )
				{
					Confirmation.showStatus(msg);
				}
			}
		}
	}


	/** 
	 * Handle Attendee Register
	 */
	void handleRegister( DAOAuthResult result, Cookie cookie, DAOInstanceData instData){
		// PersistCredential clears the status first, so "Success" must be written after it. A
		// failure here is logged, and the login data below is still applied.
		try {
			PersistCredential( instData );
			StoreMgr.CredentialStore.StoreLoginStatus("Success");
		}catch (Exception ex)
		{
			RenvoliaException.InnerException(ex);
		}

		String loginDataJson = result.Data;
		// Store the login data from the JSON
		Application.getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_LOGIN_DATA, loginDataJson);
		Application.setUserToken(result.Token);
		Application.setUserId( result.UserId );
		Application.setAttendeeType("13");	//Hardcoded Allready Loginned Default user  as 13
		Application.getTheLM().setData(Constants.Property.PROP_USERID, Integer.toString(result.UserId));
		Application.setHomeLayoutId( result.NextLayoutId);
		// Called last, after the token, user id and home layout are set.
		Application.didLogin(); // Call didLogin
	}


	/**
	 * Returns true when the action was consumed here, which only id 12000358 does, and sends param
	 * as a DAOInstanceData to the purchase manager.
	 */
	protected boolean handleCustomAction(DAOAction action, Object param) {
		boolean retVal = false;
		switch(action.Id){
			// register to Program 
			case 12000358:
				{
					ActionNotify an = new ActionNotify(this, action.Id);
					Cookie cookie = new Cookie("Action", Integer.toString(action.Id));
					Application.getThePurchaseManager().purchaseProdcut(cookie,an, (DAOInstanceData)param);
					retVal = true;
				}
			break;
		}
		return retVal;
	}

	/**
	 * Tries the custom handler first, then the id-specific cases, then the action's Mode. Only
	 * mode 4, or a WebSvc action with a method name, reaches the abstract handling at the end.
	 */
	public void notifyAction(int actionid, Object param) {
		DAOCompositeAction compaction = getCompositeAction(actionid);
		DAOAction action = getAction(actionid);

		if(!handleCustomAction(action,param)) {
			switch (action.Id) {
				// Object 10024 is always synced. For example, 12000349 syncs [10024, 10040,
				// 10052], 12000350 syncs [10024, 10055], and 12000353 syncs [10024].
				case 12000349:
				case 12000350:
				case 12000353:
					{
						Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION", Integer.toString(action.Id), action);
						Vector vSyncObjects = new Vector();
						vSyncObjects.add(new Integer(10024));
						if (12000349 == action.Id) {
							vSyncObjects.add(new Integer(10040));
							vSyncObjects.add(new Integer(10052));
						}
						if (12000350 == action.Id) {
							vSyncObjects.add(new Integer(10055));
						}
						int size = vSyncObjects.size();
						Integer[] syncObjects = new Integer[size];
						for (int i=0; i<size; i++) {
							syncObjects[i] = (Integer)vSyncObjects.elementAt(i);
						}
						ActionNotify an = new ActionNotify(this, action.Id);
						Application.getTheVM().syncDataOnAction(syncObjects, an, cookie);
					}
					return;

				case 12000549:
					{
						// Breaks out of the id switch only, so the action's Mode is still handled
						// afterwards.
						Application.doAnonymousLogin();
						break;
					}

				// Saves the entered credential, then sends the register-login request with that
				// credential in the cookie, the login layout id, the "app" key and the device
				// IMEI.
				case 12000550: {
					// Handle register request
					PersistCredential((DAOInstanceData)param);
					// Lauch the login page
					int LoginlayoutId = Constants.Layout.LAYOUT_MCAAV_DISGUISE_LOGIN;
					String appkey = "app";
					String imei = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();	

					Cookie cookie = new Cookie("EZREADER_REGISTER_LOGIN",
							null, GetRegisterCredential());
					ActionNotify an = new ActionNotify(this, action.Id);
					try {
						CommMgr.execute(true, cookie, "EZREADER_REGISTER_LOGIN", an,
							new Object[] { param, new Integer(LoginlayoutId),appkey, imei });
					} catch (Exception e) {
						RenvoliaException.InnerException(e);
						e.printStackTrace();
					}
					return;
				}
			}

			switch (action.Mode) {
				case Constants.ActionMode.None:

					_layout.Notify(action.EventId, _layoutCell._daoLSCell.Ordinal, null, "", "", "");
					return;

				// Links are disabled before the call, and without a method name nothing is called.
				case Constants.ActionMode.WebSvc:
					SetAllLinks("disabled");
					if (action.MethodName != null && !"null".equals(action.MethodName)) {
						try {
							String methodName = ServiceHelper.getServiceName(action);
							String[] pmList = ServiceHelper.getServiceParamList(compaction);
							String rettype = ServiceHelper.getServiceReturnType(compaction);
							// Call the method
							ActionNotify an = new ActionNotify(this, action.Id);
							// The gathered parameter is wrapped as the only argument of the
							// service call.
							CommMgr.execute(true, new Cookie("ACTION"), null, methodName, pmList, rettype, an, false, new Object[]{param});
						} catch (Exception e) {
							RenvoliaException.InnerException(e);
							e.printStackTrace();
						}
						break;
					}
					return;

				case 4: // Predefined services available in client.
					break;

				case Constants.ActionMode.ClFilterAction:
					SetAllLinks("disabled");
					if (action.Params != null) {
						try {
							//parameters
							String[] pmList = { action.Params };
							// Call the method
							ActionNotify an = new ActionNotify(this, action.Id);
							CommMgr.executeCF(true, new Cookie("ACTION"), null, pmList, an, false, new Object[]{param});
							// The follow-up action runs as soon as executeCF returns, with a null
							// parameter.
							if (action.Id == 12000474) {// Run the follow-up action after sending the survey response
								notifyAction(12000459, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return;

				case Constants.ActionMode.ClAction:
					SetAllLinks("disabled");
					if (action.Params != null) {

						try {
							//parameters
							String[] pmList = { action.Params };
							// Call the method
							ActionNotify an = new ActionNotify(this, action.Id);
							
							String methodName = action.MethodName;
							String rettype = ServiceHelper.getServiceReturnType(compaction);

							CommMgr.executeCL(true, new Cookie("ACTION"), null, methodName, pmList, rettype, an, false, new Object[]{param});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return;

				default:
					return;
			}

			// Set the correct Id for created instance
			if (actionid == Constants.ActionId.ACTION_ASH_VIEW_ABSTRACT) {
				DAOInstanceData instData = (DAOInstanceData)param;
				int instanceId = instData.InstanceId;
				String abstractText = null;
				for (int i=0, length = instData.DataList.size(); i<length; i++) {
					DAOPropertyData propData = (DAOPropertyData)instData.DataList.elementAt(i);
					if (Constants.Property.PROPID_CONFEX_PAPER_ABSTRACT == propData.Id) {
						abstractText = propData.Value;
						break;
					}
				}

				if (abstractText == null || abstractText.length() == 0) {
					// Sync data
					ActionNotify an = new ActionNotify(this, action.Id);
					// Handle custom sync!
					Cookie cookie = new Cookie("DATASYNC_CUSTOMACTION",
							Integer.toString(action.Id), action);
					try {
						CommMgr.execute(true, cookie, "CU_GET_MOBJECTS_ID", an,
							new Object[] { Integer.toString(Constants.ObjectIds.OBJID_CONFEX_ABSTRACT), Integer.toString(instanceId), "0"});
					} catch (Exception e) {
						RenvoliaException.InnerException(e);
					}
				}
				else {
					// Raise the event
					_layout.Notify(action.EventId, _layoutCell._daoLSCell.Ordinal, null, "", "", "");
				}
			}
		}
	}
	/**
	 * Does a case-insensitive linear search and returns the first matching value, or "" when there
	 * is no data or no match.
	 */
	public String getCDValue(String name){

		if( _daoADTComposite.Composite.CompositeData != null ){

			for( int i = 0; i<_daoADTComposite.Composite.CompositeData.length; i++){
				DAOCompositeData data = _daoADTComposite.Composite.CompositeData[i];

				String dataname = data.Name.toLowerCase();
				if( dataname.compareTo(name.toLowerCase()) == 0 )
					return data.Value;
			}

			return "";
		}		
		else 
			return "";
	}

	/**
	 * Uses defaultValue when the stored value is null or empty.
	 */
	public String getCDValue(String name,String defaultValue){

		// first, use getCDValue() to retrieve value
		String value = getCDValue( name );

		// check if the string is valid
		if (value == null || value.equals(""))
		{
			// the string is not valid, use the provided default value
			value = defaultValue;
		}

		return value;
	}

	
	/**
	 * Only "true" or "false", in any case, override the default, so a value such as "yes" returns
	 * defaultValue.
	 */
	public boolean getCDValue(String name,boolean defaultValue){

		// first, use getCDValue() to retrieve value
		// set value to lower case to ensure consistency
		String value = getCDValue( name ).toLowerCase();

		// check if the string represents a valid boolean value
		// if it does, attempt to convert its value
		if ( value.equals( "true" ) )
		{
			defaultValue = true;
		}
		else if ( value.equals( "false" ) )
		{
			defaultValue = false;
		}
		// else the string does not represent a valid boolean value, use
		// the provided default 

		return defaultValue;
	}

	
	/**
	 * Non-empty values must be numeric, so "abc" throws NumberFormatException instead of falling
	 * back to the default.
	 */
	public int getCDValue(String name,int defaultValue){
		// first, use getCDValue() to retrieve value
		String value = getCDValue( name ).toLowerCase();

		// check if the string represents a valid int value
		if ( ( value != null ) && ( !value.equals("") ) )
		{
			defaultValue = Integer.parseInt( value );
		}

		return defaultValue;
	}

	/**
	 * Reloads the instance currently shown, passing the given cookie to the subclass Load.
	 */
	public void Refresh( Cookie cookieObj ) throws Exception
	{
		// Check for dirty values
		this.isDirty();

		// Load again
		Load(cookieObj, _instanceId);
	}

	/**
	 * The type argument is ignored, and every message goes to the status display.
	 */
	protected void setStatus(String message, int type){
		Confirmation.showStatus(message);
	}

	public abstract void New();

	public abstract void Reset();

	public abstract String getValue(String name);

	public abstract void setValue(String name, String value);

	public abstract void Load(Cookie cookieObj, int instanceId);
	public abstract void Load(Cookie cookieObj, String id);

	public abstract Composite Clone(Layout layout, LayoutCell layoutcell);

	/**
	 * Dispatches a layout event to this composite. Each call ends by redrawing the actions, even
	 * for event types that are not handled.
	 */
	public void Invoke(Vector loadContext, int pubOrdinal, int transformEvent){

		switch(transformEvent){
			case Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_RESET:
				Reset();
				break;

			case Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_NEW:
				New();

				// Massage with the values
				int size = loadContext.size();
				for( int i=0; i<size; i++){
					LayoutContext lc = (LayoutContext)loadContext.elementAt(i);
					int prop = lc._tranformPropId;
					if( prop > 0 ){
						String value = "";
						if( lc._value != null )
							value = lc._value.toString();

						setValue(Integer.toString(prop), value);
					}
				}

				break;

			case Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_REFRESH:
				try{
					// Refresh errors are logged, not rethrown.
					Refresh(null);
				}catch (Exception e) {
					RenvoliaException.InnerException(e);
					e.printStackTrace();
				}
				break;	

			case Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_LOAD:

				// Only the first context entry is used. A value of "17" calls Load(null, 17),
				// while "abc" makes parseInt throw and goes to Load(null, "abc").
				LayoutContext lc = (LayoutContext)loadContext.elementAt(0);
				try{
					int instid = Integer.parseInt(lc._value.toString()); 
					Load(null,instid);
				}catch (Exception e ) {
					//Catch it here and  Convert it into an String value
					String id = lc._value.toString(); 
					// Any exception here, including one thrown by Load, sends the raw value to
					// the string overload instead.
					Load(null,id);
				}
				break;

		}
		_devComposite.redrawActions();
	}

	// Set/get Dirty states
	protected void setDirty( boolean dirty ){
		// The dirty state lives in the device composite, not in this class.
		_devComposite.setDirty(dirty);	
	}

	public boolean isDirty(){
		return _devComposite.isDirty();
	}

	public boolean IsLoadCompleted(){
		return _loadCompleted;
	}

	protected void setLoadCompleted(){
		_loadCompleted = true;
	}
	public void set_container(IDevContainer _container) {
		this._container = _container;
	}
	public IDevContainer get_container() {
		return _container;
	}
	public void set_propColorsHash(Hashtable _propColorsHash) {
		this._propColorsHash = _propColorsHash;
	}
	public Hashtable get_propColorsHash() {
		return _propColorsHash;
	}

	 /**
     * Returns the condition values; none by default.
     */
    public Vector getConditionValues(boolean detailedView){
        return null;
    }

	public void setHasConditionalActions( boolean hasConditionalActions )
	{
		this.hasConditionalActions = hasConditionalActions;
	}
	public boolean hasConditionalActions( )
	{
		return this.hasConditionalActions;
	}
	/**
	 * @param _compositeTitle - Sets Composite Title
	 */
	public void setCompositeTitle(String _compositeTitle) {
        this._compositeTitle = _compositeTitle;
    }
	/**
	 * @return - returns name which is configured in meta data as compositeTitle
	 */
	public String getCompositeTitle() {
        return _compositeTitle;
    }
	
	/**
	 * @param _LayoutTitle - Sets Layout Title
	 */
	public void setLayoutTitle(String _LayoutTitle) {
        this._LayoutTitle = _LayoutTitle;
    }
	/**
	 * @return - returns name which is configured in meta data as LayoutTitle
	 */
	public String getLayoutTitle() {
        return _LayoutTitle;
    }
	/**
	 * Returns false only when Error is nonzero and PropError is non-empty, showing a numbered
	 * list. Two failures produce "Following Field(s) are invalid", then "1: Email: Mandatory
	 * field" and a second numbered line.
	 */
	protected boolean validateResp(DAOOpResult result) {
		int error = result.Error;
		String message = "";
		if (error != 0 && result.PropError != null) {
			int length = result.PropError.length;
			if (length > 0) {
				message = "Following Field(s) are invalid";
				for (int i = 0; i < length; i++) {
					message += "\n" + (i+1) + ": " + result.PropError[i].Name + ": " + errorMessage(result.PropError[i].Error);
				}
				if (length > 0) {
					Confirmation.showStatus(message);
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Maps a property failure code to short text for validateResp, and any unlisted code gives
	 * "Error".
	 */
	public String errorMessage(int errorCode) {

		String s;

		switch (errorCode) 
		{
			case Constants.PropertyFailure.GENERALERROR :
				s="An error occured.";
				break;

			case Constants.PropertyFailure.MANDATORYPROPERTYFAILURE :
				s="Mandatory field";
				break;

			case Constants.PropertyFailure.UNIQUEPROPERTYFAILURE :
				s="Unique field";
				break;

			case Constants.PropertyFailure.PATTERNPROPERTYFAILURE :
				s="Pattern failure";
				break;

			case Constants.PropertyFailure.PROPERTYSIZEFAILURE :
				s="Exceeds the length";
				break;

			case Constants.PropertyFailure.FORMATPROPERTYFAILURE :
				s="Format failure";
				break;

			case Constants.PropertyFailure.OUTOFRANGEPROPERTYFAILURE :
				s="Out of range";
				break;

			case Constants.PropertyFailure.OUTOFENUMPROPERTYFAILURE :
				s="Invalid selection";
				break;

			case Constants.PropertyFailure.INSTANCEDATAINVALID :
				s="Invalid instance data";
				break;
			case Constants.PropertyFailure.PASSWORDMISMATCHFAILURE:
				s="Passwords do not match";
				break;
				  
			default :
				s="Error";
				break;
		}
		return s;
	}
}
