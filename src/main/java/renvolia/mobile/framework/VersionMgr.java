/*
 * Keeps the device's local database in step with the server for a configured set of object types.
 * The constructor loads per-type SQL and flags from MCSyncObject and per-type intervals from
 * MCSyncObjectExt into maps and null-terminated id arrays that the sync paths read. A sync check
 * sends the stored versions of due types. For each type the server reports as changed, a pull loop
 * requests changes after the stored version, writes rows, deletes and counters, saves the new
 * version and asks again, while syncCounter tracks when the whole batch is done. Forward sync
 * pushes locally queried rows first, and at start-up layout versions are compared so newer layouts
 * are stored before initialization resumes.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.serialization.DAOADTLayout;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.IDevContainer;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class VersionMgr implements INotify, ICustomRunnable
{
    /**
     * Static monitor shared by every instance. It guards the batch start in syncData, the
     * syncCounter completion check in processDataSync2, the interval map and the run-time table.
     * canRun takes it again through getSyncIntervalForObject, which works because Java monitors
     * are reentrant.
     */
    private static Object lock = new Object();
    /**
     * Held for the whole of DoForwardSync, so forward-sync runs from different threads execute one
     * after another.
     */
    private static Object fwdsynclock = new Object();
    /**
     * The caller appends a parenthesised list of quoted version keys. Columns come back as autoid,
     * id, data, access, and getSyncInfo reads the id at index 1 and the version at index 2.
     */
    private static String VERSIONSELECT  = "SELECT autoid,id,data,access from versionstore where id in ";
    /**
     * The ten columns are read by position in the constructor, so their order here must match the
     * order of the col++ reads there; the single parameter is the database type code.
     */
    private static String SYNCOBJSELECT = "SELECT cObjectType,cSchemaSQL, cExistenceSQL, cInsertSQL,cUpdateSQL,cDeleteSQL,cForwardSyncSQL,cForwardSyncUpdateFilter,cRunSchema,cNeedsLogin from MCSyncObject where cClientDB = ?";
    /**
     * Two columns, object type then interval, read by position in InitializeSyncInterval.
     */
    private static String SYNCOBJINTERVALSELECT = "SELECT cObjectType, cSyncInterval from MCSyncObjectExt";
    /**
     * True while a pull started with any key other than CUSTOMACTION is running; read and written
     * only under SyncProgresslock.
     */
    private boolean syncInProgress;
    /**
     * True while a CUSTOMACTION pull is running; syncDataOnAction and syncData refuse to start
     * another while it is set.
     */
    private boolean UAsyncInProgress;
    private static Object SyncProgresslock = new Object();
    private static Object UASyncProgresslock = new Object();
    /**
     * Object types to pull, filled from index 0 in row order, with slots past the last filled one
     * left null, which is why readers stop at the first null. These four arrays are static, so
     * constructing another instance replaces them for all instances.
     */
    private static Integer[] syncObjectIds = null;
    /**
     * Subset of syncObjectIds whose needsLogin column is 0, used instead while the login screen is
     * showing.
     */
    private static Integer[] syncObjectIdsNoLogin = null;
    /**
     * Object types with a non-blank forward-sync query, in the same null-terminated layout as
     * syncObjectIds.
     */
    private static Integer[] syncObjectIdsFwdSync = null;
    private static Integer[] syncObjectIdsFwdSyncNoLogin = null;
    /**
     * Last pull time per object type and last forward-sync time, used to throttle syncCheck and
     * its forward sync.
     */
    private SyncRunningObjTable syncROT = new SyncRunningObjTable();
    /**
     * Set by syncDataOnAction together with syncCookie. When that CUSTOMACTION batch ends, it is
     * told with a null response, after which both are cleared.
     */
    private INotify syncDelegate = null;
    private Cookie syncCookie = null;
    /**
     * Set when a sync check reports object types with changes, cleared when a non-CUSTOMACTION
     * batch completes.
     */
    private boolean syncRequired = false;


    //BlockingQueue for VersionRequests.
    BlockingQueue _blockingQueue = null;
    /**
     * Used as the enclosing instance needed to create inner VersionInfo objects in
     * UpdateVersionManager.
     */
    StoreMgr.VersionStore sMgr;

    /**
     * Task id passed to runTask by the scheduler; reset to -1 when a check or a non-CUSTOMACTION
     * batch finishes.
     */
    private long _schedulerThrdId = -1;

    /**
     * Per-type SQL keyed by the object type's decimal string. Types missing from mapInsertSql get
     * no rows written by processDataSync or processObjectSync.
     */
    private Hashtable mapInsertSql = new Hashtable();
    private Hashtable mapUpdateSql = new Hashtable();

    /**
     * Delete and existence SQL are stored for every row, with a null column turned into an empty
     * string; processDataSync skips a delete statement of length 0.
     */
    private Hashtable mapDeleteSql = new Hashtable();
    private Hashtable mapExistsSql = new Hashtable();
    /**
     * Counter SQL per object type, possibly holding several statements joined by "@#" that
     * processDataSync splits and runs one by one.
     */
    private Hashtable mapNotificationsSql = new Hashtable();
    private Hashtable mapForwardSyncSql = new Hashtable();
    /**
     * Id of the local filter, as a decimal string, that DoForwardSync runs on each row the server
     * returns for that type.
     */
    private Hashtable mapForwardSyncUpdateFilter = new Hashtable();
    /**
     * Interval per object type keyed by Integer, unlike the string-keyed maps above; canRun treats
     * the value as seconds.
     */
    private Hashtable mapSyncInterval = new Hashtable();

    /**
     * Starts the queue worker on the BB device type, picks the database type, then reads one
     * MCSyncObject row per object type to fill the id arrays and SQL maps. When the query returns
     * no record list, the arrays and maps keep whatever they held and no intervals are loaded.
     */
    public VersionMgr()
    {
        int deviceType = Application.getTheConfigMgr().getIntValue(Constants.ConfigId.CONFIG_ID_DEVICETYPE);
        if(deviceType == Constants.Device.BB)
        {
            // On this device type Notify hands CU_GET_MODIFIEDOBJECTS_TS replies to this queue,
            // and the VersionRequests worker started next drains it; on other device types the
            // queue stays null.
            _blockingQueue = new BlockingQueue();

            VersionRequests versionRequests = new VersionRequests();
            ThreadMgr.Execute(false, null, null, versionRequests);
        }

        sMgr = new StoreMgr.VersionStore();
        String[] param;
        DAOInstanceData idata;

        // Sqlite is the default and only the Ultralite config value switches it; the same config
        // value also picks the counter SQL further down.
        int dbtype = Constants.Database.Sqlite;
        if(Application.getTheConfigMgr().getIntValue(Constants.ConfigId.CONFIG_ID_DBTYPE) == Constants.Database.Ultralite)
        {
            dbtype = Constants.Database.Ultralite;
        }

        param = new String[1];
        param[0] = Integer.toString(dbtype);
        idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(SYNCOBJSELECT, param);

        //Cache object types that need to be synced, existence sql, update sql
        if(idata.RecordList != null)
        {
            int size = idata.RecordList.size();

            // Each array is sized for the case of every row qualifying, and the counters beside
            // them track how many slots are used.
            syncObjectIds = new Integer[size];
            int syncObjectIdsCtr = 0;
            syncObjectIdsNoLogin = new Integer[size];
            int syncObjectIdsNoLoginCtr = 0;

            syncObjectIdsFwdSync = new Integer[size];
            int syncObjectIdsFwdSyncCtr = 0;
            syncObjectIdsFwdSyncNoLogin = new Integer[size];
            int syncObjectIdsFwdSyncNoLoginCtr = 0;


            DAOInstanceData row;
            DAOPropertyData typeProp, schemaProp, existenceProp, insertProp, updateProp, deleteProp, forwardSyncProp, filterProp, runSchemaProp, loginProp;
            for(int i=0; i<size; i++)
            {
                // Columns are taken strictly in SELECT order. A non-numeric object type, filter or
                // flag column makes Integer.parseInt throw out of the constructor.
                int col = 0;
                row = (DAOInstanceData)idata.RecordList.elementAt(i);
                typeProp = (DAOPropertyData)row.DataList.elementAt(col++);
                final int objecttype = Integer.parseInt(typeProp.Value);
                schemaProp = (DAOPropertyData)row.DataList.elementAt(col++);
                final String schemaSQL = schemaProp.Value;
                existenceProp = (DAOPropertyData)row.DataList.elementAt(col++);
                final String ExistenceSQL = existenceProp.Value;
                insertProp = (DAOPropertyData)row.DataList.elementAt(col++);
                final String InsertSQL = insertProp.Value;
                updateProp = (DAOPropertyData)row.DataList.elementAt(col++);
                final String UpdateSQL = updateProp.Value;
                deleteProp = (DAOPropertyData)row.DataList.elementAt(col++);
                final String DeleteSQL = deleteProp.Value;
                forwardSyncProp = (DAOPropertyData)row.DataList.elementAt(col++);
                final String ForwardSyncSQL = forwardSyncProp.Value;
                filterProp = (DAOPropertyData)row.DataList.elementAt(col++);
                final int ForwardSyncUpdateFilter = Integer.parseInt(filterProp.Value);
                runSchemaProp = (DAOPropertyData)row.DataList.elementAt(col++);
                final int runSchema = Integer.parseInt(runSchemaProp.Value);
                loginProp = (DAOPropertyData)row.DataList.elementAt(col++);
                int needsLogin = Integer.parseInt(loginProp.Value);

                // A null existence or delete statement becomes "", so its map entry still exists
                // and later lookups return a string rather than null.
                String existsSql = ExistenceSQL;
                String deleteSql = DeleteSQL;
                if(existsSql==null){existsSql ="";}
                if(deleteSql==null){deleteSql ="";}

                boolean addObject = true;

                //Object type 12000116 is not synced on device type 2
                if((objecttype == Constants.ObjectIds.OBJID_CONFEX_ABSTRACT) && (Constants.Device.BB == deviceType))
                {
                    addObject = false;
                }

                // Skipped types stay out of the pull lists but still get their SQL maps filled
                // below.
                if(addObject)
                {
                    if(needsLogin == 0)
                    {
                        syncObjectIdsNoLogin[syncObjectIdsNoLoginCtr++] = new Integer(objecttype);
                    }

                    syncObjectIds[syncObjectIdsCtr++] = new Integer(objecttype);
                }

                if(existsSql != null)
                {
                    mapExistsSql.put(Integer.toString(objecttype), existsSql);
                }
                // processDataSync applies updates only for object types present in mapInsertSql,
                // so a row with no insert SQL never has server data written.
                if(InsertSQL != null)
                {
                    mapInsertSql.put(Integer.toString(objecttype), InsertSQL);
                }
                if(deleteSql != null)
                {
                    mapDeleteSql.put(Integer.toString(objecttype), deleteSql);
                }
                if(UpdateSQL != null)
                {
                    mapUpdateSql.put(Integer.toString(objecttype), UpdateSQL);
                }

                // Trimming means a forward-sync column holding only spaces counts as absent, so
                // that type is left out of the forward-sync arrays and map.
                String fsSQL = (ForwardSyncSQL == null) ? null : ForwardSyncSQL.trim();
                if(fsSQL != null && fsSQL.length()>0)
                {
                    fsSQL = ForwardSyncSQL.trim();

                    if(needsLogin == 0)
                    {
                        syncObjectIdsFwdSyncNoLogin[syncObjectIdsFwdSyncNoLoginCtr++] = new Integer(objecttype);
                    }

                    syncObjectIdsFwdSync[syncObjectIdsFwdSyncCtr++] = new Integer(objecttype);

                    if(ForwardSyncSQL != null)
                    {
                        mapForwardSyncSql.put(Integer.toString(objecttype), fsSQL);
                    }
                }

                // Stored for every row, whether or not it has forward-sync SQL.
                mapForwardSyncUpdateFilter.put(Integer.toString(objecttype), Integer.toString(ForwardSyncUpdateFilter));
            }

            // Only reached when the sync-object query returned a record list.
            InitializeSyncInterval(); //Cache the sync interval for each object.

            if(Application.getTheConfigMgr().getIntValue(Constants.ConfigId.CONFIG_ID_DBTYPE) == Constants.Database.Ultralite)
            {
                // The three segments joined by "_IOrR_" stay one statement string and are passed
                // unchanged to execRawSql. Its single "?" receives the message count from the
                // server.
                String msgSql = "select count from itemcounter where counter like 'msg' and attendeeId = @ctx " +
                        "_IOrR_ insert into itemcounter (counter, count, attendeeid) values ('msg', 0, @ctx) " +
                        "_IOrR_ update itemcounter set count = (isnull(count, 0) + ?) where counter like 'msg' and attendeeId = @ctx ";
                mapNotificationsSql.put(Integer.toString(Constants.ObjectIds.OBJID_ATTENDEE_MSG), msgSql);
                String appt_sql =   "select count(*) from itemcounter where counter like 'APS' and attendeeId = @ctx " +
                        "_IOrR_ insert into itemcounter (counter, count, attendeeid) values ('APS', 0, @ctx) "+
                        "_IOrR_ update itemcounter set count = (isnull(count, 0) + ?) where counter like 'APS' and attendeeId = @ctx "+
                        " @#select count(*) from itemcounter where counter like 'APD' and attendeeId = @ctx "+
                        "_IOrR_ insert into itemcounter (counter, count, attendeeid) values ('APD', 0, @ctx) "+
                        "_IOrR_ update itemcounter set count = (isnull(count, 0) + ?) where counter like 'APD' and attendeeId = @ctx "+
                        "@#select count(*) from itemcounter where counter like 'APC' and attendeeId = @ctx "+
                        "_IOrR_ insert into itemcounter (counter, count, attendeeid) values ('APC', 0, @ctx) "+
                        "_IOrR_ update itemcounter set count = (isnull(count, 0) + ?) where counter like 'APC' and attendeeId = @ctx ";
                // The appointment entry holds three statements joined by "@#", one each for APS,
                // APD and APC; processDataSync binds the first, second and third counter values to
                // them in that order.
                mapNotificationsSql.put(Integer.toString(Constants.ObjectIds.OBJID_APPOINTMENT), appt_sql);
            }
            else if(Application.getTheConfigMgr().getIntValue(Constants.ConfigId.CONFIG_ID_DBTYPE) == Constants.Database.Sqlite)
            {
                // For this database type, mapUpdateSql becomes the same table as mapInsertSql, so
                // updateData receives the insert SQL as both statements.
                mapUpdateSql = mapInsertSql;
                // A single INSERT OR REPLACE adds the server's count to the current MSG value for
                // the attendee, starting from 0 when no row exists; for example, a stored 3 and a
                // count of 2 give 5.
                mapNotificationsSql.put(Integer.toString(Constants.ObjectIds.OBJID_ATTENDEE_MSG), "INSERT OR REPLACE INTO ItemCounter (Counter, Count, AttendeeId) VALUES ('MSG', " +
                        "IFNULL((SELECT Count FROM ItemCounter WHERE Counter = 'MSG' and attendeeId = @ctx), 0)+?, " +
                        "@ctx)");

                String appt_sql =   "INSERT OR REPLACE INTO ItemCounter (Counter, Count, AttendeeId) VALUES ('APS', " +
                        "IFNULL((SELECT Count FROM ItemCounter WHERE Counter = 'APS'), 0)+?, " +
                        "@ctx)"+
                        "@#INSERT OR REPLACE INTO ItemCounter (Counter, Count, AttendeeId) VALUES ('APD', " +
                        "IFNULL((SELECT Count FROM ItemCounter WHERE Counter = 'APD'), 0)+?, " +
                        "@ctx)"+
                        "@#INSERT OR REPLACE INTO ItemCounter (Counter, Count, AttendeeId) VALUES ('APC', " +
                        "IFNULL((SELECT Count FROM ItemCounter WHERE Counter = 'APC'), 0)+?, " +
                        "@ctx)";
                mapNotificationsSql.put(Integer.toString(Constants.ObjectIds.OBJID_APPOINTMENT), appt_sql);
            }
        }

        // Clears the flags and the counter so the first batch starts from zero.
        setSyncInProgress(false);

        fwdsyncInProgress = false;

        syncCounter = 0;
    }

    /**
     * Sends the device's IMEI id under CU_REGISTER_MOBILE_DEVICE with this object as receiver. The
     * answer comes back through Notify to processRegisterDevice, and an exception while sending is
     * ignored.
     */
    public void registerDevice()
    {
        String deviceId = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
        Cookie cookie = new Cookie("CU_REGISTER_MOBILE_DEVICE");
        try
        {
            CommMgr.execute(false, cookie,  "CU_REGISTER_MOBILE_DEVICE",this, new Object[] { deviceId });
        }
        catch(Exception ex)
        {
        }
    }

    //cache sync interval per object type
    private void InitializeSyncInterval()
    {
        try
        {
            synchronized(lock)
            {
                int col = 0;
                Integer objecttype;
                Integer interval;

                // Rows overwrite existing entries for the same type, and entries for types no
                // longer in the table are kept. A failure is logged and leaves the map as far as
                // it got.
                DAOInstanceData idatainterval = StoreMgr.FilterResultStore.GetRowsForRawSQL(SYNCOBJINTERVALSELECT, null);
                if(idatainterval.RecordList != null)
                {
                    int size = idatainterval.RecordList.size();
                    DAOPropertyData typeProp, intervalProp;
                    DAOInstanceData row;
                    for(int i=0; i<size; i++)
                    {
                        col = 0;
                        row = (DAOInstanceData)idatainterval.RecordList.elementAt(i);
                        typeProp = (DAOPropertyData)row.DataList.elementAt(col++);
                        objecttype = Integer.valueOf(typeProp.Value);
                        intervalProp = (DAOPropertyData)row.DataList.elementAt(col++);
                        interval = Integer.valueOf(intervalProp.Value);
                        mapSyncInterval.put(objecttype, interval);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            RenvoliaException.InnerException(ex);
        }
    }


    /**
     * Returns the cached interval for the type, falling back to the global auto-sync interval when
     * the type has no entry or the lookup throws.
     */
    public int getSyncIntervalForObject(Integer ot)
    {
        try
        {
            synchronized(lock)
            {
                if(mapSyncInterval.containsKey(ot))
                {
                    Integer ret = (Integer)mapSyncInterval.get(ot);
                    return ret.intValue();
                }
                else
                {
                    return Constants.GlobalConfig.GetMCAutoSyncInterval();
                }
            }
        }
        catch(Exception e)
        {
        }
        return Constants.GlobalConfig.GetMCAutoSyncInterval();
    }

    /**
     * Reports the flag set by processSyncCheck and cleared when a non-CUSTOMACTION batch
     * completes.
     */
    public boolean syncRequired()
    {
        return syncRequired;
    }

    /**
     * Sends the type, instance id and modified date of each locally stored layout version under
     * CU_GET_MODIFIEDOBJECTS. The reply reaches dropFromCache, which stores newer layouts and then
     * resumes start-up.
     */
    public void getObjectsToDrop()
    {
        try
        {
            Cookie cookie = new Cookie("CU_GET_MODIFIEDOBJECTS");

            Vector vLists = StoreMgr.VersionStore.GetVersionInfoTable(Constants.ObjectIds.LAYOUT);

            //No locally stored layout versions: resume initialization.
            if(0 == vLists.size())
            {
                // With nothing to compare no request is sent, so start-up is resumed here instead
                // of in dropFromCache.
                Application.init2();
                return;
            }

            int i;
            Vector datalist = null;
            DAOPropertyData objectTypeProp, instanceIdProp, dateProp;
            DAOInstanceData instanceData = new DAOInstanceData();
            instanceData.RecordList = new Vector();
            DAOInstanceData rldata;

            for(i=0; i<vLists.size(); i++)
            {
                StoreMgr.VersionStore.VersionInfo vInfo = (StoreMgr.VersionStore.VersionInfo)vLists.elementAt(i);
                //Send information about Layouts stored locally
                datalist = new Vector();

                objectTypeProp= new DAOPropertyData(Constants.Property.PROPID_OBJECTID, null,Integer.toString(vInfo._objectType));
                instanceIdProp= new DAOPropertyData(Constants.Property.PROPID_INSTANCEID, null,Integer.toString(vInfo._id));
                dateProp= new DAOPropertyData(Constants.Property.PROPID_MODIFIEDAT, null,vInfo._date);

                datalist.addElement(objectTypeProp);
                datalist.addElement(instanceIdProp);
                datalist.addElement(dateProp);

                rldata = new DAOInstanceData();
                rldata.DataList = datalist;
                rldata.RecordList = null;

                instanceData.RecordList.addElement(rldata);
            }

            // The request is one wrapper whose RecordList holds a three-property record per stored
            // layout.
            CommMgr.execute(false, cookie, "CU_GET_MODIFIEDOBJECTS", this, new Object[] {instanceData});
        }
        catch(Exception ex)
        {
            RenvoliaException.InnerException(ex);
        }
    }


    /** Notify implementation. */
    public void Notify(
            ExecutionContext ctx,
            Response resp
    )
    {
        // Dispatches a server reply by the method name stored in its cookie; names not listed
        // below are ignored.
        Cookie cookie=(Cookie)ctx.getCookie();
        String cookieMethod=cookie.getMethod();

        if(cookieMethod.equals("CU_GET_MODIFIEDOBJECTS"))
        {
            dropFromCache(resp);
        }
        else if(cookieMethod.equals("CU_GET_MODIFIEDOBJECTS_TS"))
        {
            int deviceType = Application.getTheConfigMgr().getIntValue(Constants.ConfigId.CONFIG_ID_DEVICETYPE);
            if(deviceType == Constants.Device.ADD)
            {
                // Context1 holds the sync key that syncData(int, int) put into the cookie, so the
                // reply is handled under the key of the batch that sent it. On the ADD device type
                // it is processed on the thread that delivered it.
                int key = Integer.parseInt(cookie.getContext1());
                Application.getTheVM().processDataSync(key, resp);
            }

            if(deviceType == Constants.Device.BB)
            {
                try
                {
                    // Queued replies are processed in arrival order by the VersionRequests worker.
                    // If the enqueue is interrupted, the reply is logged and not processed.
                    _blockingQueue.enqueue(new ctxResp(ctx, resp));
                }
                catch(InterruptedException e)
                {
                    RenvoliaException.InnerException(e);
                    Trace.WriteInfo("VersionManager.Notify", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        else if(cookieMethod.equals("CU_GET_MODIFIED_OBJECTS_INFO"))
        {
            processSyncCheck(resp);
        }
        else if(cookieMethod.equals("CU_REGISTER_MOBILE_DEVICE"))
        {
            // Both registration method names are handled the same way.
            processRegisterDevice(resp);
        }
        else if(cookieMethod.equals("CU_REGISTER_DOGGY_DEVICE"))
        {
            processRegisterDevice(resp);
        }
    }

    /**
     * The return value is unboxed as an Integer user id. A positive id with no error object, or
     * error code 0, is saved on the Application and in the layout manager's data before
     * registration is reported done.
     */
    void processRegisterDevice(Response response)
    {
        ErrorObject error = response.getError();
        int userId = (Integer)response.getRetObject();
        if(userId>0 && (error==null || error._ErrorCode == 0))
        {
            Application.setUserId(userId);
            Application.getTheLM().setData(Constants.Property.PROP_USERID, Integer.toString(userId));
            Application.didRegister();
        }
    }

    public void getModifiedObjects()
    {
        getObjectsToDrop();
    }

    /**
     * Saves the layout's modified date under a key made of the LAYOUT object id, "_" and the
     * instance id; for example, instance 42 gives the LAYOUT id followed by "_42".
     */
    public void UpdateVersionManager(int ObjectId, int ObjectInstanceId, String modifiedAt)
    {
        StoreMgr.VersionStore.VersionInfo vInfo = sMgr.new  VersionInfo(ObjectId, ObjectInstanceId, modifiedAt);
        StoreMgr.VersionStore.Persist(
                Integer.toString(Constants.ObjectIds.LAYOUT).concat("_").concat( (new Integer(ObjectInstanceId)).toString()), vInfo
        );
    }

    /**
     * Stores each layout in the reply and records its modified date, then resumes start-up.
     */
    public void dropFromCache(Response resp)
    {
        ErrorObject err = resp.getError();
        new ObjectTypes();

        try
        {
            // On an error reply nothing is stored, but start-up still resumes.
            if (err == null || err.getErrorCode() == 0)
            {
                DAOADTLayout[] array = (DAOADTLayout[])resp.getRetObject();

                for (int i = 0; (array != null) && (i < array.length); i++)
                {
                    DAOADTLayout daoadtLayout = array[i];

                    //store layout in data store
                    StoreMgr.LayoutStore.Persist(daoadtLayout.Layout.Id, daoadtLayout.webResponse);

                    //update version manager with new id
                    UpdateVersionManager(Constants.ObjectIds.LAYOUT, daoadtLayout.Layout.Id, daoadtLayout.Layout.modifiedAt);
                }
            }
        }
        catch (Exception ex)
        {
            RenvoliaException.InnerException(ex);
            return;
        }
        finally
        {
            // Runs after the return in the catch as well, so start-up resumes whether the reply
            // was applied, rejected or failed part way.
            Application.init2();
        }
    }

    /**
     * The argument is not read; this only resumes start-up.
     */
    public static void removeObjectsAndResumeInit(ObjectTypes objectTypes)
    {
        //resume initialization
        Application.init2();
    }

    /**
     * Asks for confirmation on the active layout's container. Any answer other than CANCEL calls
     * showSync(false) and runs a forward sync followed by a USER pull of the sync object types.
     */
    public void syncDataUser()
    {
        final IDevContainer container = Application.getTheLM().getActiveLayout().getContainer();
        IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();

        confirmation.show("You have chosen to synchronize your device with the latest information on the server. This may take several moments, do you want to continue?",
                Constants.Dialog.OKCANCEL, new ICallBack() {
            public void Call(CallContext ctx, Object data) {
                Integer ret = (Integer) data;
                container.endDialog(Constants.Dialog.OKCANCEL);

                if (Constants.ConfirmationResponse.CANCEL != ret.intValue()) {
                    Application.getTheLM().getActiveLayout().getContainer().showSync(false);
                    syncDataWithForwardSync(getObjectIdsToSync(), Constants.SyncKey.USER);
                }
            }
        }, container);
    }

    /**
     * Runs the local filter once per returned record, passing that record's property values as
     * strings in column order. Records without values are skipped, and a failing filter run is
     * logged without stopping the rest.
     */
    private void HandleFwdSyncResponse(int filterid,DAOInstanceData data)
    {
        int i,j;

        if(data.RecordList != null)
        {
            int size = data.RecordList.size();
            DAOInstanceData rldata;
            for(i=0; i<size; ++i)
            {
                rldata = (DAOInstanceData)data.RecordList.elementAt(i);
                if(rldata.DataList == null || rldata.DataList.size() <= 0)
                {
                    continue;
                }

                int datalistsize = rldata.DataList.size();
                Vector args = new Vector();

                for(j=0; j<datalistsize; ++j)
                {
                    args.addElement(((DAOPropertyData)rldata.DataList.elementAt(j)).Value.toString());
                }

                try
                {
                    FilterRequestLocal.RunFilter(filterid, args);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    Trace.WriteInfo("VersionMgr.HandleFwdResponse", e.getMessage());
                }
            }

        }
    }

    /**
     * Pushes rows picked by each type's forward-sync query to the server and feeds the reply rows
     * through that type's filter. Returns false if any query, the call or the reply handling
     * failed, and true otherwise, including when there was nothing to send.
     */
    public boolean DoForwardSync()
    {
        int deviceType = Application.getTheConfigMgr().getIntValue(Constants.ConfigId.CONFIG_ID_DEVICETYPE);
        // On this device type no forward sync takes place and success is reported.
        if(deviceType == Constants.Device.BB)
        {
            return true;
        }


        boolean ret = true;

        // The time is stamped before the in-progress check, so even a call that returns early
        // pushes back the next canFwdSync window.
        syncROT.UpdateFwdSyncRuntime();

        synchronized(fwdsynclock)
        {
            // The whole block holds fwdsynclock, so a call from another thread waits for the lock;
            // this flag returns early for a nested call from the thread already inside.
            if(fwdsyncInProgress)
            {
                return true;
            }

            fwdsyncInProgress = true;

            try
            {
                Vector v = new Vector();

                Integer[] objectIds = getObjectIdsFwdSync();
                DAOInstanceData fwdsyncdata;
                Integer id;
                int i;
                int size;
                DAOInstanceData respdata;
                DAOInstanceData idata;


                // Stops at the first null, matching the null-terminated layout of the id arrays.
                for (i = 0; i < objectIds.length && objectIds[i] != null; i++)
                {
                    id = objectIds[i];

                    if(mapForwardSyncSql.containsKey(Integer.toString(id.intValue())))
                    {
                        String sql = (String)mapForwardSyncSql.get(Integer.toString(id.intValue()));

                        try
                        {
                            DAOInstanceData data = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, null);
                            data.ObjectType = id;

                            // Empty results are left out; the type tag set above lets the server
                            // reply say which filter to use.
                            if(data.RecordList.size() > 0)//If there are any records to be sent across
                            {
                                v.addElement(data);
                            }
                        }
                        catch(Exception e)
                        {
                            // A failing query marks the run as failed, but the remaining types are
                            // still collected and sent.
                            ret = false;
                        }
                    }
                }

                fwdsyncdata = new DAOInstanceData();
                fwdsyncdata.RecordList = v;

                if(v.size() > 0)
                {
                    String methodName = "CommunityAdmin.asmx/ForwardSync";
                    String[] pmList = new String[] { "instanceData" };
                    String rettype = "DAOInstanceData";
                    Cookie cookie=new Cookie("ACTION");

                    // A blocking call made while fwdsynclock is held, so the next forward sync
                    // waits for this reply.
                    Response response = CommMgr.executeSynchronousInternal(false, cookie, null, methodName, pmList, rettype, false, new Object[] { fwdsyncdata });

                    //handle response
                    idata = (DAOInstanceData)response._Ret;

                    if(idata.RecordList != null)
                    {
                        size = idata.RecordList.size();
                        for(i=0; i<size; ++i)
                        {
                            respdata = (DAOInstanceData)idata.RecordList.elementAt(i);
                            // Looks up the filter by the type tag on each reply record; the value
                            // was stored as a decimal string by the constructor.
                            int filterid = Integer.parseInt((String)mapForwardSyncUpdateFilter.get(Integer.toString(respdata.ObjectType)));
                            HandleFwdSyncResponse(filterid,respdata);
                        }
                    }
                }
            }
            catch(Exception ex)
            {
                Trace.WriteInfo("VM.DoFowardSync",ex.getMessage());
                ret = false;
            }
            finally
            {
                // Cleared on every exit from the try, including after an exception.
                fwdsyncInProgress = false;
            }

            return ret;
        }
    }

    /**
     * Picks the object types whose interval has passed and stamps them as run. It forward-syncs if
     * that interval has also passed, then asks the server which chosen types changed since their
     * stored versions; the answer arrives in processSyncCheck.
     */
    public void syncCheck()
    {
        Integer[] objectIds = getObjectIdsToSync();

        int i,j;
        int len = objectIds.length;

        Vector v = new Vector();

        // Example: a type last run at 10:00:00 with a 300-second interval is left out until
        // 10:05:00; a type never run has no entry and is always included.
        for(j=0; j<len; ++j)
        {
            if(syncROT.canRun(objectIds[j]))
            {
                syncROT.UpdateRuntime(objectIds[j]);
                v.addElement(objectIds[j]);
            }
        }

        Integer[] ot = new Integer[v.size()];
        v.copyInto(ot);

        try
        {
            // One version string per chosen type, in the same order as ot, with "0" for types that
            // were never pulled.
            String[] ts = getSyncInfo(ot);
            Cookie cookie = new Cookie("CU_GET_MODIFIED_OBJECTS_INFO");

            if(syncROT.canFwdSync())//DoForwardSync
            {
                DoForwardSync();
            }

            if(v.size() > 0)
            {
                ExecutionContext ec = CommMgr.execute(false,cookie,"CU_GET_MODIFIED_OBJECTS_INFO",this, new Object[] { ot, ts });
                // A null context means no request is pending, so the check is finished at once as
                // if nothing had changed.
                if(ec == null)
                {
                    processSyncCheck(null);
                }
            }
            else
            {
                // Nothing was due, so the check ends without a server call and the scheduler id is
                // cleared.
                _schedulerThrdId = -1;
                if( Application.getTheLM().getActiveLayout() != null )
                    Application.getTheLM().getActiveLayout().getContainer().showSync(true);
            }
        }
        catch(Exception ex)
        {
            RenvoliaException.InnerException(ex);
            // Any failure is handled like a reply reporting no changes.
            processSyncCheck(null);
        }
    }

    /**
     * Reads the server's list of object types with changes. An empty, missing or failed reply ends
     * the check; otherwise it flags that a sync is required, updates the UI on the app queue and
     * pulls the listed types.
     */
    void processSyncCheck(Response response)
    {
        try
        {
            Integer[] objectIds = null;
            if(response != null)
                objectIds = (Integer[])response.getRetObject();
            if(objectIds == null || objectIds.length == 0)
            {
                //success  -> all synced
                if(Application.isAutoSyncEnabled())
                {
                    _schedulerThrdId = -1;
                }

                if( Application.getTheLM().getActiveLayout() != null )
                    Application.getTheLM().getActiveLayout().getContainer().showSync(true);
            }
            else
            {
                syncRequired = true;

                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        if( Application.getTheLM().getActiveLayout() != null )
                        {
                            Application.getTheLM().getActiveLayout().getContainer().showSync(false);

                            IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
                            if( !Application.isAutoSyncEnabled() )
                                confirmation.showStatus("Please click on refresh icon to synchronize your device");
                        }
                    }
                };

                Application.getTheApp().Enqueue(r);

                // The key chooses the completion handling: SYNC_CHECK_AUTO when auto sync is on,
                // USER otherwise, and USER also makes syncData test the connection first.
                if(Application.isAutoSyncEnabled())
                {
                    if(Application.getTheVM().syncRequired())
                    {
                        syncDataWithForwardSync(objectIds, Constants.SyncKey.SYNC_CHECK_AUTO);
                    }
                }
                else
                {
                    if(Application.getTheVM().syncRequired())
                    {
                        syncDataWithForwardSync(objectIds, Constants.SyncKey.USER);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            RenvoliaException.InnerException(ex);
            if(Application.isAutoSyncEnabled())
            {
                _schedulerThrdId = -1;
            }

            if( Application.getTheLM().getActiveLayout() != null )
                Application.getTheLM().getActiveLayout().getContainer().showSync(true);
        }
    }


    /**
     * The forward sync finishes before the pull starts, since DoForwardSync blocks on its server
     * call.
     */
    public void syncDataWithForwardSync(Integer[] objectIds, int key)
    {
        Trace.WriteInfo("VM", "syncData - entering");
        DoForwardSync();
        syncData(objectIds, key);
    }

    //Synchronizes the given objects on user action and notifies the delegate when done.
    public void syncDataOnAction(Integer[] objectIds, INotify notify, Cookie cookie)
    {
        // A user-action sync already running keeps its delegate; this request is answered at once
        // with a null response.
        if (isUASyncInProgress())
        {
            notify.Notify(new ExecutionContext(cookie, notify), null);
            return;
        }
        // Stored for processDataSync2, which notifies this delegate when the batch ends.
        syncDelegate = notify;
        syncCookie = cookie;
        Application.getTheApp().showProgress();
        syncData(objectIds, Constants.SyncKey.CUSTOMACTION);
    }

    /**
     * Starts a pull for each given type under the shared lock. Each per-type pull step raises
     * syncCounter and each finished step lowers it, so the batch is complete when the count
     * returns to zero.
     */
    private void syncData(Integer[] objectIds, int key)
    {
        synchronized(lock)
        {
            // When a CUSTOMACTION pull is already flagged, the current syncDelegate is told with a
            // null response, the progress view is hidden and the delegate and cookie are cleared
            // without starting a pull; otherwise the flag is set.
            if (Constants.SyncKey.CUSTOMACTION == key && syncDelegate != null)
            {
                if(isUASyncInProgress())
                {
                    ExecutionContext ctx = new ExecutionContext(syncCookie, syncDelegate);
                    syncDelegate.Notify(ctx, null);
                    Application.getTheApp().hideProgress();
                    syncDelegate = null;
                    syncCookie = null;

                    return;
                }
                else
                {
                    this.setUASyncInProgress(true);
                }
            }
            else
            {
                // Every other key marks a regular sync as running.
                this.setSyncInProgress(true);
            }

            // Without a connection the counter is raised and then lowered straight away through
            // processDataSync, which runs the completion steps before the user is told.
            if(key == Constants.SyncKey.USER)
            {
                IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
                if(cs.isConnected != true)
                {
                    syncCounter++;
                    processDataSync(key, null);
                    Utilities.showDialogOrToast("Unable to connect to the server. Please try again when there is network coverage");
                    return;
                }
            }

            // Reset so the count covers only this batch's pull steps.
            syncCounter = 0;
            int size = objectIds.length;
            for(int i=0; i<size; i++)
            {
                syncROT.UpdateRuntime(objectIds[i]);
                syncData(objectIds[i].intValue(), key);
            }
        }
    }

    /**
     * Returns one version per entry of objectIds, with "0" where nothing is stored. Example: ids 5
     * and 7 build "... where id in ('5_0', '7_0')", and if only "7_0" has data "x" the result is
     * {"0", "x"}.
     */
    public String[] getSyncInfo(Integer[] objectIds)
    {
        int length = objectIds.length;
        String[] ts = new String[length];

        StringBuffer buf = new StringBuffer();
        buf.append(VERSIONSELECT);
        buf.append("(");
        int i;

        for(i=0; i<length && objectIds[i] != null; i++)
        {
            buf.append("'");
            buf.append(Integer.toString(objectIds[i].intValue()).concat("_0"));
            buf.append("'");
            // A comma is added only when another non-null id follows, so a trailing null slot does
            // not leave a dangling comma.
            if((length - 1 != i) && (objectIds[i+1] != null))
            {
                buf.append(", ");
            }

            ts[i] = "0";
        }

        buf.append(")");
        String sql = buf.toString();

        //execute query
        DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, null);

        if(idata.RecordList != null)
        {
            //parse out the results and set values in ts
            int size = idata.RecordList.size();
            int id;
            String objectid;
            String[] objectidsplit;
            DAOInstanceData row;
            DAOPropertyData keyProp;
            DAOPropertyData versionProp;
            String version;
            int len, j;

            for(i=0; i<size; i++)
            {
                row = (DAOInstanceData)idata.RecordList.elementAt(i);
                // Column 1 is the key such as "7_0", whose part before "_" is the object id;
                // column 2 is the stored version.
                keyProp = (DAOPropertyData)row.DataList.elementAt(1);
                objectid = keyProp.Value;
                objectidsplit = Utilities.split_Str(objectid, "_");
                id = Integer.parseInt(objectidsplit[0]);
                versionProp = (DAOPropertyData)row.DataList.elementAt(2);
                version = versionProp.Value;
                len = objectIds.length;

                // Only the first matching position is filled, and a null stored version leaves "0"
                // in place.
                for(j=0;j<len && objectIds[j] != null;++j)
                {
                    if(objectIds[j].intValue() == id)
                    {
                        if(version != null)
                            ts[j] = version;
                        break;
                    }
                }
            }

            return ts;
        }
        else
        {
            return ts;
        }
    }

    /**
     * Returns the elements before the first null as a new array, and returns a null or empty array
     * as it is. Example: {3, 9, null, 4} gives {3, 9}.
     */
    Integer[] removeNullsIntgr(Integer[] obj)
    {
        Integer[] ret;
        if(obj == null || obj.length == 0)
        {
            ret = obj;
        }
        else
        {
            Vector vec = new Vector();
            int i;
            for(i=0;i<obj.length && obj[i] != null;++i)
            {
                vec.addElement(obj[i]);
            }

            ret = new Integer[vec.size()];
            vec.copyInto(ret);
        }

        return ret;
    }

    /**
     * While the login screen is shown, only types whose needsLogin column is 0 are offered.
     */
    private Integer[] getObjectIdsToSync()
    {
        if(Application.showLoginScreen())
        {
            return removeNullsIntgr(syncObjectIdsNoLogin);
        }

        return removeNullsIntgr(syncObjectIds);
    }

    private Integer[] getObjectIdsFwdSync()
    {
        if(Application.showLoginScreen())
        {
            return removeNullsIntgr(syncObjectIdsFwdSyncNoLogin);
        }

        return removeNullsIntgr(syncObjectIdsFwdSync);
    }

    /**
     * Reads the version stored under "<objectId>_0", the key processDataSync writes after each
     * pull step, so the next request asks only for changes after it.
     */
    private String getSyncInfo(int objectId)
    {
        String lastModifiedTS;
        String ts = StoreMgr.VersionStore.Get((Integer.toString(objectId)).concat("_0"));
        if(ts != null)
        {
            lastModifiedTS = ts;
        }
        else
        {
            lastModifiedTS = "0";
        }
        return lastModifiedTS;
    }

    /**
     * One pull step for one type: raises syncCounter, then either finishes the step locally
     * through processDataSync(key, null) or sends CU_GET_MODIFIEDOBJECTS_TS with the stored
     * version, whose reply comes back through Notify.
     */
    private void syncData(int objectId, int key)
    {
        try
        {
            // Raised before any outcome, so each path below, including the local finish on
            // failure, meets a matching decrement in processDataSync2.
            syncCounter++;

            IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
            if( cs.isConnected != true )
            {
                processDataSync(key, null);
                if( syncCounter == 0 )
                    Utilities.showDialogOrToast("Unable to connect to the server. Please try again when there is network coverage");
            }
            else
            {
                String lastModifiedTS = getSyncInfo(objectId);

                // The key rides in the cookie's context1 and is read back when the reply is
                // handled.
                Cookie cookie = new Cookie("CU_GET_MODIFIEDOBJECTS_TS", Integer.toString(key));
                try
                {
                    ExecutionContext ectx = CommMgr.execute(false, cookie, "CU_GET_MODIFIEDOBJECTS_TS", this, new Object[] { Integer.toString(objectId), lastModifiedTS});
                    // No request is pending, so the step is finished at once to keep the counter
                    // balanced.
                    if(ectx == null)
                    {
                        processDataSync(key, null);
                    }
                }
                catch(Exception e)
                {
                    RenvoliaException.InnerException(e);
                    processDataSync(key, null);
                }
            }
        }
        catch(Exception ex)
        {
            RenvoliaException.InnerException(ex);
            processDataSync(key, null);
        }
    }

    //Note: This method has nothing to do with UI. Execute all of it on worker threads
    private int syncCounter = 0;
    /**
     * Entry point for a finished pull step; forwards to processDataSync2.
     */
    void processDataSync(int key, Response resp)
    {
        processDataSync2(key, resp);
    }

    /**
     * Applies the reply, then lowers syncCounter under the lock and runs batch completion at zero.
     * Example: a first reply with data calls syncData again (counter 1 to 2) before this step
     * lowers it to 1; a later reply with fewer than two record sets lowers it to 0.
     */
    void processDataSync2(int key, Response resp)
    {
        DAOInstanceData[] records = null;

        try
        {
            if(resp != null)
            {
                records = (DAOInstanceData[])resp.getRetObject();
            }

            // A failure while applying is logged, and the counter is still lowered below so the
            // batch can complete.
            processDataSync(records, key);
        }
        catch(Exception ex)
        {
            RenvoliaException.InnerException(ex);
            ex.printStackTrace();
            Trace.WriteInfo("Vm.processDataSync",ex.getMessage());
        }

        synchronized(lock)
        {
            syncCounter--;

            if(syncCounter == 0)
            {
                try
                {
                    Trace.WriteInfo("VM", "syncData - complete");
                    // CUSTOMACTION batches clear their flag and notify the stored delegate on the
                    // app queue. Other batches clear syncRequired, the scheduler id and the sync
                    // flag, and report the sync through Application.didSyncData.
                    if(Constants.SyncKey.CUSTOMACTION == key)
                    {
                        this.setUASyncInProgress(false);
                        final ExecutionContext ctx = new ExecutionContext(syncCookie,syncDelegate);

                        // The delegate and cookie are cleared inside the runnable, after the
                        // notification has been sent.
                        Runnable r =  new Runnable()
                        {
                            public void run()
                            {
                                try
                                {
                                    if(syncDelegate != null)
                                    {
                                        syncDelegate.Notify(ctx, null);
                                    }
                                }
                                catch(Exception e)
                                {
                                    RenvoliaException.InnerException(e);
                                    e.printStackTrace();
                                }
                                Application.getTheApp().hideProgress();
                                syncDelegate = null;
                                syncCookie = null;
                            }
                        };

                        Application.getTheApp().Enqueue(r);
                        this.setUASyncInProgress(false);
                    }
					else
                    {
                        syncRequired = false;
                        _schedulerThrdId = -1;
                        this.setSyncInProgress(false);

                        Runnable r =  new Runnable()
                        {
                            public void run()
                            {
                                Application.didSyncData();
                                if( Application.getTheLM().getActiveLayout() != null )
                                    Application.getTheLM().getActiveLayout().getContainer().showSync(true);
                            }

                        };
                        Application.getTheApp().Enqueue(r);
                    }

                    // When the active layout has a grid-style menu, a refresh is queued so it
                    // shows the new data.
                    if(Application.getTheLM().getActiveLayout().HasType(Constants.CompositeType.MENU, Constants.MenuStyle.GRID))
                    {
                        Application.getTheApp().Enqueue( new Runnable() {
                            public void run() {
                                Application.getTheLM().refreshLayout(null);
                            }
                        });
                    }
                }
                catch(Exception ex)
                {
                    RenvoliaException.InnerException(ex);
                    Trace.WriteInfo("VersionManager.processDataSync", ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * Replaces image references in abstract text with local paths before the rows are written. For
     * each row with child records, a child supplies a URL (column 1) and a neutral name (column
     * 2); the image is stored, and each "[name]" in the text (column 3) becomes the returned path.
     */
    private void processAbstracts(DAOInstanceData data)
    {
        if( data != null && data.RecordList != null && data.RecordList.size()!=0)
        {
            Enumeration absRow = data.RecordList.elements();
            while(absRow.hasMoreElements())
            {
                DAOInstanceData abstractRow= (DAOInstanceData)absRow.nextElement();
                Vector aeoList = abstractRow.RecordList;
                if( aeoList == null || aeoList.size() == 0)
                {
                    continue;
                }
                DAOPropertyData propData = (DAOPropertyData)abstractRow.DataList.elementAt(3);
                String abstractText = propData.Value;

                Enumeration aRow = aeoList.elements();

                while(aRow.hasMoreElements())
                {
                    DAOInstanceData aeoRow = (DAOInstanceData)aRow.nextElement();

                    String url = ((DAOPropertyData)aeoRow.DataList.elementAt(1)).Value;
                    String neutralName = ((DAOPropertyData)aeoRow.DataList.elementAt(2)).Value;

                    //Save image to Data Storage and get the path
                    String aeoPath = StoreMgr._devStore.storeImage( url, neutralName );

                    // Substitute image reference in Abstract which uses neutral name to path derived from
                    // the Data Storage
                    String format = "["+neutralName+"]";
                    // Example: with neutral name "logo" stored at path P, "see [logo]" becomes
                    // "see P".
                    abstractText = Utilities.replace(abstractText, format, aeoPath);
                }

                // Substitute the processed abstract
                propData.Value = abstractText;
            }
        }
    }

    /**
     * Applies one pull reply. In record set 0 the first record holds the new version (column 0)
     * and the object type (column 1); set 1 has the changed rows, set 2 the deleted rows and set 3
     * the counter values. With fewer than two sets nothing happens, which ends that type's pull
     * loop.
     */
    private void processDataSync(DAOInstanceData[] records, int key)
    {
        //Note: This method has nothing to do with UI. Execute all of it on worker threads
        if (records != null && 2 <= records.length)
        {
            DAOInstanceData tsData = records[0];
            DAOInstanceData data = records[1];
            Vector versionDataList = ((DAOInstanceData)tsData.RecordList.elementAt(0)).DataList;
            DAOPropertyData tsPropData = (DAOPropertyData)versionDataList.elementAt(0);
            DAOPropertyData otPropData = (DAOPropertyData)versionDataList.elementAt(1);

            String newTS = tsPropData.Value;
            String strObjectId = otPropData.Value;
            int objectId = Integer.parseInt(strObjectId);
            int deviceType = Application.getTheConfigMgr().getIntValue(Constants.ConfigId.CONFIG_ID_DEVICETYPE);
            // Runs before updateData, so the substituted text is what gets stored.
            if(Constants.ObjectIds.OBJID_ABSTRACT ==  objectId)
            {
                processAbstracts(data);
            }

            // Stamps the type as run, so canRun keeps it out of sync checks for its interval.
            syncROT.UpdateRuntime(Integer.valueOf(strObjectId));
            Trace.WriteInfo("VM.processDataSync Object ID:", strObjectId);

            if(mapInsertSql.containsKey(strObjectId))
            {
                String existsSql = (String)mapExistsSql.get(strObjectId);
                String insertSql = (String)mapInsertSql.get(strObjectId);
                String updateSql =(String)mapUpdateSql.get(strObjectId);

                updateData(objectId, data, existsSql, insertSql, updateSql, newTS);

                // Notification counters are updated only for types that have insert SQL and only
                // when the fourth record set is present.
                if (mapNotificationsSql.containsKey(strObjectId) && records.length > 3)
                {
                    DAOInstanceData notificationData = records[3];
                    Vector notificationDataList = ((DAOInstanceData)notificationData.RecordList.elementAt(0)).DataList;
                    DAOPropertyData notificationPropData;

                    String notifCount;
                    Vector args;
                    String notificationsSql = (String)mapNotificationsSql.get(strObjectId);
                    // Statement i receives the i-th counter value; for example, the appointment
                    // entry's three statements take values 0, 1 and 2 of the first record. A
                    // failing statement is printed and the rest still run.
                    String[] notificationsSqlArr = Utilities.split_Str(notificationsSql, "@#");

                    for(int i = 0; i<notificationsSqlArr.length; i++)
                    {
                        notificationPropData = (DAOPropertyData)notificationDataList.elementAt(i);
                        notifCount= notificationPropData.Value;

                        args = new Vector();
                        args.addElement(notifCount);

                        try
                        {
                            StoreMgr._devStore.execRawSql(notificationsSqlArr[i], args, null);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }

            DAOInstanceData deletedData;

            // Deletes need the third record set; types whose delete SQL was null were stored as ""
            // and are skipped here.
            if(records.length > 2 && mapDeleteSql.containsKey(strObjectId))
            {
                String deleteSql = (String)mapDeleteSql.get(strObjectId);

                if(deleteSql.length() > 0)
                {
                    deletedData = records[2];
                    deleteData(objectId, deletedData, deleteSql);
                }
            }

            String version;
            version = StoreMgr.VersionStore.Get(strObjectId.concat("_0"));
            // Saved before the next request below, since syncData(int, int) reads this version and
            // then asks only for changes after it.
            StoreMgr.VersionStore.Persist(strObjectId.concat("_0"), newTS);

            // Some types reload cached state once their rows are stored: global config, the
            // appointment copy, advertisements, and the sync intervals from MCSyncObjectExt.
            if(objectId == Constants.ObjectIds.OBJID_GLOBAL_CONFIG)
            {
                Constants.GlobalConfig.Init();
            }
            if(objectId == Constants.ObjectIds.OBJID_APPOINTMENT)
            {
                Constants.GlobalConfig.CopyApptToCal();
            }
            if(objectId == Constants.ObjectIds.OBJID_ADVERTISEMENT)
            {
                Application.getTheAM().Init();
            }
            if(objectId == Constants.ObjectIds.OBJID_MCSYNCOBJECTEXT)
            {
                InitializeSyncInterval();
            }
            // Requests the next batch of changes for the same type; the loop ends when a reply has
            // fewer than two record sets.
            syncData(objectId, key);
        }
    }

    //Objects need to be synced prior to used in other operations on the client
    public void processObjectSync(Response resp)
    {
        // Takes the record sets out of a reply and hands them to the application's version
        // manager, logging any error.
        DAOInstanceData[] records = null;
        if(resp != null)
        {
            records = (DAOInstanceData[])resp.getRetObject();
        }

        try
        {
            Application.getTheVM().processObjectSync(records);
        }
        catch(Exception ex)
        {
            RenvoliaException.InnerException(ex);
            ex.printStackTrace();
            Trace.WriteInfo("Composite.processAbstractSync",ex.getMessage());
        }
    }
    /**
     * Writes only the changed rows of a reply, for types with insert SQL. Unlike processDataSync,
     * it does not delete rows, update counters, save the version or request more.
     */
    public void processObjectSync(DAOInstanceData[] records)
    {
        //Note: This method has nothing to do with UI. Execute all of it on worker threads
        if(records != null && 2 <= records.length)
        {
            DAOInstanceData tsData = records[0];
            DAOInstanceData data = records[1];
            Vector versionDataList = ((DAOInstanceData)tsData.RecordList.elementAt(0)).DataList;
            DAOPropertyData otPropData = (DAOPropertyData)versionDataList.elementAt(1);

            String strObjectId = otPropData.Value;

            int objectId = Integer.parseInt(strObjectId);

            if(mapInsertSql.containsKey(strObjectId))
            {
                String existsSql = (String)mapExistsSql.get(strObjectId);
                String insertSql = (String)mapInsertSql.get(strObjectId);
                String updateSql =(String)mapUpdateSql.get(strObjectId);

                updateData(objectId, data, existsSql, insertSql, updateSql, null);

            }
        }
    }

    /**
     * Does nothing when there are no rows; otherwise the device store runs the existence, insert
     * and update SQL for the type.
     */
    private void updateData(int objectId, DAOInstanceData data, String existsSql, String insertSql, String updateSql, String newTS)
    {
        if(data != null && data.RecordList != null && data.RecordList.size()!=0)
        {
            StoreMgr._devStore.updateData(objectId, data, existsSql, insertSql, updateSql);
        }
    }

    /**
     * Does nothing when there are no deleted rows; otherwise the device store applies the delete
     * SQL.
     */
    private void deleteData(int objectId, DAOInstanceData deletedData, String deleteSql)
    {
        if(deletedData != null && deletedData.RecordList != null && deletedData.RecordList.size()!=0)
        {
            StoreMgr._devStore.deleteData(objectId, deletedData, deleteSql);
        }
    }


    /**
     * Scheduler callback: when connected with auto sync on, records the task id and starts a sync
     * check; otherwise the call does nothing.
     */
    public void runTask(long id)
    {
        IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
        if(cs.isConnected == true && Application.isAutoSyncEnabled())
        {
            _schedulerThrdId = id;
            Application.getTheVM().syncCheck(); //Send a syncCheck
        }
    }

    /**
     * Returns the id of the scheduled task whose check is running, or -1 once it has finished or
     * before any has started.
     */
    public long getSchdeulerThrdId()
    {
        return _schedulerThrdId;
    }

    //Processes queued sync responses on a worker thread
    class VersionRequests implements IRunnable
    {
        public VersionRequests()
        {
        }

        /**
         * Loops forever, taking queued replies in order and processing each under the key in its
         * cookie. The loop, and with it the worker, ends only when an exception escapes, which is
         * logged.
         */
        public Response Run()
        {
            try
            {
                for(;;)
                {
                    ctxResp ctxresp = (ctxResp)_blockingQueue.dequeue();
                    Cookie cookie = (Cookie)ctxresp.ctx.getCookie();
                    int key = Integer.parseInt(cookie.getContext1());
                    Application.getTheVM().processDataSync(key, ctxresp.resp);
                }
            }
            catch (InterruptedException iex)
            {
                RenvoliaException.InnerException(iex);
                Trace.WriteInfo("VersionManager.VersionRequests.Run", iex.getMessage());
                iex.printStackTrace();
            }
            catch(Exception ex)
            {
                RenvoliaException.InnerException(ex);
                Trace.WriteInfo("VersionManager.VersionRequests.Run", ex.getMessage());
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Wraps a key and a reply so processDataSync2 can run as an IRunnable task.
     */
    class ProcessSyncResponse implements IRunnable
    {
        int _key;
        Response _response;

        public ProcessSyncResponse(int key, Response resp)
        {
            _key = key;
            _response = resp;
        }

        public Response Run()
        {
            Application.getTheVM().processDataSync2(_key, _response);
            return null;
        }
    }

    /**
     * Each sync flag has its own static lock, separate from lock, so it can be read without
     * waiting for a running batch.
     */
    public void setSyncInProgress(boolean syncInProgress)
    {
        synchronized(SyncProgresslock)
        {
            this.syncInProgress = syncInProgress;
        }
    }

    public boolean isSyncInProgress()
    {
        synchronized(SyncProgresslock)
        {
            return this.syncInProgress;
        }
    }

    public void setUASyncInProgress(boolean UAsyncInProgress)
    {
        synchronized(UASyncProgresslock)
        {
            this.UAsyncInProgress = UAsyncInProgress;
        }
    }

    public boolean isUASyncInProgress()
    {
        synchronized(UASyncProgresslock)
        {
            return this.UAsyncInProgress;
        }
    }

    /**
     * Guarded by fwdsynclock in DoForwardSync and cleared by the constructor.
     */
    private boolean fwdsyncInProgress ;

    /**
     * Throttles syncs by recording when each object type and the forward sync last ran, all under
     * the shared lock, and comparing now against last run plus an interval in seconds.
     */
    class SyncRunningObjTable
    {
        private Hashtable mapobjsyncRuntime = new Hashtable();
        private Date fwdsyncRuntime = null;

        public SyncRunningObjTable()
        {
        }

        /**
         * True when forward sync has never run or its interval has passed. Example: a last run at
         * 10:00:00 with a 60-second interval gives false until 10:01:00.
         */
        public boolean canFwdSync()
        {
            boolean result = true;

            try
            {
                synchronized(lock)
                {
                    if(fwdsyncRuntime != null)
                    {
                        Date dtNow = new Date();

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(fwdsyncRuntime);

                        long interval = Constants.GlobalConfig.GetMCFSyncInterval();
                        long t = fwdsyncRuntime.getTime();
                        t += interval*1000;
                        cal.setTime(new Date(t));

                        Calendar calNow = Calendar.getInstance();

                        if(calNow.equals(cal) || calNow.after(cal))
                        {
                            result = true;
                        }
                        else
                        {
                            result = false;
                        }
                    }
                }
            }
            catch(Exception e)
            {
            }

            return result;
        }

        public boolean canRun(Integer ot)
        {
            boolean result = true;

            try
            {
                synchronized(lock)
                {
                    if(mapobjsyncRuntime.containsKey(ot))
                    {
                        Date dt = (Date)mapobjsyncRuntime.get(ot);
                        Date dtNow = new Date();

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(dt);

                        // The interval comes from MCSyncObjectExt or the global auto-sync default.
                        long interval = getSyncIntervalForObject(ot);
                        long t = dt.getTime();
                        t += interval * 1000;
                        cal.setTime(new Date(t));

                        Calendar calNow = Calendar.getInstance();

                        if(calNow.equals(cal) || calNow.after(cal))
                        {
                            result = true;
                        }
                        else
                        {
                            result = false;
                        }
                    }
                }
            }
            catch(Exception e)
            {
            }

            return result;
        }

        /**
         * Called at the start of each DoForwardSync on device types other than BB.
         */
        public void UpdateFwdSyncRuntime()
        {
            try
            {
                synchronized(lock)
                {
                    fwdsyncRuntime = new Date();
                }
            }
            catch(Exception e)
            {
            }
        }

        /**
         * Overwrites the previous time. Called when syncCheck picks a type, when syncData starts
         * it and when processDataSync applies it.
         */
        public void UpdateRuntime(Integer ot)
        {
            try
            {
                synchronized(lock)
                {
                    Date dtNow = new Date();
                    mapobjsyncRuntime.put(ot, dtNow);
                }
            }
            catch(Exception e)
            {
            }
        }
    }

    /**
     * Pairs a reply with its context so the VersionRequests worker can read the sync key from the
     * cookie.
     */
    private class ctxResp
    {
        ExecutionContext ctx;
        Response resp;

        ctxResp(ExecutionContext ctx, Response resp)
        {
            this.ctx = ctx;
            this.resp = resp;
        }
    }
}
