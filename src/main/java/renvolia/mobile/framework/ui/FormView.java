/*
 * Renders a data-entry form from group metadata, loads one instance into it through a filter run,
 * and sends edits back through create or update service calls. Render must run first, because it
 * sets _group and _devFormView, reads the flags, builds a constraint lookup and creates one
 * control per field. The load methods send a filter request with this object as the notify target,
 * and Notify later dispatches each response by its cookie method name to loadData, handleSave,
 * delete handling or loadImage. The order of _group.Fields is shared state: it fixes control order
 * and is matched by position against the response values. The dirty flag makes Load, New and
 * Cancel show a confirmation first, while the DiscardingChanges variants clear it and act at once.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.composite.IDevFormView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOConstraint;
import renvolia.mobile.framework.serialization.DAOConstraintRange;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Form composite that is also the response target for its own service calls, so every asynchronous
 * result comes back through Notify.
 */
public class FormView
    extends Composite
    implements INotify
{
    /**
     * Device-side view taken from getDevComposite in Render; every value read, write and field
     * removal goes through it, keyed by the field uid.
     */
    protected IDevFormView _devFormView;
    /**
     * Group metadata cast from the composite's Meta in Render; its Fields array is walked by index
     * in Render, loadData, the data getters and resetForm, so all of them see the same order.
     */
    protected DAOADTGroup _group;
    /**
     * Holds an Integer or a String depending on whether LoadDiscardingChanges or
     * Load(Cookie, String) ran last. Refresh branches on the runtime type, so one of them must have
     * run first.
     */
    private Object _instanceIdIntOrString = null;

    /**
     * Flags read in LoadCompData with false as default. When useCtxFilter is true, the filter runs
     * without an id condition and an id of zero or less still runs the filter instead of opening a
     * new form.
     */
    boolean useCtxFilter = false;
    boolean useCtxTZ = false;
    /**
     * When set, a successful create does not reload the form, and save messages are reduced to the
     * server text or suppressed.
     */
    boolean noInstance = false;
    boolean useGfm = false;
    boolean showSplProperty = false;
    /**
     * Only passed on to the view in init; this class does not read it again.
     */
    boolean neverDirty = false;

    /**
     * A value of -1 means unset; Render turns on showSplProperty only when both of these are
     * greater than zero.
     */
    int titleProperty = -1;
    int imageProperty = -1;

    public FormView()
    {
    }

    public FormView(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite)
    {
        super(layout, layoutCell, daoADTComposite);
    }

    public boolean UseCtxTZ()
    {
        return useCtxTZ;
    }
    @Override
    public Composite Clone(Layout layout, LayoutCell layoutCell)
    {
        // The copy shares the same composite definition object but none of the loaded state; its
        // flags keep their defaults until LoadCompData runs on it.
        FormView f = new FormView();
        f._daoADTComposite = _daoADTComposite;
        f._layout = layout;
        f._layoutCell = layoutCell;
        return f;
    }
    @Override
    public void LoadCompData()
    {
        super.LoadCompData();
        // Each key is read with the default that applies when the composite data lacks it.
        useCtxFilter = getCDValue("UseCtxInFilter", false);
        useCtxTZ = getCDValue("UseCtxTZ", false);
        noInstance = getCDValue("NotTiedToInstance", false);
        useGfm = getCDValue("useGfm", false);
        titleProperty = getCDValue("TP", -1);
        imageProperty = getCDValue("TIP", -1);
        neverDirty = getCDValue("NeverDirty", false);
    }
    @Override
    public void Render(Vector loadContext)
    {
        super.Render(loadContext);
        // Runs after super.Render so the flags are current before they are passed to init below.
        LoadCompData();
        // For example, TP=3 with TIP=0 leaves showSplProperty false; both must be positive.
        if ((titleProperty > 0) && (imageProperty > 0)) {
            showSplProperty = true;
        }
        _group = (DAOADTGroup)_daoADTComposite.Meta;
        _devFormView = (IDevFormView)getDevComposite();

        // With no fields, no controls are created and RenderAction is not reached, so the form
        // gets no actions either.
        if (_group == null || _group.Fields == null)
        {
            return;
        }

        _devFormView.init(useGfm, getCompositeType(), showSplProperty, neverDirty);
        _devFormView.createCompositeHeader();

        // Values differ by constraint type: EnumOption[] for enums, IntRange for ranges and int[2]
        // for dimensions. The field's property type decides the cast when it is read back below.
        Hashtable htConstraints = new Hashtable();
        int i;

        if (_group.Constraints != null)
        {
            int size = _group.Constraints.length;

            for (i = 0; i < size; i++)
            {
                DAOConstraint constraint = _group.Constraints[i];

                if (Constants.ConstraintType.CT_ENUM == constraint.Type) // enumeration constraint
                {
                    if (constraint.Enums != null)
                    {
                        int eSize = constraint.Enums.length;
                        EnumOption[] options = new EnumOption[eSize];

                        for (int j = 0; j < eSize; j++)
                        {
                            options[j] = new EnumOption(constraint.Enums[j]);
                        }
                        // if same constraint id is in list multiple times, later values will over write earlier entries.
                        htConstraints.put(Integer.toString(constraint.Id), options);
                    }
                }
                else if (Constants.ConstraintType.CT_INTRANGE == constraint.Type) // range constraint
                {
                    // Range constraints with zero or several ranges are left out of the lookup. A
                    // non-numeric bound makes parseInt throw and ends Render.
                    if (constraint.Ranges != null && 1 == constraint.Ranges.length) {
                        DAOConstraintRange constrRange = constraint.Ranges[0];
                        IntRange intRange = new IntRange(Integer.parseInt(constrRange.MinValue), Integer.parseInt(constrRange.MaxValue));

                        htConstraints.put(Integer.toString(constraint.Id), intRange);
                    }
                }
                else if (Constants.ConstraintType.CT_DIMENSION == constraint.Type) // dimensions constraint, defaults to 60 x 60
                {
                    int XY[] = new int[2];
                    if (constraint.Dimensions == null) {
                        XY[0] = 60;
                        XY[1] = 60;
                        htConstraints.put(Integer.toString(constraint.Id), XY);
                    } else {
                        // Only the first Dimensions entry is used.
                        XY[0] = constraint.Dimensions[0].DimX;
                        XY[1] = constraint.Dimensions[0].DimY;
                        htConstraints.put(Integer.toString(constraint.Id), XY);
                    }
                }
            }
        }

        DAOADTGroupProperty gp;
        EnumOption options[];
        IntRange intRange;
        int XY[];

        int size = _group.Fields.length;

        // for this data source only property 1002314 stays visible
        if (12001300 == this.getDataSourceId())
        {
            // Runs before any control is created so the hidden flag reaches createControl. It
            // changes the shared metadata objects, so validateMandatoryFields and
            // getConditionValues also skip these fields later.
            for( i=0; i<size; ++i )
            {
                gp = _group.Fields[i];
                if (1002314 != gp.Id)
                {
                    gp.Visible = false;
                }
            }
        }

        for( i=0; i<size; ++i )
        {
            gp = _group.Fields[i];
            options = null;
            intRange = null;
            XY = null;

            if (gp.ConstraintIds != null && 0 != gp.ConstraintIds.length)
            {
                // The following code considers only the first constraint of the constraint ids list.
                int constraintId = gp.ConstraintIds[0];

                // The lookup key is the first constraint id as a string; a missing id leaves the
                // argument null. If the id maps to another kind of constraint than the property
                // type expects, the cast throws.
                if (Constants.PropertyType.PT_DROPDOWN == gp.Type)
                {
                    options = (EnumOption[]) htConstraints.get(Integer.toString(constraintId));
                }
                else if (Constants.PropertyType.PT_INLINEATTACHMENTURL == gp.Type ||
                         Constants.PropertyType.PT_ICONATTACHMENTURL == gp.Type)
                {
                    XY = (int[]) htConstraints.get(Integer.toString(constraintId));
                }
                else
                {
                    intRange = (IntRange) htConstraints.get(Integer.toString(constraintId));
                }
            }

            if (gp.Type == Constants.PropertyType.PT_TEXT && gp.Editable && gp.StringSize <= 0)
            {
                // editable fields of type 11 without a string size get a large default size.
                gp.StringSize = Constants.PropertySize.PT_TEXT;
            }

            // The uid passed here is the key that every later setValue, getValue and removeField
            // call uses for this control.
            _devFormView.createControl(gp.getUId(),
                                       gp.Type,
                                       gp.Name,
                                       gp.Mandatory,
                                       gp.Editable,
                                       gp.Visible,
                                       gp.StringSize,
                                       options,
                                       intRange,
                                       XY,
                                       useGfm);
        }
        // The view is shown explicitly only in the useGfm mode.
        if (useGfm) {
            _devFormView.show();
        }
        RenderAction();
    }
    @Override
    public void Refresh(Cookie cookieObj) throws Exception
    {
        isDirty();
        // Reloads the last requested id through the matching method. Both clear dirty, so
        // pending edits are dropped without confirmation. A form only opened as new has no id and
        // is left as it is.
        if (_instanceIdIntOrString instanceof String) {
            Load(cookieObj, (String)_instanceIdIntOrString);
        } else if (_instanceIdIntOrString != null) {
            LoadDiscardingChanges(cookieObj, ((Integer)_instanceIdIntOrString).intValue());
        }
    }
    @Override
    public void Load(Cookie cookie, int instId)
    {
        // When the form is dirty, the load is handed to a confirmation callback that carries the
        // Load action type and instId. The cookie is not passed along.
        if (this.isDirty() == true)
        {
            FormViewActionConfirmationCallBack fcb = new FormViewActionConfirmationCallBack(this, Constants.PredefActionType.Load, instId);
            Confirmation.show("This action will ignore all the changes made. Do you want to continue?", Constants.Dialog.OKCANCEL, fcb, _devComposite);
        }
        else
        {
            LoadDiscardingChanges(cookie, instId);
        }
    }

    /**
     * Loads without asking: clears dirty, then either opens a new form or sends the filter request
     * whose response reaches loadData through Notify.
     */
    public void LoadDiscardingChanges(Cookie cookie, int instId)
    {
        if (this.isDirty() == true)
        {
            setDirty(false);
        }
        // For example, instId 0 with useCtxFilter false calls New, which finds dirty already
        // cleared and resets without a prompt. The same id with useCtxFilter true runs the filter
        // and stores 0.
        if ( (instId <= 0) && (useCtxFilter == false) )
        {
            // caller wants a new object
            New();
        }
        else
        {
            // Stored as Integer so Refresh later reloads through this method.
            setInstanceIdIntOrString(new Integer(instId));
            DAOFilterRunInfo runInfo = new DAOFilterRunInfo();
            runInfo.FilterId = getDataSourceId();
            if (useCtxTZ == true)
            {
                // ask for datetime fields to be converted to local time.
                runInfo.ConvertLocal = true;
            }
            if (false == useCtxFilter)
            {
                DAOFilterConditionValue cValue = new DAOFilterConditionValue();
                // Ordinal 1 binds the id to the filter's first condition.
                cValue.Ordinal = 1;
                cValue.Value = Integer.toString(instId);
                runInfo.ConditionValues = new Vector();
                runInfo.ConditionValues.addElement(cValue);
            }
            // A null cookie is replaced by one whose method name makes Notify route the response
            // to loadData; a caller's cookie keeps its own method name.
            cookie = (cookie == null) ? new Cookie("EZREADER_RUN_FILTER") : cookie;
            try
            {
                // This method always blocks the UI.
                CommMgr.execute(true,                   // block user interface
                                cookie,                 // cookie object
                                "EZREADER_RUN_FILTER",  // method name
                                this,                   // notify object : this is where response will be available
                                new Object[] {runInfo});// Args
            }
            catch(Exception e)
            {
                // The error is passed on and also shown as a status message, so the form stays as
                // it was.
                RenvoliaException.InnerException(e);
                this.setStatus("Failed to load data. Error - " + e.toString(), 3);
            }
        }
    }
    /**
     * Applies a filter response to the controls. Reset runs first, so any failure path leaves an
     * empty form with instance id -1 before navigating back.
     */
    private void loadData(Response resp)
    {
        Reset();
        ErrorObject err = resp.getError();
        if (err.getErrorCode() != 0)
        {
            setStatus("Failed to load data. Error - " + err.getErrorCode() + ", " + err.getErrorMsg(), 3);
            Application.getTheApp().SimulateBack();
            return;
        }
        DAOInstanceData instData = (DAOInstanceData)resp.getRetObject();
        if (instData == null || instData.RecordList == null || instData.RecordList.size() == 0)
        {
            setStatus("Failed to load data.", 3);
            Application.getTheApp().SimulateBack();
            return;
        }
        // Only the first record is used, even if the filter returned more.
        DAOInstanceData data = (DAOInstanceData)instData.RecordList.elementAt(0);
        int size = data.DataList.size();

        // Values are matched to fields by position, not by id. For example, 5 fields and 4 values
        // writes nothing and takes the failure path at the end.
        if (size == _group.Fields.length)
        {
            DAOPropertyData propData;
            DAOADTGroupProperty gp;
            String value;
            // Both header uids are fetched once before the loop and compared to each property uid
            // below.
            String compHdrProp = super.getCompositeTitle();
            String lytHdrProp = super.getLayoutTitle();
            setInstanceId(data.InstanceId);
            for( int i=0; i < size; ++i )
            {
                propData = (DAOPropertyData)data.DataList.elementAt(i);
                // The device IMEI is put in first, so a property with that id shows the device
                // value rather than the server value.
                ReplaceSpecialPropValue(propData);
                gp = _group.Fields[i];
                value = propData.Value;
                if ((Constants.PropertyType.PT_DATETIME == gp.Type) || (Constants.PropertyType.PT_DATE == gp.Type) || (Constants.PropertyType.PT_TIME == gp.Type))
                {
                    // convert from json representation to ticks
                    value = Utilities.jsonStringToDateTicks(value);
                }
                if (Constants.PropertyType.PT_INLINEATTACHMENTURL == gp.Type || Constants.PropertyType.PT_ICONATTACHMENTURL == gp.Type) {
                    // The image is requested asynchronously with the property uid as context, and
                    // Notify later hands the bytes to loadImage. It uses the raw value, and no
                    // setValue is made here for these fields.
                    ImageMgr.getImage(new Cookie("GET_IMAGE", propData.getUId()), propData.Value, this);
                } else if (Constants.PropertyType.PT_DROPDOWN == gp.Type && gp.Editable == false) {
                    // here need to convert from enum index no to enum name.
                    if (value != null && value.compareTo("0") != 0) {
                        if (gp.ConstraintIds != null && (0 != gp.ConstraintIds.length)) {
                            if (value.length() > 0) {
                                // The following code considers only the first constraint of the constraint ids list.
                                int constraintId = gp.ConstraintIds[0];
                                int constraintsize = (this._group.Constraints).length;
                                for (int j = 0 ; j < constraintsize; ++j)
                                {
                                    DAOConstraint constraint = this._group.Constraints[j];
                                    if ((Constants.ConstraintType.CT_ENUM == constraint.Type) && ((constraint.Id) == constraintId)) {
                                        for (int k = 0; k < ((constraint.Enums).length); ++k) {
                                            if ((constraint.Enums)[k].Index == Integer.parseInt(value)) {
                                                value = (constraint.Enums)[k].Name;
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        value = "";
                    }
                    _devFormView.setValue(propData.getUId(), value);
                } else {
                    // Title handling happens only in this branch, so dropdown and image properties
                    // never set a header.
                    if (propData.getUId().equals(lytHdrProp)) {
                        _container.setTitle(value);
                    }
                    if (propData.getUId().equals(compHdrProp)) {
                        _devFormView.setCompositeHeader(value);
                    }
                    _devFormView.setValue(propData.getUId(), value);
                }
                // Read-only fields other than checkboxes that end up null or empty are removed
                // from the form; editable fields stay even when empty.
                if (!(gp.Editable) && (Constants.PropertyType.PT_CHECKBOX != gp.Type)) {
                    if (value == null || value.equals("")) {
                        _devFormView.removeField(propData.getUId(), value);
                    }
                }

            }
            // Dirty is cleared only after every value is written, so the loaded values start as
            // the unedited state.
            setDirty(false);
            // Post-load actions and the load-completed state are set only on this successful path.
            RenderActionPostLoad();
            setLoadCompleted();
            return;
        }
        // Reached only when the value count differs from the field count.
        setStatus("Failed to load data.", 3);
        Application.getTheApp().SimulateBack();
    }
    private void setInstanceIdIntOrString(Object instanceId)
    {
        _instanceIdIntOrString = instanceId;
    }
    /**
     * Fills or removes an image field. prop is the uid stored in the GET_IMAGE cookie; an error
     * code, a null result or an empty byte array removes the field.
     */
    private void loadImage(String prop, Response resp)
    {
        ErrorObject err = resp.getError();
        if (err.getErrorCode() != 0 || resp == null || resp.getRetObject() == null)
        {
            _devFormView.removeField(prop,null);
        } else {
            byte[] bytecodes = (byte[])resp.getRetObject();
            if (bytecodes == null || bytecodes.length == 0) {
                _devFormView.removeField(prop,null);
            } else {
                _devFormView.setValue(prop, bytecodes);
            }
        }
    }
    /**
     * Checks each mandatory, visible field and builds one numbered message. For example, two
     * failures on Name and Email end the message with "\n1: Name\n2: Email". It returns false
     * after showing the message.
     */
    protected boolean validateMandatoryFields()
    {
        int length = _group.Fields.length;
        DAOADTGroupProperty gp;
        String message = "Please provide correct value for the following:";
        int count = 0;
        for( int i=0; i<length; ++i )
        {
            gp = _group.Fields[i];

            if ((gp.Mandatory) && (gp.Visible)) {
                boolean valid = isValid(gp.Type, gp.getUId(), gp.Editable);
                if (false == valid) {
                    count++;
                    message = message + "\n" + count + ": "  + gp.Name;
                }
            }
        }
        if (count > 0) {
            Confirmation.showStatus(message);
            return false;
        }
        return true;
    }

    /**
     * Fields that isFieldEditable rejects always pass. A checkbox passes unless its value is null
     * or "false" in any case; other types need a non-blank value, and email values must also pass
     * the view's check.
     */
    boolean isValid(int type, String Uid, boolean editable) {
        boolean isValid = true;
        if (isFieldEditable(type, editable)) {
            String value = getValue(Uid);
            if (type == Constants.PropertyType.PT_CHECKBOX) { // boolean field, must be checked
                if (value == null || value.equalsIgnoreCase("false")) {
                    isValid = false;
                }
            } else {
                if (value == null || value.trim().equals(""))
                    isValid = false;
                else {
                    if (type == Constants.PropertyType.PT_EMAIL) { // e-mail field
                        isValid = _devFormView.validateEmail(value);
                    }
                }
            }
        }
        return isValid;
    }

    @Override
    public void New()
    {
        // Uses the same confirmation pattern as Load, with the New action type and id 0.
        if (this.isDirty() == true) {
            FormViewActionConfirmationCallBack fcb = new FormViewActionConfirmationCallBack(this, Constants.PredefActionType.New, 0);
            Confirmation.show("This action will ignore all the changes made. Do you want to continue?", Constants.Dialog.OKCANCEL, fcb, _devComposite);
        } else {
            // Defaults are applied, then conditional actions are rendered again, because resetForm
            // removed them.
            resetForm(true);
            if (super.hasConditionalActions()) {
                super.RenderActionPostLoad();
            }
        }
    }

    /**
     * Called when the user has agreed to drop changes: dirty is cleared first so nothing asks
     * again.
     */
    public void NewDiscardingChanges()
    {
        setDirty(false);
        resetForm(true);
        if (super.hasConditionalActions()) {
            super.RenderActionPostLoad();
        }
    }

    @Override
    public void Reset()
    {
        // Clears every control to null, which dropdowns turn into "0"; it also sets instance id -1
        // and clears dirty.
        resetForm(false);
    }

    /**
     * Checks run in order: field validation, then mandatory fields, then the dirty flag. A clean
     * form sends nothing and shows no message.
     */
    public void Save()
    {
        if (this.ValidateFields() == false) {
            Confirmation.showStatus("Data is not valid");
            return;
        }
        if (validateMandatoryFields() == false) return;
        if (this.isDirty() == true) {
            // gather all the data and send it to server
            DAOInstanceData instData = getInstanceData(false);
            try
            {
                // Any id below 1, such as the -1 set by resetForm, is treated as a new instance.
                // The response comes back through Notify under the cookie's method name.
                if (getInstanceId() < 1)
                {
                    CommMgr.execute(true,
                                    new Cookie("EZSERVICE_CREATE_INSTANCE"),
                                    "EZSERVICE_CREATE_INSTANCE",
                                    this,
                                    new Object[] {instData, null});
                }
                else
                {
                    CommMgr.execute(true,
                                    new Cookie("EZSERVICE_UPDATE_INSTANCE"),
                                    "EZSERVICE_UPDATE_INSTANCE",
                                    this,
                                    new Object[] {instData, null});
                }
            }
            catch(Exception e)
            {
                RenvoliaException.InnerException(e);
                this.setStatus("Save failed. Error - " + e.toString(), 3);
            }
        }
    }


    private String getErrorMessage(DAOOpResult result) {
        return result.Msg;
    }

    /**
     * Handles create and update results. It returns on any error without touching dirty, so the
     * user's edits stay pending.
     */
    protected void handleSave(boolean newInstance, Response resp)
    {
        ErrorObject err = resp.getError();
        if (err.getErrorCode() != 0)
        {
            setStatus("Save failed. Error - " + err.getErrorCode() + ", " + err.getErrorMsg(), 3);
            return;
        }
        DAOOpResult result = (DAOOpResult)resp.getRetObject();
        if (result == null)
        {
            setStatus("Save failed.", 3);
            return;
        }
        // A false result from validateResp ends handling here with no state change.
        if (validateResp(result) == false) return;
        int instId = result.ID;
        int error = result.Error;
        if (newInstance == true) {
            if ( (error != 0) || (instId <= 0)) {
                String errStr = getErrorMessage(result);
                // The separator is dropped for an empty message. For example, Msg "Duplicate"
                // gives "Save failed. Duplicate", and Msg "" gives "Save failed.".
                String strSeparator = ". ";
                if (errStr == null || errStr.equals(""))
                    strSeparator = "";
                // In the no-instance mode only the server text is shown.
                if (noInstance) {
                    setStatus(errStr, 3);
                } else {
                    setStatus("Save failed." + strSeparator + errStr, 3);
                }
                return;
            }
            // Dirty is cleared before Load so Load goes straight to LoadDiscardingChanges instead of
            // asking for confirmation.
            setDirty(false);
            // The id is stored even in the no-instance mode, so a later Save on this form takes
            // the update path.
            this.setInstanceId(instId);
            if (noInstance == false) {
                // A null cookie makes LoadDiscardingChanges create a filter cookie and block the
                // UI while the new instance reloads.
                this.Load(null, instId);
                this.setStatus("Item created successfully.", 1);
            }
        }
        else {
            if (error != 0) {
                String errStr = getErrorMessage(result);
                String strSeparator = ". ";
                if (errStr == null || errStr.equals(""))
                    strSeparator = "";
                setStatus("Save failed." + strSeparator + errStr, 3);
                return;
            }
            setDirty(false);
            if (false == noInstance) {
                this.setStatus("Saved successfully.", 1);
            }
        }
        // The layout is told about the save only on success, after both create and update; every
        // failure path returns before this line.
        _layout.Notify(Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_SAVE, _layoutCell._daoLSCell.Ordinal, null, "", "", "");
    }

    @Override
    protected DAOInstanceData getInstanceData(boolean getAll) {
        DAOInstanceData instData = new DAOInstanceData();
        instData.ObjectType = getObjectType();
        instData.InstanceId = getInstanceId();
        if (useCtxTZ) {
            instData.UseCtxTZ = true;
        }
        instData.DataList = getDataList(getAll);
        instData.RecordList = null;
        return instData;
    }

    /**
     * Each entry carries the field id, path and current control value, in Fields order.
     */
    Vector getDataList(boolean getAll) {
        Vector dataList = new Vector();

        if (_group != null && _group.Fields != null)
        {
            String value;
            int size = _group.Fields.length;
            for( int i=0; i<size; ++i )
            {
                DAOADTGroupProperty gp = _group.Fields[i];
                if (getAll == true || gp.Editable == true) {
                    value = getValue(gp.getUId());
                    DAOPropertyData propData = new DAOPropertyData(gp.Id, gp.Path, value);
                    dataList.addElement(propData);
                }
            }
        }
        return dataList;
    }

    @Override
    public Vector getConditionValues(boolean getAll) {
        int conditionOrdinal = 1;
        String value;
        Vector v = new Vector();

        if (_group != null && _group.Fields != null)
        {
            int size = _group.Fields.length;
            for( int i=0; i<size; ++i )
            {
                DAOADTGroupProperty gp = _group.Fields[i];
                if (getAll || gp.Editable == true) {
                    // hidden fields are left out of the conditions
                    if (gp.Visible == false){
                        continue;
                    }
                    value = getValue(gp.getUId());
                    v.addElement(FilterRequestLocal.createCondition(conditionOrdinal++, value));
                }
            }
        }
        return v;
    }

    /**
     * Uses the same confirmation pattern, with the Cancel action type. When clean, it tells the
     * layout at once, passing this cell's ordinal.
     */
    public void Cancel()
    {
        if (this.isDirty() == true) {
            FormViewActionConfirmationCallBack fcb = new FormViewActionConfirmationCallBack(this, Constants.PredefActionType.Cancel, 0);
            Confirmation.show("This action will ignore all the changes made. Do you want to continue?", Constants.Dialog.OKCANCEL, fcb, _devComposite);
        } else {
            _layout.Notify(Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_CANCEL, _layoutCell._daoLSCell.Ordinal, null, "", "", "");
        }
    }
    /**
     * Also used after a successful delete, so the form leaves with dirty cleared.
     */
    public void CancelDiscardingChanges()
    {
        setDirty(false);
        _layout.Notify(Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_CANCEL, _layoutCell._daoLSCell.Ordinal, null, "", "", "");
    }

    private void resetForm(boolean setDefaultValues)
    {
        //
        // Remove conditional actions if they were added by previous form set, otherwise
        // the old conditional actions will continue to appear in overflow area.
        //
        if (super.hasConditionalActions()) {
            _devComposite.removeAction(-1);
        }
        String value;
        DAOADTGroupProperty gp;

        if (_group != null && _group.Fields != null)
        {
            int size = _group.Fields.length;
            for( int i=0; i<size; ++i )
            {
                gp = _group.Fields[i];
                if (setDefaultValues)
                {
                    value = gp.DefaultValue;
                }
                else
                {
                    value = null;
                }
                // An empty dropdown is set to "0", the same no-selection value that loadData turns
                // into an empty display.
                if (Constants.PropertyType.PT_DROPDOWN == gp.Type && (null == value || value.equals(""))) {
                    value = "0";
                }
                _devFormView.setValue(gp.getUId(), value);
            }
            // The id and dirty flag are reset only when fields exist; without fields both keep
            // their values.
            setInstanceId(-1);
            setDirty(false);
        }
    }

    /**
     * prop may be a property id string or a uid. An id that matches a field is mapped to that
     * field's uid; anything else is passed to the view as is.
     */
    @Override
    public String getValue(String prop)
    {
        if (prop.equals("-1") && (10 != this.getCompositeType()))
        {
            // special handling: "-1" stands for the instance id.
            return Integer.toString(getInstanceId());
        }
        else if (prop.equals(Integer.toString(Constants.Property.PROPID_CONF_REGISTRATION_DEVICE_IMEI)))
        {
            // device IMEI property
            return Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
        }

        if (_group != null && _group.Fields != null)
        {
            // get the property uid corresponding to the passed property id
            int size = _group.Fields.length;
            DAOADTGroupProperty gp;
            String fldUId = prop;
            for( int i=0; i<size; ++i )
            {
                gp = _group.Fields[i];
                if (prop.equals(Integer.toString(gp.Id)))
                {
                    fldUId = gp.getUId();
                    break;
                }
            }

            return _devFormView.getValue(fldUId);
        }
        // Null is returned only when there is no group or field list.
        return null;
    }


    @Override
    public void setValue(String prop, String data)
    {
        if (prop.equals(Integer.toString(Constants.Property.PROPID_CONF_REGISTRATION_DEVICE_IMEI)))
        {
            // device IMEI property
            data = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
        }

        if (_group != null && _group.Fields != null)
        {
            // get the property uid corresponding to the passed property id
            int size = _group.Fields.length;
            DAOADTGroupProperty gp = null;
            String fldUId = prop;
            for( int i=0; i<size; ++i )
            {
                if (prop.equals(Integer.toString(_group.Fields[i].Id)))
                {
                    gp = _group.Fields[i];
                    fldUId = gp.getUId();
                    break;
                }
            }
            _devFormView.setValue(fldUId, data);
            // A prop that names no field by id has no flags to go by, so nothing is removed.
            if (gp != null && !gp.Editable && (Constants.PropertyType.PT_CHECKBOX != gp.Type)) {
                // Only null removes a field here, while loadData also removes fields with an empty
                // string.
                if (data == null) {
                    _devFormView.removeField(fldUId, data);
                }
            }
        }
    }

    @Override
    public void Notify(ExecutionContext ctx, Response resp)
    {
        Cookie cookie = (Cookie)ctx.getCookie();
        if (cookie.getMethod().equals("DATASYNC_CUSTOMACTION")) {
            // This is coming from the DataSync and carries only the changed properties.
            DAOAction context2 = ((DAOAction)cookie.getContext2());
            Application.getTheVM().processObjectSync(resp);
            if (cookie.getExtra("server update") != null) {
                // reload the form if its layout is the active one
                try {
                    // The extra must be an Integer; a missing or mismatched extra throws, and the
                    // catch below only prints it.
                    int layoutid = ((Integer)cookie.getExtra("active layoutid")).intValue();
                    if (layoutid == Application.getTheLM().getActiveLayout().getId()) {
                        Cookie refreshCookie = new Cookie("EZREADER_RUN_FILTER");
                        // Marks the reload as a refresh so Load(Cookie, String) does not block the UI.
                        refreshCookie.addExtra("is refresh", "true");
                        // Refresh reaches Load(Cookie, String) only for string ids; an integer id
                        // goes through LoadDiscardingChanges, which does not read the refresh
                        // extra.
                        Refresh(refreshCookie);
                    }
                }  catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
        }
        if (cookie.getMethod().equals("EZREADER_RUN_FILTER"))
        {
            loadData(resp);
        }
        else if (cookie.getMethod().equals("EZSERVICE_CREATE_INSTANCE"))
        {
            handleSave(true, resp);
        }
        else if (cookie.getMethod().equals("EZSERVICE_UPDATE_INSTANCE"))
        {
            handleSave(false, resp);
        }
        else if (cookie.getMethod().equals("EZSERVICE_DELETE_INSTANCE"))
        {
            // A failed delete shows the server message; success leaves through the cancel event
            // without a prompt.
            if (resp.getError().getErrorCode() != 0)
                setStatus(resp.getError().getErrorMsg(), 3);
            else
                CancelDiscardingChanges();
        }
        else if (cookie.getMethod().equals("GET_IMAGE"))
        {
            // Context1 is the property uid stored when loadData requested the image.
            this.loadImage(cookie.getContext1(), resp);
        }
    }
    @Override
    public void notifyAction(String cookie)
    {
        // The cookie must be an integer string or parseInt throws. Only -4, -3 and -2 are handled
        // here; every other value, including other negatives, goes to super.
        int actionid = Integer.parseInt(cookie);
        if (actionid < 0) {
            switch (actionid) {
                case Constants.PredefAction.Cancel : // cancel
                    Cancel();
                    return;
                case Constants.PredefAction.Save : // save
                    Save();
                    return;
                case Constants.PredefAction.Delete : // delete
                    try {
                        // Deletes with no confirmation, sending the object type and current
                        // instance id; the result comes back through Notify.
                        CommMgr.execute(true, new Cookie("EZSERVICE_DELETE_INSTANCE"), "EZSERVICE_DELETE_INSTANCE", this,
                                        new Object[] {new Integer(getObjectType()), new Integer(getInstanceId())});
                    } catch (Exception e) {
                        RenvoliaException.InnerException(e);
                    }
                    return;
                default:
                    break;
            }
        }
        super.notifyAction(cookie);
    }
    /**
     * Overwrites the value in place only for the IMEI property; every other property is left as it
     * is.
     */
    public void ReplaceSpecialPropValue(DAOPropertyData PropData) {
        if (Constants.Property.PROPID_CONF_REGISTRATION_DEVICE_IMEI == PropData.Id)
        {
            // device IMEI property
            PropData.Value = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
        }
    }
    /**
     * Returns true only for editable fields of a type that is not listed below; isValid uses this
     * to skip validation for every other field.
     */
    public static boolean isFieldEditable(int type, boolean editable) {
        if (editable) {
            switch (type) {
            // types that cannot be edited in the form
            case Constants.PropertyType.PT_OBJECT:
            case Constants.PropertyType.PT_OBJECTLIST:
            case Constants.PropertyType.PT_IDENTITY:
            case Constants.PropertyType.PT_FILEBROWSE:
            case Constants.PropertyType.PT_BINARY:
            case Constants.PropertyType.PT_INLINE:
            case Constants.PropertyType.PT_INLINEATTACHMENTURL:
            case Constants.PropertyType.PT_ICONATTACHMENTURL:
            case Constants.PropertyType.PT_FSATTACHMENT:
            case Constants.PropertyType.PT_CATEGORY:
            case Constants.PropertyType.PT_PERCENTAGE:
                return false;
            }
            return true;
        }
        return false;
    }
    @Override
    public void Load(Cookie cookie, String instId)
    {
        if (this.isDirty() == true)
        {
            setDirty(false);
        }
        setInstanceIdIntOrString(instId);
        DAOFilterRunInfo runInfo = new DAOFilterRunInfo();
        runInfo.FilterId = getDataSourceId();
        if (useCtxTZ == true)
        {
            // ask for datetime fields to be converted to local time.
            runInfo.ConvertLocal = true;
        }
        if (false == useCtxFilter)
        {
            DAOFilterConditionValue cValue = new DAOFilterConditionValue();
            cValue.Ordinal = 1;
            // Unlike LoadDiscardingChanges, there is no New() branch: the filter always runs, with
            // the id string used unchanged.
            cValue.Value = instId;
            runInfo.ConditionValues = new Vector();
            runInfo.ConditionValues.addElement(cValue);
        }
        cookie = (cookie == null) ? new Cookie("EZREADER_RUN_FILTER") : cookie;
        String isrefresh = (String)cookie.getExtra("is refresh");
        boolean blockUI = false;
        // The UI is blocked unless the "is refresh" extra is present and is something other than
        // "false". For example, absent or "false" blocks, and "true" does not.
        if ((isrefresh == null) || ((isrefresh != null) && (isrefresh.equals("false")))) {
            blockUI = true;
        }
        try
        {
            CommMgr.execute(blockUI,                   // block user interface
                            cookie,                 // cookie object
                            "EZREADER_RUN_FILTER",  // method name
                            this,                   // notify object : this is where response will be available
                            new Object[] {runInfo});// Args
        }
        catch(Exception e)
        {
            this.setStatus("Failed to load data. Error - " + e.toString(), 3);
        }
    }
}
